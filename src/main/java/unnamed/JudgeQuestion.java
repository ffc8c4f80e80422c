/*
 * Shows the current node's comment as the answer and as a yes/no question, or finishes when there
 * is none.
 */
package unnamed;

public class JudgeQuestion extends Question implements Solvable {
  JudgeQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    String comment = session.getCurrent().comment;
    if (comment != null) {
      this.notifyAnswer();
      if (this.callback != null)
        this.callback.onYesNoQuestion(comment);
    } else
      finishWithMessage("没有指定问题的内容");
  }
}
