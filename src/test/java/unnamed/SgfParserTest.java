/*
 * Checks that SgfParser.parseGame turns short SGF problem texts into games. Root properties such
 * as PRESULT and PSOLUTION land in GameInfo, AB/AW stones are set on the board, and C text becomes
 * a node's comment. Each parenthesised variation becomes a child of the root, in the order
 * written. Pass moves, bracketed parentheses and BoardPoint.parse edge cases are also covered.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SgfParserTest {
    static final String MOVE_PROBLEM = ";PTYPE[基础]SZ[9]PLEVEL[25K]PSOLUTION[使用落子指示答案]PRESULT[吃子]"
            + "C[黑先，吃掉白子。]AB[ed][de][fe]AW[ee](;B[ef])(;B[dd];W[ef]C[白棋逃掉了。])";

    @Test
    public void problemTextBecomesGameRecord() {
        // parseGame is typed to return BaseGame, as restartGoesBackToTheRoot shows, so the cast
        // expects this problem text to yield a GameRecord.
        GameRecord record = (GameRecord) SgfParser.parseGame(MOVE_PROBLEM);
        assertEquals("吃子", record.getGameInfo().result);
        assertEquals("使用落子指示答案", record.getGameInfo().solution);
        // Coordinates count letters from 1 and take the first letter as the first coordinate:
        // AB[ed] gives e=5, d=4, so BoardPoint(5, 4).
        assertTrue(record.getBoard().getStone(new BoardPoint(5, 4)).isBlack());
        assertTrue(record.getBoard().getStone(new BoardPoint(5, 5)).isWhite());
        assertEquals("黑先，吃掉白子。", record.getRoot().comment);

        GameNode right = record.getRoot().getChildren().get(0);
        GameNode wrong = record.getRoot().getChildren().get(1);
        // The first variation, (;B[ef]), is child 0, and its move ef gives BoardPoint(5, 6).
        assertEquals(new BoardPoint(5, 6), right.getPosition());
        assertTrue(wrong.getFirstChild().getPlayer().isWhite());
        assertEquals("白棋逃掉了。", wrong.getFirstChild().comment);
        // Parsing leaves the record at the root, so the board holds only the setup stones.
        assertTrue(record.isAtRoot());
    }

    @Test
    public void aParenthesisInACommentIsText() {
        // The '(' sits inside a C[...] value, so it must stay comment text and not open a
        // variation.
        GameRecord record = (GameRecord) SgfParser.parseGame(";PTYPE[基础]SZ[9]AB[ed](;B[ef]C[吃掉了 (打吃])");
        GameNode answer = record.getRoot().getFirstChild();
        assertEquals(new BoardPoint(5, 6), answer.getPosition());
        assertEquals("吃掉了 (打吃", answer.comment);
    }

    @Test
    public void restartGoesBackToTheRoot() {
        BaseGame game = SgfParser.parseGame(";PTYPE[基础]SZ[9](;B[cc];W[dd])");
        game.forwardToEnd();
        game.restart();
        assertTrue(game.isAtRoot());
        assertTrue(game.getBoard().getStone(new BoardPoint(3, 3)).isEmpty());
    }

    @Test
    public void fiveLettersWithoutAColonAreNoRange() {
        // Five letters without a colon are not read as a range; the test expects parse to return
        // the resign point instead.
        assertTrue(BoardPoint.parse("abcde").isResign());
    }

    @Test
    public void passMovesAndLeadingBlanksAreAccepted() {
        // The text starts with CR LF before the first ';', and W[] has an empty value, which must
        // read as a pass.
        BaseGame game = SgfParser.parseGame("\r\n;PTYPE[基础]SZ[9](;B[cc];W[])");
        game.forwardToEnd();
        assertTrue(game.getCurrent().getPosition().isPass());
        // The board answers a lookup of BoardPoint.PASS with a wall stone, not empty, so callers
        // can tell the pass point from a playable one.
        assertTrue(game.getBoard().getStone(BoardPoint.PASS).isWall());
        assertTrue(game.getBoard().getStone(new BoardPoint(3, 3)).isBlack());
    }
}
