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
        // Steps back one node before asking, so the judgement is made on the earlier position.
        session.stepBack();
        CaptureJudgeQuestion.super.solve();
      }
    });
  }
}
