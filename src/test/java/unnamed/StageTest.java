/*
 * Tests the series screen, the stage list and a stage's grid of levels through Robolectric, down
 * to an answer screen and back. Progress is put in place with LevelId.setState and the stage-lock
 * prefs from UserStore.UserPrefs. Both lists are reached through the AbsListView that the screen's
 * RecyclerView holds as its first child. setUp clears the static SoundManager players and reloads
 * the shared LevelId.StateStore, so no test sees another's progress. The last test chains the
 * screens: it builds each activity from the intent the previous one started and hands results back
 * with receiveResult in the order a device uses.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.app.R;
import com.cydador.go.app.content.ui.AnswerActivity;
import com.cydador.go.app.content.ui.CooperationActivity;
import com.cydador.go.app.content.ui.SectionActivity;
import com.cydador.go.app.content.ui.StageActivity;
import com.cydador.go.app.content.view.RecyclingImageView;
import com.cydador.go.app.network.ContactWithService;
import com.cydador.go.app.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The series screen, the stage list and a stage's grid of levels. */
@RunWith(RobolectricTestRunner.class)
public class StageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is the course of the first stage, as the purchase intent in
     * eachKindOfCellAnswersItsTap shows.
     */
    private final String[] courses = app.getResources().getStringArray(R.array.stage_series);

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The players are static and would otherwise carry over from an earlier test's screens.
        SoundManager.musicPlayer = null;
        SoundManager.voicePlayer = null;
        // The level states live in one store for the whole run; start each test from the prefs.
        LevelId.fromStrings("1", "1", "1").getState(app);
        LevelId.StateStore.instance.load();
    }

    /** The list widget that the screen's RecyclerView shows, laid out. */
    private static AbsListView list(Activity activity) {
        // The RecyclerView is expected to hold the list as its only laid-out child, at index 0.
        return (AbsListView) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
    }

    private static View item(Activity activity, int position) {
        AbsListView list = list(activity);
        // Building the row with a null convertView gives a fresh view for any position, even one
        // not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The number shown on a cell of a stage's grid. */
    private static TextView label(Activity activity, int position) {
        // getChildAt counts only the rows that are laid out, so position matches the adapter
        // position only while the first row is on screen.
        return (TextView) list(activity).getChildAt(position).findViewById(R.id.subsection);
    }

    private static SectionActivity openStage(int stage) {
        return Robolectric.buildActivity(SectionActivity.class,
                new Intent().putExtra("Stage", stage)).setup().get();
    }

    @Test
    public void theSeriesScreenOpensTheStageList() {
        CooperationActivity series = Robolectric.setupActivity(CooperationActivity.class);
        list(series).getChildAt(0).performClick();

        Intent next = shadowOf(series).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("丹朱系列", next.getStringExtra("Title"));
    }

    @Test
    public void theStageListShowsSixStagesLabelledFromPurchasesAndProgress() {
        // The first course is bought and level 1/1/1 is passed, so stage 1 can show its progress.
        new UserStore.UserPrefs(app).getStageLockPrefs("").edit().putBoolean(courses[0], true).commit();
        LevelId.fromStrings("1", "1", "1").setState(app, BoardState.PassLow);
        StageActivity stages = Robolectric.buildActivity(StageActivity.class,
                new Intent().putExtra("Title", "丹朱系列")).setup().get();

        assertEquals(6, list(stages).getCount());
        // Stage 1 has one level passed of its eight.
        assertEquals("1/8", ((TextView) item(stages, 0).findViewById(R.id.trial)).getText().toString());
        // Stage 2's course is not bought, so its row shows the trial label instead of a count.
        assertEquals("试用", ((TextView) item(stages, 1).findViewById(R.id.trial)).getText().toString());

        // A course unlocked while the list shows relabels its stage.
        new UserStore.UserPrefs(app).getStageLockPrefs("").edit().putBoolean(courses[1], true).commit();
        // The prefs change is handled on the main looper; idling lets the row be relabelled.
        ShadowLooper.idleMainLooper();
        // Once bought, stage 2 shows a count instead, here 0 passed of 4.
        assertEquals("0/4", ((TextView) list(stages).getChildAt(1).findViewById(R.id.trial)).getText().toString());

        list(stages).getChildAt(1).findViewById(R.id.stage_icon).performClick();
        ShadowActivity.IntentForResult next = shadowOf(stages).getNextStartedActivityForResult();
        assertEquals(SectionActivity.class.getName(), next.intent.getComponent().getClassName());
        // The stage number is both the Stage extra and the request code.
        assertEquals(2, next.intent.getIntExtra("Stage", 0));
        assertEquals(2, next.requestCode);
    }

    @Test
    public void aStagesGridShowsItsLevelsFromProgress() {
        SectionActivity section = openStage(1);

        // With nothing bought or passed, the first stage shows eight cells: the first open, the
        // next three not yet reachable and the last four locked.
        assertEquals(8, list(section).getCount());
        BoardState[] expected = {BoardState.Open, BoardState.Forbid, BoardState.Forbid, BoardState.Forbid,
                BoardState.Lock, BoardState.Lock, BoardState.Lock, BoardState.Lock};
        RecyclerView.Adapter grid = ((RecyclerView) section.findViewById(R.id.recycler_view)).getAdapter();
        for (int i = 0; i < expected.length; i++) {
            // Each cell's view type is the ordinal of its BoardState.
            assertEquals(expected[i].ordinal(), grid.getItemViewType(i));
        }
        assertEquals("1", ((TextView) list(section).getChildAt(0).findViewById(R.id.subsection)).getText().toString());
        // Locked cells hide their number.
        assertEquals(View.GONE, list(section).getChildAt(4).findViewById(R.id.subsection).getVisibility());
        assertEquals("第一阶 启蒙篇：认识棋盘、棋子和气",
                ((TextView) section.findViewById(R.id.section_text)).getText().toString());
    }

    @Test
    public void eachKindOfCellAnswersItsTap() {
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SectionActivity section = openStage(1);

        // A cell whose previous level is not passed only toasts.
        list(section).getChildAt(1).findViewById(R.id.subsection_img).performClick();
        assertEquals(app.getString(R.string.last_section_not_passed), ShadowToast.getTextOfLatestToast());

        // A locked cell shows a bar with a hint and an unlock action.
        list(section).getChildAt(4).findViewById(R.id.subsection_img).performClick();
        TextView hint = (TextView) section.findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.not_bought_hint), hint.getText().toString());
        // The action button is the second child of the bar that holds the hint text.
        Button unlock = (Button) ((ViewGroup) hint.getParent()).getChildAt(1);
        assertEquals("点我解锁", unlock.getText().toString());
        // Unlock must both start the login service request and open the purchase screen for the
        // first course.
        unlock.performClick();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(ContactWithService.class.getName(), request.getComponent().getClassName());
        assertEquals("q用户登录IA", request.getStringExtra("Cmd"));
        Intent purchase = shadowOf(section).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(courses[0], purchase.getStringExtra("Course"));

        // The open cell starts the answer screen for a result, with request code 1 and the level
        // passed as a parcelable.
        list(section).getChildAt(0).findViewById(R.id.subsection_img).performClick();
        ShadowActivity.IntentForResult answer = shadowOf(section).getNextStartedActivityForResult();
        assertEquals(AnswerActivity.class.getName(), answer.intent.getComponent().getClassName());
        // The comparison relies on LevelId equality, since the extra is a parceled copy.
        assertEquals(LevelId.fromStrings("1", "1", "1"), answer.intent.getParcelableExtra("Section"));
        assertEquals(1, answer.requestCode);
        assertEquals("第一阶", answer.intent.getStringExtra("Title"));
    }

    @Test
    public void passingALevelUpdatesTheGridAndTheStageListPlaysItsIcon() {
        ActivityController<StageActivity> stages = Robolectric.buildActivity(StageActivity.class,
                new Intent().putExtra("Title", "丹朱系列")).setup();
        // Row 1 is stage 2; its intent is kept to build the grid and later to hand the result
        // back.
        list(stages.get()).getChildAt(1).findViewById(R.id.stage_icon).performClick();
        ShadowActivity.IntentForResult toSection = shadowOf(stages.get()).getNextStartedActivityForResult();
        // Pausing and stopping the list mirrors a device, where the list is covered by the grid.
        stages.pause().stop();
        ActivityController<SectionActivity> section = Robolectric.buildActivity(SectionActivity.class,
                toSection.intent).setup();
        // The fourth level is not yet open, so its number is gray.
        assertEquals(Color.GRAY, label(section.get(), 3).getCurrentTextColor());
        // The first three levels are passed, as the answer screen keeps them; the fourth opens.
        for (String level : new String[] {"1", "2", "3"}) {
            LevelId.fromStrings("2", "1", level).setState(app, BoardState.PassHigh);
        }
        LevelId.fromStrings("2", "1", "4").setState(app, BoardState.Open);
        // The state changes reach the open grid through the main looper, after which the fourth
        // number turns white.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.WHITE, label(section.get(), 3).getCurrentTextColor());
        list(section.get()).getChildAt(3).findViewById(R.id.subsection_img).performClick();
        ShadowActivity.IntentForResult toAnswer = shadowOf(section.get()).getNextStartedActivityForResult();
        section.pause().stop();

        // The level's one problem is a choice whose answer is A.
        ActivityController<AnswerActivity> answer = Robolectric.buildActivity(AnswerActivity.class,
                toAnswer.intent).setup();
        // A short idle lets the answer screen show its choices before the tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((ViewGroup) answer.get().findViewById(R.id.dialog)).getChildAt(0).performClick();
        // The long idle runs the delayed steps that follow an answer, so quitting afterwards
        // returns RESULT_OK.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        answer.get().findViewById(R.id.quit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(answer.get()).getResultCode());
        answer.pause();

        // On a device the result is delivered after restart and before resume, so the steps run in
        // that order here.
        section.restart();
        shadowOf(section.get()).receiveResult(toAnswer.intent, Activity.RESULT_OK, null);
        section.resume();
        ShadowLooper.idleMainLooper();
        ImageView cell = (ImageView) list(section.get()).getChildAt(3).findViewById(R.id.subsection_img);
        // A pass marked PassHigh by the answer screen must draw the cell with the pass3Drawable
        // bitmap.
        assertEquals(section.get().pass3Drawable.getBitmap(), ((BitmapDrawable) cell.getDrawable()).getBitmap());
        assertEquals(Color.WHITE, label(section.get(), 3).getCurrentTextColor());
        section.get().findViewById(R.id.back).performClick();
        // Going back reports RESULT_OK to the stage list.
        assertEquals(Activity.RESULT_OK, shadowOf(section.get()).getResultCode());

        stages.restart();
        ViewGroup root = (ViewGroup) stages.get().findViewById(R.id.root);
        // Children are counted before the result so the new child can be found at the next index.
        int before = root.getChildCount();
        shadowOf(stages.get()).receiveResult(toSection.intent, Activity.RESULT_OK, null);
        // A RecyclingImageView appended to the root is the stage icon played after a level is
        // passed.
        assertTrue(root.getChildAt(before) instanceof RecyclingImageView);
    }
}
