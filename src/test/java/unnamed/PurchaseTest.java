/*
 * Exercises the purchase screen WXPayEntryActivity, PayActivity and the stage unlock against a
 * StandInServer started before each test, with ANDROID_ID set. Services the screens start are only
 * recorded until ServiceRunner runs them, so tests either peek at the recorded intent or run
 * services and idle the main looper until a toast, dialog message or pref change appears.
 * PayTask.setPaid decides whether payment reports success and is reset after each test. Course
 * names come from the stage_series array; a bought course is a true flag in the lock prefs for the
 * empty user name.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayActivity;
import com.cydador.go.app.R;
import com.cydador.go.app.content.controller.PayReceiver;
import com.cydador.go.app.content.ui.StageActivity;
import com.cydador.go.app.network.ContactWithService;
import com.cydador.go.app.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase screen, the Alipay page and the unlock request, against the unpaid stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceRunner services = new ServiceRunner(app);
    private final String[] courses = app.getResources().getStringArray(R.array.stage_series);
    /**
     * The same prefs the app reads, so a flag written here is what the screens see.
     */
    private final SharedPreferences prefs = new UserStore.UserPrefs(app).getStageLockPrefs("");
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        server = new StandInServer(NetworkConstants.SERVER_PORT);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Reset before closing the server, so a test that set it paid leaves the next test unpaid
        // even if close throws.
        PayTask.setPaid(false);
        server.close();
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fromTheStartScreenNothingIsChosen() {
        // open(null) builds the screen with no Course extra, as from the start screen.
        WXPayEntryActivity activity = open(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each pay choice shows on one line, as text is measured with the native graphics.
        assertEquals(1, ((TextView) activity.findViewById(R.id.alipay)).getLineCount());
        assertEquals(1, ((TextView) activity.findViewById(R.id.wxpay)).getLineCount());
        // With no course chosen the click only shows a toast.
        activity.findViewById(R.id.alipay).performClick();

        assertEquals(app.getString(R.string.choose_goods), ShadowToast.getTextOfLatestToast());
        // Nothing was sent: no service was started.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aBoughtCourseIsNotOrderedAgain() {
        // With course 2 already flagged, the click stops at a toast.
        prefs.edit().putBoolean(courses[2], true).commit();
        open(courses[2]).get().findViewById(R.id.alipay).performClick();

        assertEquals(app.getString(R.string.already_bought), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSectionsCourseIsOrderedAndTheRefusalShown() throws Exception {
        open(courses[2]).get().findViewById(R.id.alipay).performClick();
        // peekNextStartedService leaves the intent queued, so the later run still sends this
        // order, whose Xml extra names course 2.
        assertTrue(shadowOf(app).peekNextStartedService().getStringExtra("Xml")
                .contains("Name=\"" + courses[2] + "\""));
        // A dialog stays up while the order is in flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Waits for both a toast and the dialog closing, since the server refuses the order.
        services.run(() -> ShadowToast.shownToastCount() > 0
                && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weChatPayNeedsTheWeChatApp() {
        open(courses[0]).get().findViewById(R.id.wxpay).performClick();

        assertEquals(app.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void theAlipayPageReportsTheUnpaidPayment() throws Exception {
        // PayInfo is a string of key="value" pairs joined by &, naming course 0 and a fee of
        // 12.00.
        Intent intent = new Intent(app, PayActivity.class).putExtra("PayInfo",
                "out_trade_no=\"7\"&subject=\"" + courses[0] + "\"&body=\"围棋课程\"&total_fee=\"12.00\"");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its label text and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "确认支付", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        // PayTask has not been set paid here, so the page ends with a failure toast.
        services.run(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidOrderIsConfirmedWithTheServer() throws Exception {
        PayTask.setPaid(true);
        // Set paid before the screen opens, so its payment of the broadcast order reports success.
        ActivityController<WXPayEntryActivity> controller = open(courses[2]);
        // The stand-in server refuses every order: its reply with an order is sent here as the
        // service would deliver it.
        app.sendBroadcast(new Intent(WXPayEntryActivity.PAY_ACTION).setPackage(app.getPackageName())
                .putExtra("Msg", "<Packet Cmd=\"q获取订单MP成功\"><q获取订单MP成功 订单号=\"7\" 订单信息="
                        + "\"out_trade_no=&quot;7&quot;&amp;subject=&quot;" + courses[2] + "&quot;\"/></Packet>"));
        // Inside the attribute, &quot; and &amp; decode to the quotes and ampersand of an order
        // string like PayActivity's; the broadcast needs setPackage to reach the screen's
        // receiver.
        services.run(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Alipay's own page closes.
        controller.pause().resume();
        // After the resume and an idle, the screen has started the confirm request for order 7.
        shadowOf(Looper.getMainLooper()).idle();

        Intent confirm = shadowOf(app).peekNextStartedService();
        assertEquals("q确认支付MP", confirm.getStringExtra("Cmd"));
        assertEquals("7", confirm.getStringExtra("订单号"));
        // The confirm shows an AlertDialog whose message becomes the refusal text once the
        // server's reply is delivered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        services.run(() -> "支付未完成".equals(shadowOf(dialog).getMessage()), 10000);
        assertEquals("支付未完成", shadowOf(dialog).getMessage());
    }

    @Test
    public void theUnlockRequestRewritesTheCoursePrefs() throws Exception {
        // Course 0 is flagged bought; the unlock must clear it.
        prefs.edit().putBoolean(courses[0], true).commit();
        ActivityController<StageActivity> stages = Robolectric.buildActivity(StageActivity.class,
                new Intent().putExtra("Title", "丹朱系列")).setup();
        // Stage 2's row shows the trial label while its course is locked.
        assertEquals("试用", stageLabel(stages.get(), 2));
        // The user leaves the stage list for the locked section's offer.
        stages.pause().stop();
        // The server grants course 2 to this id, so the request below must carry the same id.
        String deviceId = new DeviceId(app).getId().toString();
        server.addCourse(deviceId, courses[2]);
        // As SectionFragment's unlock offer asks.
        app.startService(new Intent(app, ContactWithService.class)
                .putExtra("Action", PayReceiver.actionIaLogin).putExtra("Cmd", "q用户登录IA")
                .putExtra("设备Id", deviceId));

        // Runs the unlock service until the course 2 flag appears.
        services.run(() -> prefs.getBoolean(courses[2], false), 10000);
        assertTrue(prefs.getBoolean(courses[2], false));
        assertFalse(prefs.contains(courses[0]));
        // Back on the stage list, the stage shows its progress.
        stages.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restart the row rereads the prefs and shows a progress count in place of the
        // trial label.
        assertEquals("0/4", stageLabel(stages.get(), 2));
    }

    private static String stageLabel(StageActivity activity, int position) {
        // The RecyclerView's first child is itself a list whose rows are read by position; only
        // rows laid out as children can be reached, so position must be on screen.
        AbsListView list = (AbsListView) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        return ((TextView) list.getChildAt(position).findViewById(R.id.trial)).getText().toString();
    }

    /** As SplashActivity.onBuyClick (no course) or SectionFragment's unlock offer opens it. */
    private ActivityController<WXPayEntryActivity> open(String course) {
        // The Course extra is left out entirely for null, which the screen treats as nothing
        // chosen.
        Intent intent = new Intent(app, WXPayEntryActivity.class);
        if (course != null) {
            intent.putExtra("Course", course);
        }
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }
}
