/*
 * Holds a list of points tagged with a stone colour. addIfAbsent and addAllPoints skip points
 * already present, union builds a new EMPTY-coloured list, and intersect trims this list in place.
 * countNear counts entries orthogonally adjacent to a point, since isTwoStepAway holds only at
 * weighted distance 2.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 代表一些 棋子/点 的列表
 */
@SuppressWarnings({"serial"})
public final class PointList extends ArrayList<BoardPoint> {
	public final Stone stoneColor;

	public PointList() {
		stoneColor = Stone.EMPTY;
	}

	public PointList(Stone stone) {
		stoneColor = stone;
	}

	public int countNear(BoardPoint position) {
		int answer = 0;
		for (BoardPoint p : this) {
			answer = p.isTwoStepAway(position) ? answer + 1 : answer;
		}
		return answer;
	}

	public void addIfAbsent(BoardPoint p) {
		if (!contains(p)) {
			add(p);
		}
	}

	public void addAllPoints(PointList other) {
		for (BoardPoint p : other) {
			addIfAbsent(p);
		}
	}

	public PointList union(PointList other) {
		PointList answer = new PointList();
		answer.addAllPoints(this);
		answer.addAllPoints(other);
		return answer;
	}

	public void intersect(PointList other) {
		ArrayList<BoardPoint> saved = new ArrayList<>();
		for (BoardPoint p : this) {
			if (other.contains(p)) {
				saved.add(p);
			}
		}
		retainAll(saved);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(stoneColor).append(" at:");
		for (BoardPoint p : this) {
			builder.append(" ").append(p);
		}
		return builder.toString();
	}
}
