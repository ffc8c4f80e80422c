/*
 * Asks the user to mark eye points through the inherited marking task, then, after that succeeds,
 * asks a yes/no question on whether the black group lives. collectEyePoints groups the triangle
 * marks into connected clusters before solving, and eyesMarked turns the first success into the
 * follow-up question and blocks further clicks.
 */
package unnamed;

import java.util.ArrayList;

public class EyeQuestion extends ShowAllNumberTask {
  ArrayList<BoardPoint> markedEyes = new ArrayList<>();
  int eyeCount = 0;
  boolean eyesMarked = false;

  EyeQuestion(GameRecord session) {
    super(session);
  }

  /**
   * Flood-fills from point through adjacent triangle-marked points, adding each to markedEyes;
   * returns false for an already visited point, so the caller counts one per new cluster.
   */
  private boolean markEyePoint(BoardPoint point) {
    boolean tagged = false;
    if (!markedEyes.contains(point)) {
      markedEyes.add(point);
      for (BoardPoint neighbour : point.getNeighbours())
        for (Mark mark : session.getCurrent().marks.findMarksByLabel("TR"))
          if (mark.position.equals(neighbour))
            markEyePoint(neighbour);
      tagged = true;
    }
    return tagged;
  }

  @Override
  public void solve() {
    if (session.getCurrent().marks.findMarksByLabel("TR").size() == 0)
      finishWithMessage("必须设置“三角形”标记指示真眼位置，“X“标记指示假眼位置。”");
    else if (session.getGameInfo().result == null)
      finishWithMessage("必须设置答案以指示“活”或者“死”");
    else {
      collectEyePoints();
      eyesMarked = false;
      super.solve();
    }
  }

  // count the separate groups of triangle marks
  private void collectEyePoints() {
    markedEyes = new ArrayList<>();
    eyeCount = 0;
    // Example: triangles at three points where two are adjacent give eyeCount 2, since the second
    // adjacent mark was already visited.
    for (Mark mark : session.getCurrent().marks.findMarksByLabel("TR"))
      if (markEyePoint(mark.position))
        eyeCount++;
  }

  @Override
  public void setFinished(boolean result) {
    if (!eyesMarked && result) {
      eyesMarked = true;
      notifyWith("太棒了，眼位都标记出来了。", this, new Callback() {
        @Override
        public void run() {
          showMessage("请问，这块黑子是活棋吗？");
          if (callback != null)
            callback.onYesNoQuestion("请问，这块黑子是活棋吗？");
        }
      });
    } else
      super.setFinished(result);
  }

  @Override
  public void onPointClicked(BoardPoint point) {
    if (!eyesMarked)
      super.onPointClicked(point);
  }
}
