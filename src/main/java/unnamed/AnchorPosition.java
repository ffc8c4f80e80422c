/*
 * Lists nine anchor positions: four sides, four corners and the centre. Each has a display label,
 * which toString returns and fromLabel turns back into a constant, and a unit offset whose x and y
 * are each -1, 0 or 1. Top and the upper corners use negative y.
 */
package unnamed;

import android.graphics.PointF;

public enum AnchorPosition {
    Left("左边"),
    Right("右边"),
    Top("上边"),
    Down("下边"),

    TopLeft("左上"),
    TopRight("右上"),
    DownLeft("左下"),
    DownRight("右下"),

    Center("中间");


    private final String label;

    AnchorPosition(String label) {
        this.label = label;
    }

    /**
     * Builds a new PointF on every call, so callers may change it freely. The default branch falls
     * through to Left, but every constant has its own case. For example, DownLeft gives (-1, 1)
     * and Center gives (0, 0).
     */
    public PointF offset() {
        switch (this) {
            default:
            case Left:
                return new PointF(-1, 0);
            case Right:
                return new PointF(1, 0);

            case Top:
                return new PointF(0, -1);
            case Down:
                return new PointF(0, 1);

            case TopLeft:
                return new PointF(-1, -1);
            case TopRight:
                return new PointF(1, -1);
            case DownLeft:
                return new PointF(-1, 1);
            case DownRight:
                return new PointF(1, 1);

            case Center:
                return new PointF(0, 0);
        }
    }

    /**
     * Matches the label exactly and returns null for any other string. A null label throws,
     * because a switch on a String dereferences it.
     */
    public static AnchorPosition fromLabel(String label) {
        switch (label) {
            default:
                return null;

            case "左边":
                return Left;
            case "右边":
                return Right;

            case "上边":
                return Top;
            case "下边":
                return Down;

            case "左上":
                return TopLeft;
            case "右上":
                return TopRight;
            case "左下":
                return DownLeft;
            case "右下":
                return DownRight;

            case "中间":
                return Center;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
