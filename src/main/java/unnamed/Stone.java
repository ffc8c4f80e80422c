/*
 * Wraps a CellType as a board cell value, with shared BLACK, WHITE, EMPTY and WALL instances used
 * by Board. Equality and hashing go by color alone, so a separately constructed Stone of the same
 * color equals the shared constant. parse reads B, W or E from text, and opposite or oppositeColor
 * flip a black or white stone.
 */
package unnamed;

public class Stone {
    public static final Stone BLACK = new Stone(CellType.Black);
    public static final Stone WHITE = new Stone(CellType.White);
    public static final Stone EMPTY = new Stone(CellType.Empty);
    public static final Stone WALL = new Stone(CellType.Wall);
    private final CellType color;

    public CellType getColor() {
        return color;
    }

    public Stone(CellType color) {
        this.color = color;
    }

    @Nullable
    public static Stone parse(String text) {
        Stone color;
        // Upper-cased then trimmed, so " b " parses as BLACK; null text throws
        // NullPointerException here.
        String str = text.toUpperCase().trim();
        switch (str) {
            case "B": {
                color = BLACK;
                break;
            }
            case "W": {
                color = WHITE;
                break;
            }
            case "E": {
                color = EMPTY;
                break;
            }
            default: {
                // Unrecognised text, including any name for WALL, returns null rather than
                // throwing.
                color = null;
                break;
            }
        }

        return color;
    }

    public final Stone opposite() {
        // Only black and white have an opposite; EMPTY and WALL throw.
        if (!isStone()) {
            throw new RuntimeException("is NOT stone");
        }
        return isBlack() ? WHITE : BLACK;
    }

    public final CellType oppositeColor() {
        if (!isStone()) {
            throw new RuntimeException("is NOT stone");
        }
        return isBlack() ? CellType.White : CellType.Black;
    }

    public boolean isBlack() {
        return color == CellType.Black;
    }

    public boolean isWhite() {
        return color == CellType.White;
    }

    public boolean isWall() {
        return color == CellType.Wall;
    }

    public boolean isEmpty() {
        return color == CellType.Empty;
    }

    public boolean isStone() {
        return isBlack() || isWhite();
    }

    @Override
    public boolean equals(Object obj) {
        return color == ((Stone) obj).color; // 传入的stone不能为null
    }

    @Override
    public int hashCode() {
        return color.hashCode();
    }

    @Override
    public String toString() {
        return color.getLabel();
    }
}
