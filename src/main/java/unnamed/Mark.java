/*
 * Pairs an optional label with a board point, and the label predicates delegate to MarkList's
 * static tests. Equality and hashing combine both fields, and a null label equals only another
 * null label.
 */
package unnamed;

public final class Mark {
	@Nullable public final String label;
	public final BoardPoint position;

	public Mark(@Nullable String label, BoardPoint position) {
		this.label = label;
		this.position = position;
	}

	public Mark(Mark o) {
		this(o.label, o.position);
	}

	public boolean hasTriangleLabel() {
		return MarkList.isTriangleLabel(label);
	}

	public boolean hasCrossLabel() {
		return MarkList.isCrossLabel(label);
	}

	public boolean hasAreaLabel() {
		return MarkList.isAreaLabel(label);
	}

	public boolean hasFaceLabel() {
		return MarkList.isFaceLabel(label);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Mark mark = (Mark) o;
        return (label == null ? mark.label == null : label.equals(mark.label)) && position.equals(mark.position);
    }

	@Override
	public int hashCode() {
		int result = position.hashCode();
		result = result * 31 + (label != null ? label.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return label + " at " + position;
	}
}
