/*
 * Parses the current node's comment into a list, shows its first entry as the prompt and passes
 * the rest to the callback as the options to choose from.
 */
package unnamed;

import java.util.ArrayList;

public class ChoiceQuestion extends Question implements Solvable {
  ChoiceQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    ArrayList<String> options = new ArrayList<>();
    String comment = session.getCurrent().comment;
    if (comment != null) {
      String error = ChoiceQuestionTask.parseQuestion(comment, session.getGameInfo().result, options);
      // A non-null string from the parser is an error message and ends the question.
      if (error != null)
        finishWithMessage(error);
      else {
        showMessage(options.remove(0));
        if (this.callback != null)
          this.callback.onOptions(options);
      }
    } else {
      finishWithMessage("没有指定题目的答案");
    }
  }
}
