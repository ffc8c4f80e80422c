package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Provide default behavior for all questions.
 */
public abstract class Question {
  public GameRecord session;
  boolean enabled = true;
  @Nullable
  public QuestionCallback callback;

  Question(GameRecord session) {
    this.session = session;
  }

  /**
   * Unknown category names fall back to PlainQuestion; two names map to ShowAllNumberTask in
   * separate cases.
   */
  private static Question createByName(String categoryName, GameRecord session) {
    Question question;
    switch (categoryName) {
      case "选择题":
        question = new ChoiceQuestion(session);
        break;
      case "收官方法和价值":
      case "收官方法和双方目数":
        question = new ChoiceQuestionTask(session);
        break;
      case "判断题":
        question = new JudgeQuestion(session);
        break;
      case "判断劫":
        question = new CaptureJudgeQuestion(session);
        break;
      case "吃重要的棋":
        question = new EatKeyQuestion(session);
        break;
      case "双打吃":
        question = new DoubleCaptureQuestion(session);
        break;
      case "标记气位":
        question = new BlackPieceMarkTask(session);
        break;
      case "形成虎口":
        question = new TigerJawQuestion(session);
        break;
      case "对杀数气":
        question = new TrianglePieceTask(session);
        break;
      case "标记被打吃子和吃子":
        question = new BreathPointTask(session);
        break;
      case "标记被打吃棋子和逃跑位置":
        question = new EscapeRouteTask(session);
        break;
      case "找出不在三四线的错着":
      case "找出布局错着":
      case "指出未完成官子":
        question = new ShowAllNumberTask(session);
        break;
      case "标记互相打吃":
        question = new CapturePieceTask(session);
        break;
      case "对照棋谱摆棋":
      case "死活":
      case "使用落子指示答案":
        question = new AnswerMoveTask(session);
        break;
      case "标记吃子时多余的白子":
        question = new WhitePieceMarkTask(session);
        break;
      case "找出双方的虎口":
        question = new StarPieceTask(session);
        break;
      case "指出下棋位置对错":
        question = new MoveErrorQuestion(session);
        break;
      case "官子大小顺序":
        question = new MoveOrderTask(session);
        break;
      case "判断眼位和死活":
        question = new EyeQuestion(session);
        break;
      case "指出可逃子和逃出点":
        question = new MarkedAnswerTask(session);
        break;
      case "逃重要的子和逃跑方法":
        question = new EscapeQuestion(session);
        break;
      case "使用标记指示答案":
        question = new ShowAllNumberTask(session);
        break;
      default:
        question = new PlainQuestion(session);
    }
    return question;
  }

  public static Question create(GameRecord session) {
    Question question = createForSession(session);
    // The question is built before the record rewinds to its root, so its constructor sees the
    // starting position.
    session.rewindToStart();
    return question;
  }

  private static Question createForSession(GameRecord session) {
    Question question;
    // The category name is read from the game info's solution field; an empty or null value means
    // it is guessed from the record.
    String categoryName = session.getGameInfo().solution;
    if (categoryName != null && categoryName.length() > 0) {
      question = createByName(categoryName, session);
    } else {
      String inferredName = detectKind(session.getGameInfo());
      if (inferredName != null)
        question = createByName(inferredName, session);
      else
        question = new PlainQuestion(session);
    }
    return question;
  }

  /**
   * Returns null when no kind fits, and some names it returns have no case in createByName, so
   * those become PlainQuestion.
   */
  @Nullable
  private static String detectKind(ProblemGameInfo gameInfo) {
    String gameResult = gameInfo.result;
    GameNode firstNode = gameInfo.gameRef.get().getCurrent().getFirstChild();
    if (gameResult != null && gameResult.length() > 0) {
      // classify game kind by answer text
      if (Arrays.asList("Y", "N").contains(gameResult))
        return gameInfo.gameRef.get().currentHasChildren() ? "落子后判断题" : "判断题";
      else if (gameResult.length() == 1 && gameResult.charAt(0) >= 'A' && gameResult.charAt(0) <= 'M') {
        if (hasTwoSideMarks(gameInfo.gameRef.get().getRoot()))
          return "落子选择";
        else {
          // look for a choice question on the leaf moves first
          ArrayList<String> options = new ArrayList<>();
          for (GameNode leaf : AnswerMoveTask.collectLeafMoves(gameInfo.gameRef.get().getRoot())) {
            // Any leaf whose text fails to parse as a choice question makes this a
            // choice-after-move question.
            String error = ChoiceQuestionTask.parseQuestion(leaf.comment, gameInfo.result, options);
            if (error != null)
              return "落子后选择题";
          }
          String error = ChoiceQuestionTask.parseQuestion(gameInfo.gameRef.get().getCurrent().comment, gameResult, options);
          return error == null ? "选择题" : null;
        }
      }
    } else if (firstNode != null) {
      // classify by first node type, like move or label
      if (!firstNode.marks.isEmpty() && !firstNode.hasMove())
        return "使用后续标记指示答案";
    } else {
      if (!gameInfo.gameRef.get().getRoot().marks.isEmpty())
        if (gameInfo.gameRef.get().getRoot().hasMarkOnStone())
          return "使用标记指示答案";
    }
    return null;
  }

