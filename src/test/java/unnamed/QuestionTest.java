/*
 * Runs each problem kind through Question.create on a parsed SGF game, with a Screen that records
 * the messages, options and result the question reports. start() attaches the Screen before
 * solve(), so messages sent as a problem opens are caught. Tap coordinates are 1-based: SGF ee is
 * BoardPoint(5, 5), ef is (5, 6).
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class QuestionTest {
    /** Records what a question tells the screen. */
    static class Screen implements QuestionCallback {
        ArrayList<String> messages = new ArrayList<>();
        ArrayList<String> options;
        /**
         * A Boolean, so null tells that no result has been reported yet.
         */
        Boolean result;

        public void onStep() {}
        public void onMarkPlaced(BoardPoint location, PointF offset) {}
        public void onYesNoQuestion(String question) { messages.add(question); }
        public void onMessageWithNext(String message, Question next, Callback callback) { messages.add(message); }
        public void onOptions(ArrayList<String> options) { this.options = options; }
        public void onResult(boolean answer) { result = answer; }
        public void onContinue() {}
    }

    private static Question start(String text, Screen screen) {
        // Question.create picks the question kind from the game's problem properties.
        Question question = Question.create((GameRecord) SgfParser.parseGame(text));
        question.callback = screen;
        ((Solvable) question).solve();
        return question;
    }

    @Test
    public void moveProblemJudgesTaps() {
        Screen screen = new Screen();
        Question question = start(SgfParserTest.MOVE_PROBLEM, screen);
        ((PointListener) question).onPointClicked(new BoardPoint(5, 6));
        assertEquals(Boolean.TRUE, screen.result);
        assertTrue(question.session.getBoard().getStone(new BoardPoint(5, 5)).isEmpty());

        screen = new Screen();
        question = start(SgfParserTest.MOVE_PROBLEM, screen);
        ((PointListener) question).onPointClicked(new BoardPoint(3, 3));
        assertEquals(Boolean.FALSE, screen.result);
        // A wrong tap is judged false and the point gets a FORBID mark on the current node.
        assertTrue(question.session.getCurrent().marks.containsMark("FORBID", new BoardPoint(3, 3)));
    }

    @Test
    public void yesNoAndChoiceProblemsAskTheirQuestion() {
        Screen screen = new Screen();
        Question judge = start(";PTYPE[基础]SZ[9]PSOLUTION[判断题]PRESULT[Y]C[白子只剩一口气，对吗？]AB[ed][de][fe]AW[ee]", screen);
        // PSOLUTION names the kind here; PRESULT Y is kept as the game's result.
        assertTrue(judge instanceof JudgeQuestion);
        assertTrue(screen.messages.contains("白子只剩一口气，对吗？"));
        assertEquals("Y", judge.session.getGameInfo().result);

        // No PSOLUTION: the kind is told from PRESULT, past the TR mark.
        screen = new Screen();
        // The comment is split at CRLF: the first line becomes the question message, the rest
        // become the options.
        Question choice = start(";PTYPE[基础]SZ[9]PRESULT[A]C[黑棋下在哪里能吃掉白子？\r\nA. 1位\r\nB. 2位]"
                + "AB[ed][de][fe]AW[ee]LB[ef:1][dd:2]TR[ee]", screen);
        assertTrue(choice instanceof ChoiceQuestion);
        assertEquals(Arrays.asList("黑棋下在哪里能吃掉白子？"), screen.messages);
        assertEquals(Arrays.asList("A. 1位", "B. 2位"), screen.options);
        assertEquals("A", choice.session.getGameInfo().result);
    }

    @Test
    public void escapeProblemWithNoStoneInAtariEndsWithAMessage() {
        Screen screen = new Screen();
        Question question = start(";PTYPE[基础]SZ[9]PSOLUTION[标记被打吃棋子和逃跑位置]C[标出被打吃的黑子和逃跑的位置。]"
                + "AB[ed]AW[ee](;C[答案])", screen);
        // The screen takes no more taps once the problem is finished.
        assertEquals(GameState.Finished, question.session.state);
        // Only the opening message reached the screen; the lone white stone keeps three liberties,
        // so no stone is in atari.
        assertEquals(1, screen.messages.size());
    }

    @Test
    public void breathPointProblemMarksTheAtariStoneThenCaptures() {
        Screen screen = new Screen();
        Question question = start(";PTYPE[基础]SZ[9]PSOLUTION[标记被打吃子和吃子]C[标出被打吃的白子，再吃掉它。]"
                + "AB[ed][de][fe]AW[ee](;C[答案])", screen);
        PointListener taps = (PointListener) question;
        // The first tap marks the white stone at (5,5), which has one liberty; the second plays
        // black at that liberty, (5,6), and captures.
        taps.onPointClicked(new BoardPoint(5, 5));
        taps.onPointClicked(new BoardPoint(5, 6));
        assertEquals(Boolean.TRUE, screen.result);
        assertTrue(question.session.getBoard().getStone(new BoardPoint(5, 6)).isBlack());
        assertTrue(question.session.getBoard().getStone(new BoardPoint(5, 5)).isEmpty());
    }
}
