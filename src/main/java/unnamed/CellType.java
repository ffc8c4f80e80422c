package unnamed;

/**
 * Four board cell kinds, each carrying a fixed label that getLabel returns.
 */
public enum CellType {
    Wall("边"),
    Empty("空"),
    Black("黑"),
    White("白");

    private final String label;

    CellType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