  private static boolean hasTwoSideMarks(HandicapSetup root) {
    boolean hasA = false;
    boolean hasB = false;
    for (Mark mark : root.marks) {
      if (MarkList.isLabelMark(mark.label)) {
        // The first three characters of a label are skipped before comparing with A or B.
        String labelText = mark.label.substring(3);
        if ("A".equals(labelText))
          hasA = true;
        else if ("B".equals(labelText))
          hasB = true;
      }
      if (hasA && hasB)
        return true;
    }
    return false;
  }

  protected boolean tryPlay(Stone stone, BoardPoint point) {
    boolean playable = this.session.getBoard().canPlay(stone, point);
    if (!playable)
      this.showMessage("这里不能走棋！");
    return playable;
  }

  @Nullable
  protected String getComment() {
    String comment = null;
    if (this.session.getCurrent().comment != null)
      comment = this.session.getCurrent().comment;
    else {
      GameNode firstChild = this.session.getCurrent().getFirstChild();
      if (firstChild != null)
        if (firstChild.hasMove() && firstChild.getPosition().isPass() && !firstChild.hasChildren())
          comment = firstChild.comment;
    }
    return comment;
  }

  /**
   * Answer a question by placing a move or setting a stone on given position.
   * @param node Node under which the move or stone is set
   * @param point Position of the move or stone
   * @param stone StoneType of the stone. A move is a stone with a color.
   */
  static void applyMove(GameNode node, BoardPoint point, Stone stone) {
    // An empty stone only edits the setup; a colored one is played on the board so captures are
    // removed from this node too.
    if (stone.isEmpty())
      node.setStone(stone, point);
    else {
      node.placements.add(new Placement(stone, point));
      MoveNode moveNode = new MoveNode(stone, point);
      node.gameRef.get().getBoard().makeMove(moveNode);
      if (moveNode.prisoners != null)
        // remove stones captured
        for (BoardPoint deadStone : moveNode.prisoners)
          if (node.marks.hasMarkAt(deadStone))
            node.clearMark(deadStone);
    }
  }

  /**
   * Finish a game and tell user reason of the result.
   */
  protected void finishWithMessage(String message) {
    session.state = GameState.Finished;
    if (this.callback != null)
      this.callback.onMessageWithNext(message, null, null);
  }

  /**
   * Show a message to the user.
   */
  protected void showMessage(String message) {
    notifyWith(message, null, null);
  }

  protected void notifyWith(String message, @Nullable Question next, @Nullable Callback callback) {
    if (this.callback != null)
      this.callback.onMessageWithNext(message, next, callback);
  }

  /**
   * Show the comment of the current node, or of a following pass move,
   * to the user.
   */
  protected void notifyAnswer() {
    notifyNext(null, null);
  }

  protected void notifyNext(@Nullable Question next, @Nullable Callback callback) {
    if (session.getCurrent().comment != null) {
      if (this.callback != null)
        this.callback.onMessageWithNext(session.getCurrent().comment, next, callback);
    } else {
      GameNode firstChild = session.getCurrent().getFirstChild();
      // A comment is taken from the next node only when it is a named, childless pass.
      if (firstChild != null && firstChild.hasMove() && firstChild.moveInfo != null &&
          firstChild.moveInfo.position.isPass() && firstChild.getFirstChild() == null && firstChild.hasComment()) {
        if (this.callback != null)
          this.callback.onMessageWithNext(firstChild.comment, next, callback);
      } else {
        // The follow-up runs only when there is no comment to show; otherwise the UI is given it
        // to run.
        if (callback != null)
          callback.run();
      }
    }
  }

  protected void forbidPoint(BoardPoint point) {
    session.getCurrent().setMarkText("FORBID", point);
    // Any forbidden point ends the question as failed.
    this.setFinished(false);
  }

  /**
   * Finish a question and tell the callback whether it was answered
   * correctly.
   */
  public void setFinished(boolean result) {
    session.state = GameState.Finished;
    if (callback != null) {
      callback.onResult(result);
    }
  }

  /**
   * Pick a next move for computer to play when the game has multiple possible
   * choices of next move. When enabled, a child leading to a correct answer
   * is preferred.
   * @return A proper move to play next
   * @throws RuntimeException When there is no next move
   */
  public GameNode pickNextMove() {
    if (!this.session.getCurrent().hasChildren())
      throw new RuntimeException("不存在下一个应手");

    if (this.enabled) {
      ArrayList<GameNode> goodChildren = new ArrayList<>();
      for (GameNode child : this.session.getCurrent().getChildren())
        if (AnswerMoveTask.hasCorrectBranch(child))
          goodChildren.add(child);
      // When no child leads to a correct branch, any child may be picked.
      if (goodChildren.size() > 0)
        return goodChildren.get(new Random().nextInt(goodChildren.size()));
    }

    int i = new Random().nextInt(this.session.getCurrent().getChildren().size());
    return this.session.getCurrent().getChildren().get(i);
  }
}
