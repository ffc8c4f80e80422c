/*
 * Inherits all move-answering behaviour unchanged and adds no members.
 */
package unnamed;

public class PlainQuestion extends AnswerMoveTask {
  PlainQuestion(GameRecord session) {
    super(session);
  }
}
