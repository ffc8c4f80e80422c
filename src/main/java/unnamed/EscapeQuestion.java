/*
 * Runs MarkSolver-driven stone marking first, then inherited click handling once that stage
 * reports success; a failure at either stage finishes normally.
 */
package unnamed;

public class EscapeQuestion extends PlainQuestion {
  @Nullable
  private MarkSolver solver;
  private boolean stonesMarked = false;

  EscapeQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    solver = new MarkSolver(this, session.getCurrent());
    // Checks run in order: triangle marks must exist, the marked points must be stones forming
    // wholly marked chains (state InString), and a correct move must follow.
    if (solver.candidatePoints.size() == 0)
      finishWithMessage("没有找到标记的棋子");
    else if (solver.state != ScanState.InString)
      finishWithMessage("所有标记都应该设定在棋串上");
    else if (session.getCurrent().getFirstChild() == null)
      finishWithMessage("没有找到正解的着法");
    else {
      stonesMarked = false;
      notifyAnswer();
    }
  }

  @Override
  public void onPointClicked(BoardPoint point) {
    if (!stonesMarked) {
      if (solver != null)
        solver.onPointClicked(point);
    } else {
      super.onPointClicked(point);
    }
  }

  @Override
  public void setFinished(boolean result) {
    if (stonesMarked || !result) {
      super.setFinished(result);
    } else {
      stonesMarked = true;
      showMessage("做得好！请继续标出逃跑的位置。");
    }
  }
}
