/*
 * Checks RuleBoard's capture and ko rules on a 9x9 board, and how a parsed game labels moves once
 * move numbers are shown.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RuleBoardTest {
    private static BoardPoint p(int x, int y) {
        return new BoardPoint(x, y);
    }

    @Test
    public void captureThenKoBarsTheRetakeUntilAnotherMove() {
        RuleBoard board = new RuleBoard(9);
        // White (2,2) is left one liberty, (3,2); black playing there takes it, and that black
        // stone then has only (2,2), a ko.
        for (BoardPoint b : new BoardPoint[]{p(1, 2), p(2, 1), p(2, 3)}) board.setStone(b, Stone.BLACK);
        for (BoardPoint w : new BoardPoint[]{p(2, 2), p(3, 1), p(4, 2), p(3, 3)}) board.setStone(w, Stone.WHITE);

        MoveNode capture = new MoveNode(Stone.BLACK, p(3, 2));
        board.makeMove(capture);
        assertTrue(board.getStone(p(2, 2)).isEmpty());
        assertEquals(1, capture.prisoners.size());
        assertFalse(board.canPlay(Stone.WHITE, p(2, 2)));

        // Trying a move elsewhere leaves the ko as it was.
        assertEquals(4, board.tryPlay(Stone.BLACK, p(7, 7)));
        assertFalse(board.canPlay(Stone.WHITE, p(2, 2)));

        // Any other move, here white at (9,9), lifts the ban on retaking at (2,2).
        board.makeMove(new MoveNode(Stone.WHITE, p(9, 9)));
        assertTrue(board.canPlay(Stone.WHITE, p(2, 2)));
    }

    @Test
    public void moveNumbersShowWhenTheModeChangesBelowTheRoot() {
        BaseGame game = SgfParser.parseGame(";PTYPE[基础]SZ[9](;B[cc];W[dd])");
        // Moves to the end so the mode change happens with the current node below the root; the
        // labels then number moves from 1, with cc at (3,3).
        game.forwardToEnd();
        game.setMoveNumberMode(MoveNumberMode.ShowAllNumber);

        assertEquals("LB:1", game.getBoard().getSecondaryMarks().getMarkLabel(p(3, 3)));
        assertEquals("LB:2", game.getBoard().getSecondaryMarks().getMarkLabel(p(4, 4)));
    }
}
