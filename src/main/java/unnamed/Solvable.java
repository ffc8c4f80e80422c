/*
 * Declares solve, which the question types here override to start.
 */
package unnamed;

public interface Solvable {
  void solve();
}
