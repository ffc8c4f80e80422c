/*
 * Drives AnswerActivity under Robolectric in landscape. Each test opens a level with the intent
 * SectionFragment would send, taps board points by turning letter coordinates into pixels, and
 * presses answer-sheet buttons by their text. It then advances the main looper's clock so
 * animations and voice playback can finish. Verdicts are read from the spoken sound path, and
 * results and ratings from ProgressStore and LevelId states. The private FeedbackHelper is reached
 * by reflection. setUp resets the static players and level states so the tests do not depend on
 * their order.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.app.R;
import com.cydador.go.app.content.ui.AnswerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The problem screen as SectionFragment opens it, one test per kind of problem in the shipped data,
 * then the rules of passing a level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AnswerActivityTest {
    private AnswerActivity activity;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration and no preparation delay, so a voice has
        // finished after a second of idled time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players and level states live as long as the process; each test starts afresh, as its
        // clock and prefs do.
        SoundManager.musicPlayer = null;
        SoundManager.voicePlayer = null;
        // Reading one level's state first makes sure StateStore.instance is set before load() is
        // called on it.
        level(1, 1, 1).getState(RuntimeEnvironment.getApplication());
        LevelId.StateStore.instance.load();
    }

    private static LevelId level(int stage, int section, int subSection) {
        // Concatenating with an empty string turns the numbers into the strings fromStrings takes;
        // level(1, 1, 2) is stage 1, section 1, sub-section 2.
        return LevelId.fromStrings("" + stage, "" + section, "" + subSection);
    }

    /** Opens the level as SectionFragment does, then shows the given problem as the problem list does. */
    private void open(LevelId level, int problem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                .putExtra("Title", "第一阶").putExtra("Section", level);
        // setup() runs the activity through create, start, resume and visible, so the board has a
        // laid-out size before tap reads it.
        activity = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        // Robolectric's looping player doubles its pending events at each loop, so the background
        // music is stopped to keep long runs quick.
        SoundManager.stopMusic();
        // Later problems are reached through the same callback the problem list uses; problem 1
        // needs no jump.
        if (problem > 1) activity.onSectionIndexSelected(problem);
        idle(100);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Taps a point ("ee") on the 9路 board, whose cells are a tenth of the board's side. */
    private void tap(String point) {
        View board = activity.findViewById(R.id.boardView);
        float cell = Math.min(board.getWidth(), board.getHeight()) / 10f;
        // Letters count from 'a' = 1, so "ee" is cell 5 on both axes; on a 900-pixel board the
        // cell is 90, and the tap lands at (450, 450).
        float x = (point.charAt(0) - 'a' + 1) * cell, y = (point.charAt(1) - 'a' + 1) * cell;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point 10 ms later make one tap, and the second of
        // idling lets the board's response run.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    private ArrayList<String> sheet() {
        ArrayList<String> items = new ArrayList<>();
        ViewGroup bar = activity.findViewById(R.id.dialog);
        // With no sheet view the list comes back empty, which the tests use to check that nothing
        // is offered.
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            items.add(((Button) bar.getChildAt(i)).getText().toString());
        }
        return items;
    }

    private void click(String item) {
        ViewGroup bar = activity.findViewById(R.id.dialog);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((Button) bar.getChildAt(i)).getText().toString().equals(item)) bar.getChildAt(i).performClick();
        }
    }

    private void choose(String item) {
        click(item);
        // Five seconds covers the face animation and the 1000 ms voice that the media shadow
        // reports.
        idle(5000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Stone stone(String point) throws Exception {
        // Uses the same letter-to-number mapping as tap, but reads the board model rather than the
        // view.
        return quiz().currentProblem.session.getBoard().getStone(new BoardPoint(point.charAt(0) - 'a' + 1, point.charAt(1) - 'a' + 1));
    }

    private FeedbackHelper quiz() throws Exception {
        // quiz is private in QuestionFragment, so reflection opens it; the fragment is found by
        // its tag in the platform fragment manager, not the support one.
        Field quiz = QuestionFragment.class.getDeclaredField("quiz");
        quiz.setAccessible(true);
        return (FeedbackHelper) quiz.get(activity.getFragmentManager().findFragmentByTag("board_fragment"));
    }

    /** The last line of the question text is the verdict, spoken from ProblemResult/Right… or Wrong…. */
    private boolean saidRight() {
        String[] lines = text(R.id.question).split("\n");
        // The verdict line's voice is looked up under Mp3, and a path containing /Right means the
        // answer was judged right.
        return new SoundResolver(activity).getSoundPath("Mp3", lines[lines.length - 1]).contains("/Right");
    }

    private JudgeResult result(LevelId level, int problem) {
        return ProgressStore.load(activity).getResult(level, problem);
    }

    @Test
    public void yesNoIsAnsweredFromTheSheetAndKept() throws Exception {
        open(level(1, 1, 1), 1);
        assertEquals("白子只剩一口气，对吗？", text(R.id.question));
        assertEquals("共有 6 题，当前第 1 题。尚未通关。", text(R.id.status));
        assertEquals(Arrays.asList("是", "否"), sheet());
        // This uses click rather than choose, so the face animation can be checked while it is
        // still showing and again after five seconds, when it is gone.
        click("是");
        assertNotNull(activity.findViewById(R.id.faceAnimation));
        idle(5000);
        assertNull(activity.findViewById(R.id.faceAnimation));
        assertTrue(saidRight());
        // The completed state shows that the verdict voice played to its end within the idled
        // time.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(SoundManager.voicePlayer).getState());
        assertEquals(JudgeResult.Right, result(level(1, 1, 1), 1));
        assertEquals(Arrays.asList("重做", "下一题"), sheet());

        choose("重做");
        choose("否");
        assertFalse(saidRight());
        // A problem once answered right stays right.
        assertEquals(JudgeResult.Right, result(level(1, 1, 1), 1));
        choose("下一题");
        assertEquals("共有 6 题，当前第 2 题。尚未通关。", text(R.id.status));

        // Opened again, the level starts after the problems already right.
        activity.finish();
        // Although problem 1 is asked for, the status reads problem 2, because the level moves
        // past problems already answered right.
        open(level(1, 1, 1), 1);
        assertEquals("共有 6 题，当前第 2 题。尚未通关。", text(R.id.status));
    }

    /** The bitmap an ImageView shows; setImageBitmap(null) leaves a drawable without one. */
    private static Bitmap shown(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void problemListShowsTheMarksAndJumpsToTheTappedProblem() throws Exception {
        open(level(1, 1, 1), 1);
        choose("否");
        // The list button opens SectionSelectDialog, and the 100 ms idle lets the fragment
        // transaction commit.
        activity.findViewById(R.id.questionsList).performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SectionSelectDialog");
        // The first child of thumbnail_list holds the problem cells, six for this six-problem
        // level.
        ViewGroup grid = (ViewGroup) ((ViewGroup) dialog.getView().findViewById(R.id.thumbnail_list)).getChildAt(0);
        assertEquals(6, grid.getChildCount());
        // Problem 1 has just been answered, so its cell shows a mark bitmap; problem 2 has never
        // been answered and shows none.
        assertNotNull(shown(grid.getChildAt(0), R.id.mark));
        assertNull(shown(grid.getChildAt(1), R.id.mark));
        // Thumbnails are drawn off the main thread and set from it.
        for (int i = 0; i < 500 && shown(grid.getChildAt(2), R.id.thumbnail) == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertNotNull(shown(grid.getChildAt(2), R.id.thumbnail));
        // Cell index 2 is problem 3, the same shift from 0-based to 1-based that the dialog
        // applies.
        grid.getChildAt(2).performClick();
        idle(100);
        // getDialog() returns null once the dialog has been dismissed.
        assertNull(dialog.getDialog());
        assertTrue(text(R.id.question).startsWith("黑棋下在哪里能吃掉白子？"));
        assertEquals("共有 6 题，当前第 3 题。尚未通关。", text(R.id.status));
    }

    @Test
    public void markingPointsTakesEveryLibertyAndNothingElse() throws Exception {
        open(level(1, 1, 1), 2);
        // Only three of the liberties are marked, so no verdict comes and the sheet stays empty.
        for (String point : new String[]{"ed", "de", "fe"}) tap(point);
        assertTrue(sheet().isEmpty());
        // The fourth liberty completes the answer and brings the verdict.
        tap("ef");
        idle(5000);
        assertTrue(saidRight());
        // A problem in the middle of the level offers previous, redo and next.
        assertEquals(Arrays.asList("上一题", "重做", "下一题"), sheet());

        choose("重做");
        // dd is not a liberty, so one wrong mark fails the attempt, while the earlier right result
        // is kept.
        tap("dd");
        idle(5000);
        assertFalse(saidRight());
        assertEquals(JudgeResult.Right, result(level(1, 1, 1), 2));
        choose("上一题");
        assertEquals("共有 6 题，当前第 1 题。尚未通关。", text(R.id.status));
    }

    @Test
    public void choiceOffersTheOptionsAndTakesALowerCaseAnswer() throws Exception {
        open(level(1, 1, 2), 1);
        assertTrue(text(R.id.question).endsWith("\nA. 两口气\nB. 三口气\nC. 四口气"));
        assertEquals(Arrays.asList("A", "B", "C"), sheet());
        choose("B");
        assertTrue(saidRight());
        choose("重做");
        choose("C");
        assertFalse(saidRight());
    }

    @Test
    public void markingTheStonesInAtariThenCapturing() throws Exception {
        open(level(1, 1, 1), 4);
        // After the first two marks the question moves on to the capturing step, and playing de
        // then empties dd.
        tap("dd");
        tap("ed");
        assertTrue(text(R.id.question).endsWith("做得好！请继续标出吃掉白棋的位置。"));
        tap("de");
        idle(5000);
        assertTrue(saidRight());
        assertTrue(stone("de").isBlack());
        assertTrue(stone("dd").isEmpty());

        choose("重做");
        tap("dd");
        tap("ed");
        // Marking ef where the capture should be played is judged wrong.
        tap("ef");
        idle(5000);
        assertFalse(saidRight());
    }

    @Test
    public void moveAnswerGetsTheComputersReply() throws Exception {
        open(level(1, 1, 1), 5);
        // After black plays ca the computer answers at aa, as the white stone there and the reply
        // text show.
        tap("ca");
        assertTrue(stone("aa").isWhite());
        assertTrue(text(R.id.question).endsWith("白棋长出一子，还是只有一口气。"));
        tap("ab");
        idle(5000);
        assertTrue(saidRight());
        assertTrue(stone("ba").isEmpty());

        choose("重做");
        // Playing aa first makes the computer take ca instead, and the verdict is wrong.
        tap("aa");
        assertTrue(stone("ca").isWhite());
        idle(5000);
        assertFalse(saidRight());
    }

    @Test
    public void moveOrderIsPlayedInTurn() throws Exception {
        open(level(1, 1, 1), 6);
        tap("ac");
        tap("ae");
        tap("af");
        idle(5000);
        assertTrue(saidRight());
        // The last problem offers no next.
        assertEquals(Arrays.asList("上一题", "重做"), sheet());

        choose("重做");
        // Starting at ae, the second move of the sequence, is judged wrong.
        tap("ae");
        idle(5000);
        assertFalse(saidRight());
    }

    @Test
    public void passingAOneProblemLevelOpensTheNextAndSetsResultOk() throws Exception {
        LevelId level = level(2, 1, 1);
        open(level, 1);
        tap("ff");
        idle(5000);
        assertTrue(saidRight());
        // One problem: only redo is offered, no next that leads nowhere.
        assertEquals(Arrays.asList("重做"), sheet());
        // A one-problem level answered right gets the top rating, opens the next level and returns
        // RESULT_OK to its caller.
        assertEquals(BoardState.PassHigh, level.getState(activity));
        assertEquals(BoardState.Open, level(2, 1, 2).getState(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("共有 1 题，当前第 1 题。已三星通关。", text(R.id.status));
    }

    @Test
    public void ratingAndUnlockFollowTheShareOfRightAnswers() throws Exception {
        LevelId level = level(1, 1, 4);
        open(level, 1);
        // Built directly for level 1-1-1, this helper rates that six-problem level from whatever
        // results are stored.
        FeedbackHelper six = new FeedbackHelper(activity, level(1, 1, 1), null);
        ProgressStore progress = ProgressStore.load(activity);
        BoardState[] ratings = {BoardState.Open, BoardState.Open, BoardState.Open, BoardState.PassLow,
                BoardState.PassMiddle, BoardState.PassHigh};
        // With 1 to 3 right the level stays Open and the next level Forbid; 4 gives PassLow, 5
        // PassMiddle and 6 PassHigh, and from 4 on the next level is Open.
        for (int right = 1; right <= 6; right++) {
            progress.setResult(activity, level(1, 1, 1), right, JudgeResult.Right);
            // Four of six (0.6, rounded up) pass; each better rating is stored once.
            assertEquals(right >= 4, six.updateRating());
            assertEquals(ratings[right - 1], level(1, 1, 1).getState(activity));
            assertEquals(right >= 4 ? BoardState.Open : BoardState.Forbid, level(1, 1, 2).getState(activity));
        }
        // A further call with no new result reports no change.
        assertFalse(six.updateRating());

        // The last level of a section opens the next section; the stage's last level opens nothing.
        progress.setResult(activity, level, 1, JudgeResult.Right);
        progress.setResult(activity, level, 2, JudgeResult.Right);
        assertTrue(quiz().updateRating());
        // Section 2 shows locked until the course is bought; the opened state is kept.
        assertEquals(BoardState.Lock, level(1, 2, 1).getState(activity));
        assertEquals("Open", new UserStore.UserPrefs(activity).getGameStatusPrefs("").getString("1-2-1", null));
        assertNull(level(1, 2, 4).next());
        assertTrue(LevelId.isValid(6));
        assertFalse(LevelId.isValid(7));
    }
}
