package unnamed;

/**
 * Four scan states, with no behaviour beyond their names and order.
 */
public enum ScanState {
    InEmpty,
    InEmptyAndStone,
    InStone,
    InString
}
