/*
 * Runs a two-stage question: first the user marks stones through a MarkSolver built from the
 * current node's triangle and cross marks, then clicks go to the inherited move answering. The
 * stonesMarked flag switches the stages and turns the first successful finish into a prompt
 * instead of a result; a failure ends it at once.
 */
package unnamed;

import java.util.ArrayList;

public class EatKeyQuestion extends PlainQuestion {
  @Nullable
  private MarkSolver solver;
  private boolean stonesMarked = false;

  EatKeyQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    GameNode moveNode = session.getCurrent().getFirstChild();
    if (moveNode != null && moveNode.hasMove()) {
      if (session.getCurrent().marks.findMarksByLabel("TR").size() == 0)
        finishWithMessage("没有找到答案的标记");
      else {
        ArrayList<BoardPoint> allMarkedPoints = new ArrayList<>();
        allMarkedPoints.addAll(session.getCurrent().marks.getTriangleMarkPositions());
        allMarkedPoints.addAll(session.getCurrent().marks.getCrossMarkPositions());
        // Every triangle or cross mark must sit on a stone; one on an empty point ends the
        // question.
        for (BoardPoint point : allMarkedPoints)
          if (session.getBoard().getStone(point).isEmpty()) {
            finishWithMessage("所有正确标记都必须位于棋子上");
            return;
          }

        solver = new MarkSolver(this, session.getCurrent());
        notifyAnswer();
      }
    } else {
      finishWithMessage("题目必须指定吃子的方法");
    }
  }

  @Override
  public void onPointClicked(BoardPoint point) {
    if (stonesMarked)
      super.onPointClicked(point);
    else if (solver != null)
      solver.onPointClicked(point);
  }

  @Override
  public void setFinished(boolean result) {
    if (stonesMarked || !result) {
      super.setFinished(result);
    } else {
      showMessage("做得好！请继续标出吃掉白棋的位置");
      stonesMarked = true;
    }
  }
}
