/*
 * Asks the user to judge the move after the current node: marks at that move's point become good
 * and bad counts, the mark is removed, the counts reach the callback as a point offset, and the
 * node's comment is posed as a yes/no question.
 */
package unnamed;

import android.graphics.PointF;

public class MoveErrorQuestion extends Question implements Solvable {
  MoveErrorQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    GameNode moveNode = session.getCurrent().getFirstChild();
    if (moveNode != null && moveNode.hasMove()) {
      BoardPoint position = moveNode.moveInfo.position;
      int goodCount = 0;
      int badCount = 0;
      if (moveNode.marks.containsMark("TR", position))
        goodCount++;
      if (moveNode.marks.containsMark("SQ", position))
        badCount++;
      // MA counts toward both, so TR gives (1,0), SQ (0,1) and MA (1,1).
      if (moveNode.marks.containsMark("MA", position)) {
        goodCount++;
        badCount++;
      }
      // The mark at the move's point is taken off so the user judges it without seeing it.
      moveNode.removeMark(position, false);
      PointF offset = new PointF(goodCount, badCount);
      if (this.callback != null)
        this.callback.onMarkPlaced(position, offset);
      notifyAnswer();
      if (this.callback != null)
        this.callback.onYesNoQuestion(session.getCurrent().comment);
    } else {
      finishWithMessage("题目需要指定后续着手指示需要判断的棋子");
    }
  }
}
