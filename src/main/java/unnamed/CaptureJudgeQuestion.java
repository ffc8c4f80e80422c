package unnamed;

public class CaptureJudgeQuestion extends JudgeQuestion {
  CaptureJudgeQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    notifyNext(this, new Callback() {
      @Override
      public void run() {
        // Steps forward one node before asking, so the judgement is made on the position after it.
        session.stepForward();
        CaptureJudgeQuestion.super.solve();
      }
    });
  }
}
