/*
 * Turns a node's cross marks (answers) and triangle marks (candidates) into a marking puzzle: it
 * clears those marks, classifies what stands on the points and, when answers exist, puts shuffled
 * letter labels on them. onPointClicked then marks candidates until all are marked and reports
 * success, or forbids answer points and reports failure through the owning question.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Random;

public class MarkSolver {
  private final Question question;
  private final GameNode problem;
  private final LabelBoard rules;
  /**
   * Stays InStone only until classifyPosition sets it during construction.
   */
  ScanState state = ScanState.InStone;
  ArrayList<BoardPoint> answerPoints = new ArrayList<>();
  ArrayList<BoardPoint> candidatePoints = new ArrayList<>();
  private ArrayList<BoardPoint> allPoints = new ArrayList<>();

  public MarkSolver(Question question, GameNode problem) {
    this.question = question;
    this.problem = problem;
    this.rules = question.session.getBoard();
    analyze();
  }

  private void analyze() {
    for (Mark mark : this.problem.marks) {
      if (mark.hasCrossLabel())
        this.answerPoints.add(mark.position);
      else if (mark.hasTriangleLabel())
        this.candidatePoints.add(mark.position);
    }

    // all points are the candidates that are not answers, followed by the answers
    for (BoardPoint point : this.candidatePoints)
      if (!this.answerPoints.contains(point))
        this.allPoints.add(point);
    this.allPoints.addAll(this.answerPoints);

    // clear the marks set on the marked points
    for (BoardPoint point : this.allPoints)
      this.problem.clearMark(point);
    classifyPosition();

    // place random alphabet symbols to mark positions as the puzzle
    if (this.answerPoints.size() > 0)
      if (this.state == ScanState.InString) {
        labelGroups();
      } else {
        labelPoints();
      }
  }

  private void classifyPosition() {
    int pointCount = allPoints.size();
    int emptyCount = 0;
    int stoneCount = 0;
    for (BoardPoint point : allPoints) {
      if (rules.getStone(point).isEmpty())
        emptyCount++;
      else if (rules.getStone(point).isStone())
        stoneCount++;
    }
    // Example: two empty points and one stone give InEmptyAndStone; three stones whose chains lie
    // wholly in their own lists give InString.
    if (emptyCount == pointCount)
      state = ScanState.InEmpty;
    else if (stoneCount != pointCount)
      state = ScanState.InEmptyAndStone;
    else if (hasIsolatedGroups())
      state = ScanState.InString;
    else
      state = ScanState.InStone;
  }

  /**
   * True only if each chain through a candidate lies wholly in candidates and each chain through
   * an answer wholly in answers; one marked stone of a two-stone chain makes it false.
   */
  private boolean hasIsolatedGroups() {
    for (BoardPoint point : this.candidatePoints)
      for (BoardPoint neighbour : rules.getChain(point))
        if (!this.candidatePoints.contains(neighbour))
          return false;
    for (BoardPoint point : this.answerPoints)
      for (BoardPoint neighbour : rules.getChain(point))
        if (!this.answerPoints.contains(neighbour))
          return false;
    return true;
  }

  private void labelGroups() {
    ArrayList<PointList> groups = new ArrayList<>();
    // Collects one chain per marked point, skipping points already covered by a collected chain,
    // so each chain is listed once.
    for (BoardPoint point : this.allPoints) {
      boolean isPointInGroup = false;
      for (PointList group : groups)
        if (group.contains(point)) {
          isPointInGroup = true;
          break;
        }
      if (!isPointInGroup) {
        groups.add(rules.getChain(point));
      }
    }

    int s = groups.size();
    // Swaps each slot with a random one, so the letter order varies between runs.
    for (int i = 0; i < s; ++i) {
      int j = new Random().nextInt(s);
      PointList tmp = groups.get(i);
      groups.set(i, groups.get(j));
      groups.set(j, tmp);
    }

    // Every stone of the i-th shuffled chain gets the letter 'A' plus i, so three chains get A, B
    // and C.
    for (int i = 0; i < s; ++i) {
      for (BoardPoint point : groups.get(i)) {
        String label = String.valueOf((char)('A' + i));
        problem.setLabel(label, point);
      }
    }
  }

  private void labelPoints() {
    ArrayList<BoardPoint> randomPoints = new ArrayList<>();
    randomPoints.addAll(this.candidatePoints);
    randomPoints.addAll(this.answerPoints);
    // Each candidate and answer point gets its own letter after the shuffle.
    int s = randomPoints.size();
    for (int i = 0; i < s; ++i) {
      int j = new Random().nextInt(s);
      BoardPoint tmp = randomPoints.get(i);
      randomPoints.set(i, randomPoints.get(j));
      randomPoints.set(j, tmp);
    }

    for (int i = 0; i < s; ++i) {
      String label = String.valueOf((char)('A' + i));
      problem.setLabel(label, randomPoints.get(i));
    }
  }

  /**
   * Clicking a candidate marks it, GLAD for stone or chain states and STAR otherwise; the question
   * succeeds when that mark count equals the candidate count. Clicks on answers, or anywhere when
   * there are no answers, forbid the point and fail; other clicks only show a hint.
   */
  void onPointClicked(BoardPoint point) {
    if (this.candidatePoints.contains(point)) { // if clicked on a mark
      if (this.state == ScanState.InStone || this.state == ScanState.InString) {
        // An already marked point is ignored, so repeat clicks neither step nor count twice.
        if (!problem.marks.containsMark("GLAD", point)) {
          // In InString the whole chain is remarked, so one click on any of its stones marks all
          // of it.
          if (this.state == ScanState.InString)
            for (BoardPoint neighbour : rules.getChain(point)) { // clear and mark the whole chain
              if (problem.marks.hasMarkAt(neighbour))
                problem.clearMark(neighbour);
              problem.setMarkText("GLAD", neighbour);
            }
          else {
            problem.setMarkText("GLAD", point);
          }
          if (question.callback != null)
            question.callback.onStep();
          // if as many points are marked as there are candidates
          if (this.problem.marks.findMarksByLabel("GLAD").size() == this.candidatePoints.size())
            question.setFinished(true);
        }
      } else {
        if (!problem.marks.containsMark("STAR", point)) {
          problem.setMarkText("STAR", point);
          if (question.callback != null)
            question.callback.onStep();
          // if as many points are marked as there are candidates
          if (this.problem.marks.findMarksByLabel("STAR").size() == this.candidatePoints.size())
            question.setFinished(true);
        }
      }
    } else {  // if clicked outside the candidates
      // With no answer points every non-candidate click counts as wrong.
      if (this.answerPoints.size() == 0) {
        if (problem.marks.hasMarkAt(point))
          problem.clearMark(point);
        this.question.forbidPoint(point);
      } else if (this.answerPoints.contains(point)) { // if clicked on answers
        if (problem.marks.hasMarkAt(point))
          problem.clearMark(point);
        this.question.forbidPoint(point);
      } else {  // if clicked on the wrong position
        question.showMessage(this.state == ScanState.InStone ? "请点击标记的棋子" : "请点击标记的位置");
      }
    }
  }
}
