package unnamed;

/**
 * Move stone with the stones it takes; koPoint defaults to PASS.
 */
public class MoveNode extends Placement {
    public Point2 koPoint = Point2.PASS;
    public @Nullable PointList prisoners;

    public MoveNode(Stone stone, Point2 position) {
        super(stone, position);
    }

    public boolean hasPrisoners() {
        return prisoners != null;
    }

    public boolean hasKoPoint() {
        return !koPoint.isPass();
    }
}
