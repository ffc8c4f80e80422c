/*
 * Holds a list of marks in which one position may have several entries. Position lookups such as
 * findMark, getMarkLabel, setMarkLabel and removeFirstMark act only on the first match in list
 * order. The static predicates sort labels into triangle, cross, face and area families, and the
 * count and position helpers filter by them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

@SuppressWarnings({"ReuseOfLocalVariable"})
public final class MarkList extends ArrayList<Mark> {
	public boolean hasMarkAt(BoardPoint position) {
		for (Mark mark : this) {
			if (mark.position.equals(position)) {
				return true;
			}
		}
		return false;
	}

	// Matches label and position together through Mark.equals, null label included.
	public boolean containsMark(String label, BoardPoint position) {
		return contains(new Mark(label, position));
	}

	public int countTriangleMarks() {
		int result = 0;
		for (Mark mark : this) {
			if (mark.hasTriangleLabel()) {
				result += 1;
			}
		}
		return result;
	}

	public boolean hasTriangleMarks() {
		return countTriangleMarks() != 0;
	}

	public ArrayList<BoardPoint> getTriangleMarkPositions() {
		ArrayList<BoardPoint> result = new ArrayList<>();
		for (Mark mark : this) {
			if (mark.hasTriangleLabel()) {
				result.add(mark.position);
			}
		}
		return result;
	}

	public int countCrossMarks() {
		int result = 0;
		for (Mark mark : this) {
			if (mark.hasCrossLabel()) {
				result += 1;
			}
		}
		return result;
	}

	public boolean hasCrossMarks() {
		return countCrossMarks() != 0;
	}

	public ArrayList<BoardPoint> getCrossMarkPositions() {
		ArrayList<BoardPoint> result = new ArrayList<>();
		for (Mark mark : this) {
			if (mark.hasCrossLabel()) {
				result.add(mark.position);
			}
		}
		return result;
	}

    /**
     * 得到所有信息点
     */
	public ArrayList<Mark> getLabelMarks() {
		ArrayList<Mark> result = new ArrayList<>();
		for (Mark mark : this) {
			if (mark.label != null) {
				if (mark.label.startsWith("LB:")) {
					result.add(mark);
				}
			}
		}
		return result;
	}

	public @Nullable Mark findMark(BoardPoint position) {
		for (Mark mark : this) {
			if (mark.position.equals(position)) {
				return mark;
			}
		}
		return null;
	}


	public @Nullable String getMarkLabel(BoardPoint position) {
		Mark mark = findMark(position);
		return (mark == null) ? null : mark.label;
	}

	// Replaces the first mark at position by appending the new mark at the end, and a null label
	// only removes it. An equal label, null included, leaves the list untouched.
	public void setMarkLabel(@Nullable String label, BoardPoint position) {
		Mark mark = findMark(position);
		if (mark != null) {
			boolean skip = false;
			if (mark.label == null) {
				if (label == null) {
					skip = true;
				}
			} else {
				if (mark.label.equals(label)) {
					skip = true;
				}
			}
			if (!skip) {
				remove(mark);
				if (label != null) {
					addMark(label, position);
				}
			}
		} else {
			if (label != null) {
				addMark(label, position);
			}

		}
	}

    /**
     * 查找 marks 列表中带有标签为 label 的列表
     * @param label 标签
     * @return 带有此标签的所有标记的列表
     */
	public ArrayList<Mark> findMarksByLabel(@Nullable String label) {
		ArrayList<Mark> result = new ArrayList<>();
        for (Mark mark : this) {
            // A null label matches only marks whose label is also null.
            if (label == null || mark.label == null) {
                if (label == null && mark.label == null) {
                    result.add(mark);
                }
            } else {
                if (label.equals(mark.label)) {
                    result.add(mark);
                }
            }
        }
		return result;
	}

    /**
     * 查找列表中指定标记的坐标
     * @param label 标记
     * @return 带有 此标记 的坐标
     */
	public @Nullable BoardPoint findPositionByLabel(@Nullable String label) {
		for (Mark mark : this) {
            if (label == null || mark.label == null) {
                if (label == null && mark.label == null) {
                    return mark.position;
                }
            } else {
                if (label.equals(mark.label)) {
                    return mark.position;
                }
            }
		}
		return null;
	}

	// A non-null label already held by the first mark at position is not added again, and null is
	// returned; null labels are always appended. For example, calling addMark("TR", p) twice keeps
	// one mark.
	public @Nullable Mark addMark(@Nullable String label, BoardPoint position) {
		Mark next = null;
		if (label != null) {
			if (label.equals(getMarkLabel(position))) {
				return next;
			}
		}
		next = new Mark(label, position);
		add(next);
		return next;
	}

	public void removeFirstMark(BoardPoint position) {
		for (Mark mark : this) {
			if (mark.position.equals(position)) {
				// Breaking right after remove stops the for-each from continuing over the list it
				// just changed.
				remove(mark);
				break;
			}
		}
	}

	public void removeMarks(BoardPoint position) {
		// The iterator's remove lets every match go in a single pass.
		Iterator<Mark> iterator = iterator();
		while (iterator.hasNext()) {
			if (iterator.next().position.equals(position)) {
				iterator.remove();
			}
		}
	}

	public static final String SAD = "SAD";
	public static final String GLAD = "GLAD";
	public static final String NORMAL = "NORMAL";
	public static final String TR = "TR";
	public static final String MA = "MA";
	public static final String LABEL_PREFIX = "LB";

	public static boolean isFaceLabel(@Nullable String label) {
		return Arrays.asList(SAD, NORMAL, GLAD).contains(label);
	}

	// GLAD counts as a triangle and SAD as a cross, so face marks also appear in the triangle and
	// cross counts.
	public static boolean isTriangleLabel(@Nullable String label) {
		return Arrays.asList(TR, GLAD).contains(label);
	}

	public static boolean isCrossLabel(@Nullable String label) {
		return Arrays.asList(MA, "FORBID", SAD).contains(label);
	}

	public static boolean isAreaLabel(@Nullable String label) {
		return Arrays.asList(AnnotationType.AR.name(), AnnotationType.LN.name(),
							 AnnotationType.DD.name(), AnnotationType.SL.name())
					 .contains(label);
	}

	// Matches any label starting with "LB", which covers the "LB:" labels that GameNode.setLabel
	// writes.
	public static boolean isLabelMark(@Nullable String label) {
		return label != null && label.startsWith(LABEL_PREFIX);
	}
}
