/*
 * Represents an immutable board point with 1-based x and y, plus two sentinels: PASS at (0,0) and
 * RESIGN at (-99,-99). parse turns SGF-style letter pairs into points, and turns range text such
 * as "ab:cd" into one packed point whose x and y carry the first point in bits 16–23 and the
 * second in bits 8–15. getHighPart and getLowPart unpack those halves, and toString prints either
 * form. getRegion packs two points for area annotations, and the neighbour getters build new
 * points without bounds checks.
 */
package unnamed;

import java.util.Arrays;

public class BoardPoint {
	private static final int ZERO_VALUE = 0;
	private static final int RESIGN_VALUE = -99;

	/**
	 * Packed layout: the first point sits in bits 16–23 and the second in bits 8–15; isExtended
	 * uses SIZE to tell a packed x from a plain one.
	 */
	static class Bits {
		private Bits() {
		}

		final static int HIGH_SHIFT = 16;
		final static int LOW_SHIFT = 8;
		final static int HIGH_MASK = 0x00ff0000;
		final static int LOW_MASK = 0x0000ff00;
		final static int SIZE = 256;
	}

	public static final BoardPoint PASS = new BoardPoint(ZERO_VALUE, ZERO_VALUE);
	public static final BoardPoint RESIGN = new BoardPoint(RESIGN_VALUE, RESIGN_VALUE);
	/**
	 * Because this aliases PASS, a half-open range such as ":cd" packs (0,0) into its missing
	 * side.
	 */
	public static final BoardPoint DEFAULT_POINT = PASS;

	public final int x;
	public final int y;

    public BoardPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

	public boolean isPass() {
		return x == ZERO_VALUE && y == ZERO_VALUE;
	}

	public boolean isResign() {
		return x == RESIGN_VALUE && y == RESIGN_VALUE;
	}

	/**
	 * Reads the first two characters, and parse calls it only for length 2, so both must be a–z
	 * after parse has lowercased the text.
	 */
	private static boolean isValidCoordinate(String value) {
		return value.substring(0, 1).matches("[a-z]") && value.substring(1, 2)
																							   .matches("[a-z]");
	}

	public static BoardPoint parse(@NotNull String value) {
		// Lowercasing and trimming come first, so "PASS", " tt " and "Tt" all match the pass forms
		// below.
		value = value.toLowerCase().trim();
		if ("".equals(value) || Arrays.asList("*", "pass", "tt").contains(value)) {
			return BoardPoint.PASS;
		}
		switch (value.length()) {
			case 2:
				if (!isValidCoordinate(value)) {
					return BoardPoint.RESIGN;
				} else {
					final String coordinate = "abcdefghijklmnopqrstuvwxyz";
					// Letters map to 1-based numbers, so "cd" gives x=3, y=4.
					int x = coordinate.indexOf(value.charAt(0)) + 1;
					int y = coordinate.indexOf(value.charAt(1)) + 1;
					return new BoardPoint(x, y);
				}
			case 3:
				if (value.charAt(0) == ':') {
					// A 3-character form with a colon leaves one side empty: ":cd" packs PASS high
					// and (3,4) low, giving (768, 1024), while "cd:" gives (196608, 262144).
					return combine(DEFAULT_POINT, BoardPoint.parse(value.substring(1)));
				} else if (value.charAt(2) == ':') {
					return combine(BoardPoint.parse(value.substring(0, 2)), DEFAULT_POINT);
				} else {
					return BoardPoint.RESIGN;
				}
			case 5:
				// split must yield exactly two pieces: "ab:cd" becomes combine((1,2),(3,4)) =
				// (66304, 132096), while "abcde" has no colon and becomes RESIGN.
				String[] range = value.split(":");
				return range.length == 2 ? combine(BoardPoint.parse(range[0]), BoardPoint.parse(range[1])) : BoardPoint.RESIGN;
			default:
				return BoardPoint.RESIGN;
		}
	}

	/**
	 * 计算两点之间的加权距离 (较长的一边计两倍)
	 */
	public int distance(BoardPoint other) {
		// For (1,1)→(2,1), dx=1 and dy=0, which gives 2. A diagonal step gives 1+2=3, so only
		// orthogonal neighbours reach exactly 2.
		int dx = Math.abs(x - other.x);
		int dy = Math.abs(y - other.y);
		return (dx > dy) ? (dx * 2 + dy) : (dx + dy * 2);
	}

	// 两点是否上下左右相邻 (距离为 2)
	public boolean isTwoStepAway(BoardPoint other) {
		return distance(other) == 2;
	}

