/*
 * Drives LoginClient against a StandInServer on NetworkConstants.SERVER_PORT, with ServiceRunner
 * running the services its requests start and delivering replies on the main looper. Each client
 * built by client() records through its callback whether it was called and the bundle it got, and
 * the tests poll those fields or the lock prefs until a reply arrives. Tests that start a server
 * close it afterwards; the last three run without one, feeding a reply straight to the handler or
 * the parser.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;

import com.cydador.go.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginClient's requests as SplashActivity makes them, run by the network services. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceRunner services = new ServiceRunner(app);
    private StandInServer server;
    /**
     * Set by the callback; result stays null until a reply with a bundle arrives, which is what
     * the polls wait for.
     */
    private boolean called;
    private Bundle result;

    @After
    public void stopServer() throws Exception {
        // Only some tests start a server, so the field can still be null here.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void registrationStoresTheCurrentUserAndReportsTheName() throws Exception {
        startServer();
        LoginClient client = client();
        // The user dialog asks for the club of the device's region as it opens.
        client.requestIpRegion();
        services.run(() -> result != null, 10000);
        // The region reply carries the club under this key; the test relies only on its being
        // three characters, and sends it back unchanged in the registration form.
        String club = result.getString("棋战队");
        assertEquals(3, club.length());

        // Cleared so the next poll waits for the registration reply instead of stopping at the
        // region reply.
        result = null;
        client.registerAccount(form(club));
        services.run(() -> result != null, 10000);

        assertEquals("张三", result.getString("Name"));
        UserInfo user = new UserStore(app).getCurrentUser();
        assertEquals("张三", user.realName);
        assertEquals(club, user.instituteId);
        // The stored password is not the plain one; decrypting it with the account id gives back
        // the form's password.
        assertEquals("secret", CryptoUtil.decryptBase64(user.accountId, user.password));
    }

    @Test
    public void deviceIdLoginRewritesTheCoursePrefs() throws Exception {
        startServer();
        String[] courses = app.getResources().getStringArray(R.array.stage_series);
        // Lock prefs for the empty user name; course 2 is marked bought before login so the test
        // can see the login remove it.
        SharedPreferences prefs = new UserStore.UserPrefs(app).getStageLockPrefs("");
        prefs.edit().putBoolean(courses[2], true).commit();
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The server is set to grant course 1 to the id DeviceId reports, read only after
        // ANDROID_ID is set.
        server.addCourse(new DeviceId(app).getId().toString(), courses[1]);

        client().loginWithDeviceId();
        services.run(() -> prefs.getBoolean(courses[1], false), 10000);

        assertTrue(prefs.getBoolean(courses[1], false));
        // The login replaces the prefs instead of adding to them: the course marked before is
        // gone.
        assertFalse(prefs.contains(courses[2]));
    }

    @Test
    public void withNoServerNothingIsStoredOrCalledBack() throws Exception {
        LoginClient client = client();
        client.requestChessHouses("浙江", "杭州");
        client.registerAccount(form("571"));
        // With no server listening both requests fail; the condition never holds, so the full 3000
        // ms passes before the checks.
        services.run(() -> false, 3000);

        assertFalse(called);
        // No user was stored by the failed registration.
        assertTrue(new UserStore(app).loginDao.queryAllUsers().isEmpty());
    }

    @Test
    public void aFailureShowsTheServersErrorAndCallsBackWithNull() {
        LoginClient client = client();
        // Sends the failure packet through the Messenger path a service uses; idling the main
        // looper delivers it to LoginHandler.
        new ServiceResultSender("<Packet Cmd=\"q注册新账号失败\"><q注册新账号失败 Error=\"该邮箱已注册\"/></Packet>",
                new Messenger(new LoginClient.LoginHandler(client))).execute();
        shadowOf(Looper.getMainLooper()).idle();

        // The Error attribute's text becomes the toast, and the callback still runs, with a null
        // bundle.
        assertEquals("该邮箱已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(called);
        assertNull(result);
    }

    @Test
    public void aReplyLaidOutOverLinesIsReadAsOnOne() {
        // The packet is spread over indented lines; parsing gives the same fields as on one line:
        // Cmd becomes status, and UserInfo takes the name from S and the club id from the nested
        // C.
        ResultHolder reply = XmlParser.getInstance().parsePacket("<Packet Cmd=\"q用户登录成功\">\n"
                + " <o用户信息>\n  <S 丹朱号=\"100001\" 姓名=\"张三\">\n"
                + "   <o所属棋院>\n    <C 丹朱号=\"571\" 简称=\"杭州\"/>\n   </o所属棋院>\n  </S>\n </o用户信息>\n</Packet>");
        UserInfo user = new UserInfo(reply);

        assertEquals("q用户登录成功", reply.status);
        assertEquals("张三", user.realName);
        assertEquals("571", user.instituteId);
    }

    @Test
    public void aDeviceWithoutAnAndroidIdStillGetsAnId() {
        // With ANDROID_ID cleared to null, DeviceId must still produce an id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertNotNull(new DeviceId(app, true, false).getId());
    }

    private void startServer() throws Exception {
        server = new StandInServer(NetworkConstants.SERVER_PORT);
        server.start();
    }

    private LoginClient client() {
        LoginClient client = new LoginClient(app, new UserStore(app));
        // Each client shares this test's called and result fields, so a test sees the last reply
        // of any of its clients.
        client.setCallback(bundle -> {
            called = true;
            result = bundle;
        });
        return client;
    }

    /**
     * Registration fields keyed by the names the client sends; only the club varies between tests.
     */
    private static Map<String, String> form(String club) {
        Map<String, String> form = new HashMap<>();
        form.put("姓名", "张三");
        form.put("邮箱", "zhangsan@example.com");
        form.put("密码", "secret");
        form.put("性别", "男");
        form.put("所属棋院", club);
        form.put("电话", "13800000000");
        return form;
    }
}
