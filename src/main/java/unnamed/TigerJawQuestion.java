/*
 * Takes the empty on-board neighbours of the point labelled A as the correct clicks; a playable
 * click there places a stone and succeeds, any other playable click is forbidden and fails.
 */
package unnamed;

import java.util.ArrayList;

public class TigerJawQuestion extends Question implements PointListener, Solvable {
  private ArrayList<BoardPoint> tigerPoints = new ArrayList<>();

  TigerJawQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void solve() {
    BoardPoint labeledPoint = this.session.getCurrent().marks.findPositionByLabel("LB:A");
    if (labeledPoint != null) {
      for (BoardPoint neighbour : labeledPoint.getNeighbours())
        if (this.session.getBoard().isOnBoard(neighbour) &&
            this.session.getBoard().getStone(neighbour).isEmpty())
          this.tigerPoints.add(neighbour);
      this.notifyAnswer();
    } else {
      finishWithMessage("未能找到A位的标记");
    }
  }

  @Override
  public void onPointClicked(BoardPoint point) {
    // Unplayable points only show a message and leave the question open.
    if (this.tryPlay(Stone.BLACK, point)) {
      if (this.tigerPoints.contains(point)) {
        if (this.session.getCurrent().comment == null) {
          throw new NullPointerException("comment");
        }
        // A comment containing 白棋 sets a white stone, otherwise black; this test needs the
        // comment, hence the null check above.
        Stone pieceToSet = this.session.getCurrent().comment.contains("白棋") ? Stone.WHITE : Stone.BLACK;
        this.session.getCurrent().setStone(pieceToSet, point);
        this.session.getCurrent().setMarkText("GLAD", point);
        this.setFinished(true);
      } else {
        this.forbidPoint(point);
      }
    }
  }
}
