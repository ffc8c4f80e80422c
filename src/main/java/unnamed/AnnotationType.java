/*
 * Four annotation kinds, named by two-letter codes used as they stand.
 */
package unnamed;

public enum AnnotationType {
    AR,
    LN,
    DD,
    SL,
}
