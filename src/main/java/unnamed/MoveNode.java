package unnamed;

/**
 * Move stone with optional extra setup stones; movePosition defaults to PASS.
 */
public class MoveNode extends Placement {
    public Point2 movePosition = Point2.PASS;
    public @Nullable PointList extraStones;

    public MoveNode(Stone stone, Point2 position) {
        super(stone, position);
    }

    public boolean hasSetupStones() {
        return extraStones != null;
    }

    public boolean hasMovePosition() {
        return !movePosition.isPass();
    }
}
