/*
 * Builds a handicap setup node. placeHandicap appends count black Placements at star points
 * computed from the board size, and a second call is refused while placements exist. clearSetup
 * empties the inherited node state (move, children, placements, sound, comment, marks), so
 * placement can run again.
 */
package unnamed;

import java.util.ArrayList;

public class HandicapSetup extends GameNode {
    /**
     * Side to move after the setup; it starts as black and nothing in this class changes it.
     */
    CellType toPlay = CellType.Black;

    public HandicapSetup(BaseGame gameTree) {
        super(gameTree);
    }

    public void clearSetup() {
        this.moveInfo = null;
        this.children = new ArrayList<>();
        this.placements = new ArrayList<>();
        this.sound = null;
        this.comment = null;
        this.marks.clear();
    }

    /**
     * count is the number of stones and size the board width; size itself is not range-checked
     * here, only used for the star lines and the 25-stone cap.
     */
    public void placeHandicap(int count, int size) {
        if (hasPlacements()) {
            throw new RuntimeException("不支持重复设置局面！");
        }
        // Stones past the ninth have fixed 19x19 points, so smaller boards take nine at most.
        if (count < 1 || count > (size == 19 ? 25 : 9)) {
            throw new RuntimeException("handicap has wrong range");
        }
        if (!hasPlacements()) {
            // Star points sit on the 4th line, or the 3rd on a 9x9 board. upper is the mirrored
            // line, so for 19 it is 16 and middle is 10.
            int lower = 4;
            if (size == 9) {
                lower = 3;
            }
            int upper = size + 1 - lower;
            // Integer division: 19 gives 10, 13 gives 7, 9 gives 5, and an even size such as 10
            // gives 5.
            int middle = (size + 1) / 2;
            // Stones are added in the fixed order of i, so each count yields a fixed prefix of
            // points. On 19x19, 2 stones are (16,4) and (4,16), 3 add (4,4), and 4 add (16,16).
            for (int i = 1; i <= count; i++) {
                BoardPoint point;
                switch (i) {
                    case 1:
                        point = new BoardPoint(upper, lower);
                        break;
                    case 2:
                        point = new BoardPoint(lower, upper);
                        break;
                    case 3:
                        point = new BoardPoint(lower, lower);
                        break;
                    case 4:
                        point = new BoardPoint(upper, upper);
                        break;
                    case 5:
                        // An odd count ends on the centre: count 5 gives (10,10) on 19x19, while 6
                        // and above use the side points (4,10) and (16,10) instead.
                        point = (count == 5) ? new BoardPoint(middle, middle) : new BoardPoint(lower, middle);
                        break;
                    case 6:
                        point = new BoardPoint(upper, middle);
                        break;
                    case 7:
                        // Same pattern: count 7 ends on (10,10); count 8 and above take (10,4) and
                        // (10,16), and 9 then adds the centre.
                        point = (count == 7) ? new BoardPoint(middle, middle) : new BoardPoint(middle, lower);
                        break;
                    case 8:
                        point = new BoardPoint(middle, upper);
                        break;
                    case 9:
                        point = new BoardPoint(middle, middle);
                        break;
                    case 10:
                        // From stone 10 on, coordinates are fixed for the 19x19 board.
                        point = new BoardPoint(3, 7);
                        break;
                    case 11:
                        point = new BoardPoint(17, 13);
                        break;
                    case 12:
                        point = new BoardPoint(7, 17);
                        break;
                    case 13:
                        point = new BoardPoint(13, 3);
                        break;
                    case 14:
                        point = new BoardPoint(7, 3);
                        break;
                    case 15:
                        point = new BoardPoint(13, 17);
                        break;
                    case 16:
                        point = new BoardPoint(3, 13);
                        break;
                    case 17:
                        point = new BoardPoint(17, 7);
                        break;
                    case 18:
                        point = new BoardPoint(3, 3);
                        break;
                    case 19:
                        point = new BoardPoint(17, 17);
                        break;
                    case 20:
                        point = new BoardPoint(3, 17);
                        break;
                    case 21:
                        point = new BoardPoint(17, 3);
                        break;
                    case 22:
                        point = new BoardPoint(7, 7);
                        break;
                    case 23:
                        point = new BoardPoint(13, 13);
                        break;
                    case 24:
                        point = new BoardPoint(7, 13);
                        break;
                    case 25:
                        point = new BoardPoint(13, 7);
                        break;
                    default:
                        point = BoardPoint.PASS;
                        break;
                }
                // Each point becomes a black Placement appended in order; nothing here puts stones
                // on a Board.
                this.placements.add(new Placement(Stone.BLACK, point));
            }
        }
    }

}
