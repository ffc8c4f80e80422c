package unnamed;

/**
 * Move stone with the stones it takes; koPoint defaults to PASS.
 */
public class MoveNode extends Placement {
    public BoardPoint koPoint = BoardPoint.PASS;
    public @Nullable PointList prisoners;

    public MoveNode(Stone stone, BoardPoint position) {
        super(stone, position);
    }

    public boolean hasPrisoners() {
        return prisoners != null;
    }

    public boolean hasKoPoint() {
        return !koPoint.isPass();
    }
}
