/*
 * Three-valued verdict: not judged yet, wrong, or right.
 */
package unnamed;

public enum JudgeResult{
    None, Wrong, Right
}