	public BoardPoint getLeft() {
		return new BoardPoint(x - 1, y);
	}

	public BoardPoint getRight() {
		return new BoardPoint(x + 1, y);
	}

	public BoardPoint getUp() {
		return new BoardPoint(x, y - 1);
	}

	public BoardPoint getDown() {
		return new BoardPoint(x, y + 1);
	}

	public BoardPoint getLeftUp() {
		return new BoardPoint(x - 1, y - 1);
	}

	public BoardPoint getRightUp() {
		return new BoardPoint(x + 1, y - 1);
	}

	public BoardPoint getLeftDown() {
		return new BoardPoint(x - 1, y + 1);
	}

	public BoardPoint getRightDown() {
		return new BoardPoint(x + 1, y + 1);
	}

	public BoardPoint getNeighbour(Direction direction) {
		return switch (direction) {
			case Left -> getLeft();
			case Right -> getRight();
			case Up -> getUp();
			case Down -> getDown();
			case LeftTop -> getLeftUp();
			case RightTop -> getRightUp();
			case RightDown -> getRightDown();
			case LeftDown -> getLeftDown();
			// Any other Direction value yields null instead of a point.
			default -> null;
		};
	}

	public BoardPoint[] getNeighbours() {
		// Returns left, up, right, down in that order, including off-board results such as (0,5)
		// to the left of (1,5).
		return new BoardPoint[]{getLeft(), getUp(), getRight(), getDown()};
	}

	/**
	 * Only x is tested: a packed x exceeds 255 whenever either half's x is at least 1.
	 */
	private boolean isExtended() {
		return x >= Bits.SIZE;
	}

    /**
     * Equal endpoints throw for AR and LN, and flags not listed return null.
     */
    public static BoardPoint getRegion(BoardPoint depart, BoardPoint final_, AnnotationType flag) {
		return switch (flag) {
			case AR -> { // AnnotationType.AR
				if (depart.equals(final_)) {
					throw new RuntimeException("The two positions is same");
				} else {
					yield BoardPoint.combine(depart, final_);
				}
			}
			case LN -> { // AnnotationType.LN
				if (depart.equals(final_)) {
					throw new RuntimeException("The two positions is same");
				}
				// Packs the end with the smaller x high, so a line is stored left to right
				// whichever end came first.
				if (depart.x <= final_.x) {
					yield BoardPoint.combine(depart, final_);
				} else {
					yield BoardPoint.combine(final_, depart);
				}
			}
			// Stores the bounding box, so (5,2) and (3,4) become combine((3,2),(5,4)).
			case DD, SL -> // AnnotationType.DD || AnnotationType.SL
					BoardPoint.combine(new BoardPoint(Math.min(depart.x, final_.x), Math.min(depart.y, final_.y)),
										  new BoardPoint(Math.max(depart.x, final_.x),
														 Math.max(depart.y, final_.y)));
			default -> null;
		};
	}

	public BoardPoint getHighPart() {
		return new BoardPoint((x & Bits.HIGH_MASK) >> Bits.HIGH_SHIFT, (y & Bits.HIGH_MASK) >> Bits.HIGH_SHIFT);
	}

	public BoardPoint getLowPart() {
		return new BoardPoint((x & Bits.LOW_MASK) >> Bits.LOW_SHIFT, (y & Bits.LOW_MASK) >> Bits.LOW_SHIFT);
	}

	/**
	 * Shifts are not masked, so the result unpacks to its two points only when every coordinate
	 * lies in 0..255.
	 */
	private static BoardPoint combine(BoardPoint bigPoint, BoardPoint littlePoint) {
		return new BoardPoint((bigPoint.x << Bits.HIGH_SHIFT) | (littlePoint.x << Bits.LOW_SHIFT),
						 (bigPoint.y << Bits.HIGH_SHIFT) | (littlePoint.y << Bits.LOW_SHIFT));
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		BoardPoint point = (BoardPoint) other;
		return x == point.x && y == point.y;
	}

	@Override
	public int hashCode() {
		return x*31 + y;
	}

	@Override
	public String toString() {
		// The packed check runs first, otherwise a range would print as raw numbers. Each half
		// prints recursively, so ":cd" shows "*:[3, 4]".
		if (isExtended()) {
            return getHighPart().toString() + ":" + getLowPart().toString();
        } else if (isPass()) {
            return "*";
        } else if (isResign()) {
            return "Resign";
        }
		return "[" + x + ", " + y + "]";
	}
}
