package unnamed;

/**
 * Eight directions: the four sides, then the four diagonals.
 */
public enum Direction {
    Left,
    Up,
    Right,
    Down,
    LeftTop,
    RightTop,
    RightDown,
    LeftDown
}
