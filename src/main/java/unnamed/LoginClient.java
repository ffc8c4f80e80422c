/*
 * Sends account requests to background services and turns their replies into callbacks and stored
 * state. Each request is an Intent to ServiceSD or ContactWithService with a "Cmd" string, the
 * request fields as extras, and a Messenger around one shared LoginHandler. The service answers
 * with a Message whose what code picks the branch and whose obj is a ResultHolder. The IP lookup
 * chains into the chess-house request, and both leave province and city in fields that
 * registerAccount later sends, so one of them must finish before registering. Replies go to
 * whatever callback is set at that moment.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.cydador.go.app.network.ContactWithService;
import com.cydador.go.app.network.ServiceSD;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class LoginClient{

    public interface LoginCallback {
        void onResult(Bundle userInfo);
    }
    private LoginCallback callback;
    private Context context;
    private UserStore userStore;
    private String pendingBoardProvince;
    private String pendingBoardCity;

    /**
     * One handler serves every request, so replies are told apart only by msg.what, not by which
     * call sent them.
     */
    private final Handler handler = new LoginHandler(this);

    public LoginClient(Context context, UserStore userStore) {
        this.context = context;
        this.userStore = userStore;
    }

    public boolean isOnline() {
        return NetworkUtils.isConnected(context.getApplicationContext());
    }
    /**
     * The stored password is passed through CryptoUtil.decryptBase64, keyed by the account id,
     * before it goes out; nothing is sent when offline.
     */
    public void login(UserInfo user) {
        if (isOnline()) {
            Bundle params = new Bundle();
            params.putString("丹朱号或邮箱", user.accountId);
            params.putString("密码", CryptoUtil.decryptBase64(user.accountId, user.password));

            Intent serviceIntent = new Intent(context, ServiceSD.class);
            serviceIntent.putExtra("Cmd", "q账户登录");
            serviceIntent.putExtra("Handler", new Messenger(handler));
            serviceIntent.putExtras(params);
            context.startService(serviceIntent);
        }
    }

    // 登录，用设备 ID 登录。
    public void loginWithDeviceId() {
        if (isOnline()) {
            Intent intent = new Intent(context, ContactWithService.class);
            intent.putExtra("Cmd", "q用户登录IA");
            intent.putExtra("Handler", new Messenger(handler));
            Bundle data = new Bundle();
            data.putString("设备Id", new DeviceId(context).getId().toString());
            intent.putExtras(data);
            context.startService(intent);
        }
    }
    /**
     * When offline the call is ignored and any earlier callback stays in place.
     */
    public void setCallback(LoginCallback callback) {
        if (isOnline())
            this.callback = callback;
    }
    // 查询 IP 所在地区。
    public void requestIpRegion() {
        if (isOnline()) {
            Intent intent = new Intent(context, ContactWithService.class);
            intent.putExtra("Cmd", "qIP2地区");
            intent.putExtra("Handler", new Messenger(handler));
            context.startService(intent);
        }
    }
    // 请求查询地区棋院列表。
    public void requestChessHouses(String province, String city) {
    if (isOnline()) {
            // Kept before sending so that a later registerAccount carries the same region.
            pendingBoardProvince = province;
            pendingBoardCity = city;

            Intent intent = new Intent(context, ContactWithService.class);
            intent.putExtra("Cmd", "q地区棋院列表");
            intent.putExtra("Handler", new Messenger(handler));
            Bundle data = new Bundle();
            data.putString("省份", province);
            data.putString("地区", city);
            intent.putExtras(data);
            context.startService(intent);
        }
    }

    //注册新账号信息。
    public void registerAccount(Map<String, String> registerData){
        // Unlike the other requests, this one is sent without a connectivity check. Province and
        // city come from the last region request and are null if none ran.
        Intent intent = new Intent(context, ContactWithService.class);
        intent.putExtra("Cmd", "q注册新账号");
        intent.putExtra("Handler", new Messenger(handler));
        Bundle data = new Bundle();
        data.putString("姓名", registerData.get("姓名"));
        data.putString("邮箱", registerData.get("邮箱"));
        data.putString("密码", registerData.get("密码"));
        data.putString("性别", registerData.get("性别"));
        data.putString("所属棋院", registerData.get("所属棋院"));
        data.putString("电话", registerData.get("电话"));
        data.putString("省份", pendingBoardProvince);
        data.putString("地区", pendingBoardCity);
        String gender = registerData.get("性别");
        if (gender != null && !"".equals(gender)) {
            // nextInt(6)+1 gives 1 to 6, so one zero pad always makes two digits: gender "男" with
            // 3 yields "PlayerLogo.男形象03" and "PlayerLogo.男脸部03正常". No avatar fields are sent for
            // an empty or null gender.
            int number = new Random().nextInt(6) + 1;
            data.putString("r照片", "PlayerLogo."+ gender + "形象0" + number);
            data.putString("r脸部","PlayerLogo."+ gender + "脸部0" + number + "正常");
        }

        intent.putExtras(data);
        context.startService(intent);

    }

    static class LoginHandler extends Handler {
        /**
         * Holds the client weakly so that a pending service reply does not keep it alive; replies
         * that arrive after it is collected are dropped.
         */
        WeakReference<LoginClient> weakRef;

        LoginHandler(LoginClient client) {
            weakRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginClient loginHelper = weakRef.get();
            if (loginHelper != null) {
                ResultHolder holder = (ResultHolder) msg.obj;
                switch (msg.what) {
                    case NetworkConstants.ACCOUNT_LOGIN_OK:{
                        UserInfo user = new UserInfo(holder);
                        String accountId = user.accountId;
                        String encryptedPw = user.password;

                        break;
                    }
                    case NetworkConstants.IP_AREA_OK:{
                        // IP 地区查询结果：按该地区请求棋院列表。
                        String province = holder.getString("省份");
                        String area = holder.getString("地区");
                        // Stored here as well, because requestChessHouses only stores them when
                        // online.
                        loginHelper.pendingBoardProvince = province;
                        loginHelper.pendingBoardCity = area;
                        loginHelper.requestChessHouses(province, area);
                        break;
                    }
                    case NetworkConstants.CHESS_LIST_OK:{
                        // 地区棋院列表结果。
                        if (loginHelper.callback != null) {
                            // Only the first row whose 丹朱号 has exactly three characters is kept:
                            // rows "12345" then "007" give 棋战队 = "007". With no such row the
                            // callback gets an empty Bundle.
                            List<Map<String, String>> rows = holder.getList("l棋院List");
                            Bundle entries = new Bundle();
                            for (Map<String, String> row : rows) {
                                String accountNo = row.get("丹朱号");
                                if (accountNo != null&&accountNo.length() == 3){
                                    entries.putString("棋战队", accountNo);
                                    break;
                                }
                            }
                            loginHelper.callback.onResult(entries);
                        }
                        break;
                    }
                    case NetworkConstants.REGISTER_OK:{
                        // 注册新账号结果。
                        UserInfo user = new UserInfo(holder);
                        // Inserts the account only if its id is new, and makes it the current
                        // user.
                        loginHelper.userStore.saveUser(user);
                        Bundle entries = new Bundle();
                        entries.putString("Name", user.realName);
                        if (loginHelper.callback != null)
                            loginHelper.callback.onResult(entries);
                        break;
                    }
                    case NetworkConstants.IA_LOGIN_OK:{
                        // 课程列表结果：重写已解锁的关卡。
                        UserStore.UserPrefs userPrefs = new UserStore.UserPrefs(loginHelper.context);
                        // Clears and then refills the stage-lock prefs requested with an empty
                        // user id, the same file StageAccess reads, so the returned rows replace
                        // any earlier unlocks instead of adding to them. Each row's Name must
                        // match an entry of stage_series, or be the "合订版" key, to unlock anything.
                        SharedPreferences prefs = userPrefs.getStageLockPrefs("");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        for (Map<String, String> row : (List<Map<String, String>>) holder.getList("l课程"))
                            editor.putBoolean(row.get("Name"), true);
                        editor.apply();
                        break;
                    }
                    case NetworkConstants.ACCOUNT_LOGIN_FAIL:
                    case NetworkConstants.IP_AREA_FAIL:
                    case NetworkConstants.CHESS_LIST_FAIL:
                    case NetworkConstants.REGISTER_FAIL:
                    // All failures share one path: the service's Error text is toasted and the
                    // callback receives null, which is how callers tell a failure from a result.
                    case NetworkConstants.IA_LOGIN_FAIL:{
                        String errorMessage = holder.getString("Error");
                        Toast.makeText(loginHelper.context, errorMessage, Toast.LENGTH_LONG).show();
                        if (loginHelper.callback != null)
                            loginHelper.callback.onResult(null);
                        break;
                    }
                }
                // Runs only while the client is alive, after the branch has handled the message.
                super.handleMessage(msg);
            }
        }
    }
}
