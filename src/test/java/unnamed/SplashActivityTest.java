/*
 * Drives SplashActivity through Robolectric as a user would, with taps, popup entries and dialog
 * fragments, against a StandInServer on NetworkConstants.SERVER_PORT that is started before and
 * closed after each test. Users and preferences are put in place before start() builds the
 * activity, and results are read back from UserStore, SharedPreferences, toasts and the intents
 * the application was asked to start. fragment(tag) idles the main looper before its lookup, so
 * transactions posted by a tap have run. Outcomes that arrive later, such as server answers, are
 * waited on with ServiceRunner.run(condition, 10000).
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydador.go.app.R;
import com.cydador.go.app.content.ui.SplashActivity;
import com.cydador.go.app.content.ui.StageActivity;
import com.cydador.go.app.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's jobs, as a user runs them, with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit makes a new instance for each test method, so this field and the ServiceRunner below
     * are fresh in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceRunner services = new ServiceRunner(app);
    private StandInServer server;
    private SplashActivity activity;

    @Before
    public void startServer() throws Exception {
        // Robolectric gives no ANDROID_ID until one is set; fixing it gives every test the same
        // device identity.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Every media source the app opens reports a 600000 ms duration and no preparation delay,
        // so players made by the screen can be prepared in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The server listens on the port the app's network code uses, so it must run before
        // start() triggers any request.
        server = new StandInServer(NetworkConstants.SERVER_PORT);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Closing the server frees the fixed port for the next test's server.
        server.close();
    }

    @Test
    public void theScreenShowsItsArtAndTheCurrentUser() {
        // The test expects the last saved user to become current, so the second one's name is the
        // one shown.
        saveUser("100001", "李四");
        saveUser("100002", "张三");
        start();

        assertEquals("张三", text(R.id.user));
        assertNotNull(activity.findViewById(R.id.root).getBackground());
        assertNotNull(((ImageView) activity.findViewById(R.id.notice)).getDrawable());
    }

    @Test
    public void pickingAUserMakesItCurrent() {
        saveUser("100001", "张三");
        saveUser("100002", "李四");
        start();
        // The second saved user is current at start, so picking the first one must switch the
        // current user.
        pick("张三");

        assertEquals("张三", text(R.id.user));
        assertEquals("张三", new UserStore(app).getCurrentUser().realName);
    }

    @Test
    public void addingAUserChecksEachFieldThenRegistersAndListsIt() throws Exception {
        start();
        pick("新增用户");
        // The form asks the server for the club of the device's region as it opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The form opens with a progress dialog while it asks for the region's club; the wait
        // below ends when that dialog is dismissed.
        assertTrue(progress instanceof ProgressDialog);
        services.run(() -> !progress.isShowing(), 10000);

        View form = fragment("UserDialog").getView();
        // Each confirm taps the button with one field still wrong and expects that field's toast;
        // the order is agreement, name, email format, password and then gender.
        confirm(form, "需接受用户信息使用协议");
        ((CheckBox) form.findViewById(R.id.agree)).setChecked(true);
        confirm(form, "请输入名字");
        ((EditText) form.findViewById(R.id.name)).setText("王五");
        ((EditText) form.findViewById(R.id.email)).setText("wangwu");
        // An address without '@' must fail the format check, even though the field is filled.
        confirm(form, "邮箱格式不正确");
        ((EditText) form.findViewById(R.id.email)).setText("wangwu@example.com");
        confirm(form, "请输入密码");
        ((EditText) form.findViewById(R.id.pwd)).setText("secret");
        confirm(form, "请选择性别");
        form.findViewById(R.id.man).performClick();
        // With every field valid, confirm registers the user; the test waits until the form's
        // fragment is gone.
        form.findViewById(R.id.confirm).performClick();
        services.run(() -> fragment("UserDialog") == null, 10000);

        UserInfo user = new UserStore(app).getCurrentUser();
        assertEquals("王五", user.realName);
        // This instituteId is expected from the server's answer to the club request made as the
        // form opened.
        assertEquals("571", user.instituteId);
        assertEquals("王五", text(R.id.user));
        activity.findViewById(R.id.user).performClick();
        // The newly registered user must be the first entry of the user popup.
        assertEquals("王五", popupList().getAdapter().getItem(0));
    }

    @Test
    public void managingUsersOpensOneForEditingAndDeletesOneBySwiping() {
        saveUser("100001", "张三");
        saveUser("100002", "李四");
        start();
        pick("管理...");
        // Rows 0 and 1 are the two saved users and row 2 is the new-user row.
        ListView list = (ListView) fragment("UserManagerDialog").getView().findViewById(R.id.user_list);

        // The new-user row has no menu, and a sideways swipe is not a tap on it.
        swipe(list, 2);
        assertNull(fragment("UserDialog"));

        // A tap on row 0 must open the form filled from that user's stored fields.
        list.performItemClick(null, 0, 0);
        View form = fragment("UserDialog").getView();
        assertEquals("张三", ((EditText) form.findViewById(R.id.name)).getText().toString());
        assertEquals("100001@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
        // Confirming without changes saves the user back; idle lets the dialog close before the
        // next swipe.
        form.findViewById(R.id.confirm).performClick();
        idle();

        // Swiping row 1 brings out its menu; the view below, the first child of the row's second
        // child, is expected to be the delete action.
        swipe(list, 1);
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        idle();

        assertNull(new UserStore(app).findUser("100002"));
        // Two rows remain: the one user left and the new-user row.
        assertEquals(2, list.getCount());
        // The deleted user was current, so no name is shown afterwards.
        assertEquals("", text(R.id.user));
    }

    @Test
    public void theAgreementShows() {
        start();
        pick("新增用户");
        fragment("UserDialog").getView().findViewById(R.id.privacy).performClick();
        idle();

        // The agreement is shown as an AlertDialog inside a fragment tagged "Text", and the
        // message must be the whole agreement string.
        AlertDialog agreement = (AlertDialog) fragment("Text").getDialog();
        assertTrue(agreement.isShowing());
        assertEquals(app.getString(R.string.agreement), shadowOf(agreement).getMessage());
    }

    /**
     * The landscape 640x360dp screen gives the settings dialog room for its asserted minimum
     * width.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void settingsChangeTheMusicVolumeAtOnceAndKeepTheOthers() {
        // commit() writes synchronously, so the values are in place before the activity reads
        // them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt(app.getString(R.string.sound_vol), 30).putInt(app.getString(R.string.voice_vol), 70)
                .putBoolean(app.getString(R.string.play_animation), false).commit();
        start();
        activity.findViewById(R.id.setup).performClick();
        idle();
        View settings = fragment("SettingDialog").getView();
        // The dialog must be at least 360dp wide; dp() turns that into pixels at the current
        // density.
        assertTrue(settings.getWidth() >= dp(360));

        // With no music setting yet, the music plays at full volume.
        assertEquals(1f, shadowOf(SoundManager.musicPlayer).getLeftVolume(), 1e-6);
        SeekBar music = (SeekBar) settings.findViewById(R.id.music);
        // Calling the listener directly with fromUser true stands for a drag to 90, without any
        // touch events.
        shadowOf(music).getOnSeekBarChangeListener().onProgressChanged(music, 90, true);

        // 90 of 100 is 1 - ln(10)/ln(100) = 0.5 on the player.
        assertEquals(0.5f, shadowOf(SoundManager.musicPlayer).getLeftVolume(), 1e-6);
        // The top of the bar must give full volume again.
        shadowOf(music).getOnSeekBarChangeListener().onProgressChanged(music, 100, true);
        assertEquals(1f, shadowOf(SoundManager.musicPlayer).getLeftVolume(), 1e-6);
        // Only the music changed; the preset sound and voice levels and the animation switch must
        // show as before, and the stored sound level must be untouched.
        assertEquals(30, ((SeekBar) settings.findViewById(R.id.sound)).getProgress());
        assertEquals(70, ((SeekBar) settings.findViewById(R.id.voice)).getProgress());
        assertFalse(((CheckBox) settings.findViewById(R.id.animation)).isChecked());
        assertEquals(30, prefs.getInt(app.getString(R.string.sound_vol), 0));
    }

    /**
     * Robolectric's own TabHost shadow keeps tabs apart from the views and looks for the tabs only
     * in an activity's window; with this one TabHost runs its own code in a dialog, as on a device.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    /**
     * With no methods, this shadow replaces Robolectric's TabSpec shadow, so the real TabSpec code
     * runs together with DeviceTabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land", shadows = {DeviceTabHost.class, DeviceTabSpec.class})
    public void theNoticeShowsItsTabsAndTheVersion() {
        start();
        activity.findViewById(R.id.notice).performClick();
        idle();
        View notice = fragment("NoticeDialog").getView();
        TabHost tabs = (TabHost) notice.findViewById(R.id.tabHost);

        // The notice has three tabs, and each title below must be at least as wide as its text
        // measured with its own paint, so that no title is cut.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertTrue(notice.getWidth() >= dp(480));
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            assertTrue(title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
        }
        // The third tab holds the version text, which is only shown once that tab is current.
        tabs.setCurrentTab(2);
        idle();
        TextView about = (TextView) notice.findViewById(R.id.about);
        assertTrue(about.isShown());
        // The about string is formatted with the version name "1.0.1".
        assertEquals(app.getString(R.string.about, "1.0.1"), about.getText().toString());
        // Each line of the text is whole: 围棋, then 版本：1.0.1.
        assertEquals(2, about.getLineCount());
    }

    @Test
    public void anUncaughtExceptionReachesTheLogThroughTheCrashReporter() throws Exception {
        start();
        RuntimeException crash = new IllegalStateException("crash");
        // An exception thrown on a plain thread goes to the default uncaught-exception handler,
        // and the test expects the one installed by the screen to have logged it.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();

        // The log entry must carry the very same exception object, compared with ==, not merely an
        // equal one.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.throwable == crash));
    }

    @Test
    public void aNewerVersionIsDownloadedOnWifiAndHandedToTheInstaller() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, which takes the update path that downloads at
        // once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start();
        // The Update dialog appears only after the server's version answer arrives, hence the
        // wait.
        services.run(() -> fragment("Update") != null, 10000);
        ((AlertDialog) fragment("Update").getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The install intent is started once the download finishes; peek leaves it in place for
        // the reads below.
        services.run(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must hold exactly the bytes the server sends for version 2.
        assertArrayEquals("stand-in package of version 2".getBytes(),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aResumedDownloadAnsweredInFullKeepsOnlyTheFullFile() throws Exception {
        // This body is 20 bytes long; the files below claim 6 of them were already downloaded.
        byte[] whole = "a package sent whole".getBytes();
        // A server that ignores the range asked for.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, whole.length);
            exchange.getResponseBody().write(whole);
            exchange.close();
        });
        http.start();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Files.write(new File(dir, "go.apk").toPath(), "a pack".getBytes());
        // The .inf file records 6 bytes done of 20, so the task resumes by asking for the rest
        // with a range.
        Files.write(new File(dir, "go.apk.inf").toPath(), ("alreadyDownload=6\nfileSize=" + whole.length).getBytes());
        start();
        // The task is run directly with the URL and the download folder, so no update dialog is
        // involved.
        new UpdateDownloadTask(activity, false).execute("http://127.0.0.1:" + http.getAddress().getPort() + "/go.apk", dir.getPath());
        services.run(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        // stop(0) shuts the server down without waiting for open exchanges.
        http.stop(0);

        // The answer was a full 200 with all 20 bytes, so the file must be those 20 bytes, not the
        // 6 kept bytes followed by the full body, 26 in all.
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "go.apk").toPath()));
    }

    @Test
    public void offWifiTheUpdateWarnsAboutDataInstead() throws Exception {
        // No active network is set here, so the connection is not Wi-Fi.
        start();
        services.run(() -> fragment("Update") != null, 10000);
        ((AlertDialog) fragment("Update").getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        // Off Wi-Fi, the positive button must open the warning dialog and start no download or
        // install.
        assertTrue(fragment("UpdateWarning") instanceof UpdateWarningDialog);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void anUnreachableServerGivesTheUpdateFailedToast() throws Exception {
        // With the server closed before start, the version check fails and the failure toast is
        // expected.
        server.close();
        start();
        services.run(() -> ShadowToast.getLatestToast() != null, 10000);

        assertEquals(app.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startLogsInByDeviceIdAndOpensTheStageList() throws Exception {
        // Entry 1 of the series array is the course the server will report as bought for this
        // device.
        String course = app.getResources().getStringArray(R.array.stage_series)[1];
        // The course is keyed by this device's DeviceId, so the login by device id finds it.
        server.addCourse(new DeviceId(app).getId().toString(), course);
        start();
        activity.findViewById(R.id.start).performClick();

        // The stage list opens at once on the tap, before any server answer.
        Intent stages = shadowOf(app).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stages.getComponent().getClassName());
        assertEquals("丹朱系列", stages.getStringExtra("Title"));
        SharedPreferences unlocked = new UserStore.UserPrefs(app).getStageLockPrefs("");
        // The unlock is stored only after the login answer comes back, so the prefs are polled
        // until the course appears.
        services.run(() -> unlocked.getBoolean(course, false), 10000);
        assertTrue(unlocked.getBoolean(course, false));
    }

    @Test
    public void buyOpensThePurchaseScreen() {
        start();
        activity.findViewById(R.id.buy).performClick();

        // The buy button opens the purchase activity.
        assertEquals(WXPayEntryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void start() {
        // setup() runs the activity through create, start, resume and becoming visible, as on a
        // device.
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void saveUser(String id, String name) {
        new UserStore(app).saveUser(new UserInfo(id, "", name, id + "@example.com", "男", "浙江", "杭州", "", "571"));
    }

    /** Taps the user name and the popup's entry with this text. */
    private void pick(String entry) {
        activity.findViewById(R.id.user).performClick();
        // The popup is the one opened by the tap above.
        ListView list = popupList();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                // There is no break, so every entry with this text is tapped; the tests expect one
                // match.
                list.performItemClick(null, i, i);
            }
        }
        // Idle runs the work the tap posted, such as showing a dialog fragment.
        idle();
    }

    private ListView popupList() {
        return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    private void confirm(View form, String toast) {
        form.findViewById(R.id.confirm).performClick();
        // Only the latest toast is read, so each step expects a toast of its own.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private DialogFragment fragment(String tag) {
        // Without idling, fragment transactions posted by a tap would not have run and the lookup
        // would return null.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int dp(int dp) {
        // At a density of 2, for example, 360dp gives 720 pixels.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swipes the row from the list's right edge to its left. */
    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch stays at the row's vertical middle so all three events hit the same row.
        int y = row.getTop() + row.getHeight() / 2;
        // Down near the right edge, a move to the middle and up near the left edge make a swipe
        // from right to left.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        // A tap is performed once the row's pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
