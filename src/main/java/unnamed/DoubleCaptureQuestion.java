package unnamed;

/**
 * Marks the white chains left with one liberty when the answer is correct.
 */
public class DoubleCaptureQuestion extends PlainQuestion {
  DoubleCaptureQuestion(GameRecord session) {
    super(session);
  }

  @Override
  public void setFinished(boolean result) {
    if (result)
      markCapturedPieces();
    super.setFinished(result);
  }

  // mark the white chains next to the current move that have one liberty left
  private void markCapturedPieces() {
    for (BoardPoint neighbour : session.getCurrent().getPosition().getNeighbours())
      if (session.getBoard().getStone(neighbour).isWhite()) {
        PointList chain = session.getBoard().getChain(neighbour);
        // Only white chains touching the current move with exactly one liberty are marked.
        if (session.getBoard().countEmptyNeighbors(chain) == 1)
          for (BoardPoint stone : chain)
            session.getCurrent().setMarkText("SAD", stone);
      }
  }
}
