/*
 * Declares one handler for a clicked board point, implemented by TigerJawQuestion.
 */
package unnamed;

public interface PointListener {
  void onPointClicked(BoardPoint point);
}
