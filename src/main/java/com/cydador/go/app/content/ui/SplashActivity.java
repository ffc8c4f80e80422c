/*
 * Runs the launch screen. It fills the buttons and backgrounds from asset images, keeps a popup
 * list of stored user names anchored to the name view, and sends region, chess-house and
 * registration requests through the login client. While a request is pending it shows a progress
 * dialog backed by a 20-second timeout. onCreate must build accountStore and loginManager before
 * the name list and listeners use them. onStart starts a background version check each time the
 * screen becomes visible, and onPause cancels it. The progress dialog, the handler's timeout
 * runnables and the userNames list are shared between the dialog callbacks and the lifecycle
 * methods.
 */
package com.cydador.go.app.content.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydador.go.app.R;
import com.cydador.go.app.network.ContactWithService;
import com.cydador.go.app.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.BackgroundMusicScene;
import unnamed.BitmapLoader;
import unnamed.LoginClient;
import unnamed.NetworkUtils;
import unnamed.NoticeDialog;
import unnamed.UpdateInfo;
import unnamed.SdkVersion;
import unnamed.SettingsDialog;
import unnamed.SoundManager;
import unnamed.UpdateDialog;
import unnamed.UpdateInfoParser;
import unnamed.UserEditDialog;
import unnamed.UserInfo;
import unnamed.UserManagerDialog;
import unnamed.UserStore;

/**
 * Acts as the result listener for the user edit and user manager dialogs, and for changes to the
 * default shared preferences while the activity is resumed.
 */
public class SplashActivity extends FragmentActivity
        implements UserEditDialog.OnUserDialogListener, UserManagerDialog.OnUserManagerListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private TextView userNameView;
    private ProgressDialog progressDialog;
    /**
     * Created during field initialisation on the UI thread, so the timeout runnables run there;
     * removeCallbacks on this same handler is what cancels a pending timeout.
     */
    private Handler handler = new Handler();

    /**
     * Set by checkVersionUpdate and cleared in onPause, so at most one check is tracked at a time.
     */
    private VersionCheckTask pendingVersionCheck;

    /**
     * The smaller screen side divided by 1080; for example, 720x1280 gives 720/1080 ≈ 0.667. It is
     * passed to the logo loader and to the settings and notice dialogs.
     */
    private float scale;

    @Override
    public void onUserSubmit(Map<String, String> items) {
        if (loginManager != null && loginManager.isOnline()) {
            // Installed before each request, replacing any earlier callback, so the reply is
            // handled against the current dialogs.
            loginManager.setCallback(new LoginClient.LoginCallback() {
                @Override
                public void onResult(Bundle loginData) {
                    if (loginData != null) {
                        // If the reply carries this key, the data is passed back to the open
                        // UserDialog, if there is one, so it can refill its club choices.
                        if (loginData.containsKey("棋战队")) {
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("UserDialog");
                            if (fragment != null) {
                                UserEditDialog dialog = (UserEditDialog) fragment;
                                dialog.restoreClub(loginData);
                            }
                        }
                        // A Name in the reply counts as a completed account change: the popup list
                        // is rebuilt, and both user dialogs are closed.
                        if (loginData.getString("Name") != null) {
                            reloadUserNames();
                            userAdapter.notifyDataSetChanged(); // refresh users
                            dismissFragmentDialog("UserDialog");
                            dismissFragmentDialog("UserManagerDialog");
                        }
                    }

                    // Runs for every reply, even a null one, so the spinner never outlives the
                    // response.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }


                    // Both timeouts are removed because which one is pending depends on the
                    // request type that was sent.
                    handler.removeCallbacks(timeoutDialogRunnable);
                    handler.removeCallbacks(timeoutRunnable);
                }
            });

            if (items == null) {
                loginManager.requestIpRegion();
                progressDialog = ProgressDialog.show(this, "通信", getString(R.string.communicate_to_server));
                // The dialog variant of the timeout also closes UserDialog when it fires.
                handler.postDelayed(timeoutDialogRunnable, 20000);
            } else if(items.size() == 2){
                String prov = items.get("省份");
                String city = items.get("地区");
                loginManager.requestChessHouses(prov, city);
                progressDialog = ProgressDialog.show(this, "通信", getString(R.string.communicate_to_server));
                handler.postDelayed(timeoutDialogRunnable, 20000);
            } else if(items.size() == 6){
                loginManager.registerAccount(items);
                progressDialog = ProgressDialog.show(this, "通信", getString(R.string.communicate_to_server));
                // Registration uses the plain timeout, which only shows a toast and closes the
                // spinner.
                handler.postDelayed(timeoutRunnable, 20000);
            }
        }
        
        
        // Sits outside the online check, so the entered name is shown even when no registration
        // request was sent.
        if (items != null && items.size() == 6) {
            String username = items.get("姓名");
            userNameView.setText(username);
        }
    }

    /**
     * Shared by both timeout runnables; the null check skips the dismiss when no spinner is being
     * tracked.
     */
    private void handleTimeout() {
        Toast.makeText(this, R.string.communicate_timeout, Toast.LENGTH_SHORT).show();
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Does nothing when no fragment has the tag or when the fragment is not a DialogFragment.
     */
    private void dismissFragmentDialog(String dialogTag) {
        Fragment originFragment = getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (originFragment != null && originFragment instanceof DialogFragment) {
            ((DialogFragment) originFragment).dismiss();
        }
    }

    /**
     * Music and the preference listener start here and are undone in onPause, so volume changes
     * apply only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.playMusic(this, BackgroundMusicScene.Introduce);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        // cancel(false) does not interrupt the download already running, but AsyncTask then skips
        // onPostExecute, so no update dialog or toast appears.
        if (pendingVersionCheck != null) {
            pendingVersionCheck.cancel(false);
            pendingVersionCheck = null;
        }
        
        handler.removeCallbacks(timeoutRunnable);
        SoundManager.stopMusic();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkVersionUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses a 1080-pixel base for the smaller side, unlike the stage screen.
        scale = Math.min(dm.widthPixels, dm.heightPixels) / 1080.f;

        // These two must exist before reloadUserNames, the popup click handler and onUserSubmit
        // touch them.
        accountStore = new UserStore(getApplicationContext());
        loginManager = new LoginClient(this, accountStore);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        ImageView backView = (ImageView) findViewById(R.id.back);
        backView.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.image);
        userNameView = (TextView) findViewById(R.id.user);
        ImageView start = (ImageView) findViewById(R.id.start);
        ImageView string = (ImageView) findViewById(R.id.string);
        ImageView introduction = (ImageView) findViewById(R.id.notice);
        ImageView buy = (ImageView) findViewById(R.id.buy);
		ImageView setup = (ImageView) findViewById(R.id.setup);

        // All images share one try block, so an IOException stops the remaining images from
        // loading while the activity carries on with those already set.
        try {
            setBackgroundImage(root, "Stage/Background/Select.png");

            Bitmap tmpBmp = BitmapLoader.loadScaledBitmap(getResources(),
                    "Logo.png", scale);
            logo.setImageBitmap(tmpBmp);

            Bitmap titleBmp = BitmapLoader.decodeAsset(getAssets(), "Login/Title.png");
            image.setImageBitmap(titleBmp);

            setBackgroundImage(userNameView, "Login/User.png");

            Bitmap stringBmp = BitmapLoader.decodeAsset(getAssets(), "Login/String.png");
            string.setImageBitmap(stringBmp);

            // The pressed state is added before the empty default because a StateListDrawable uses
            // the first entry whose states match.
            StateListDrawable startStateListDrawable = new StateListDrawable();
            startStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/StartActive.png")));
            startStateListDrawable.addState(new int[] {},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/Start.png")));
            start.setImageDrawable(startStateListDrawable);

            StateListDrawable setupStateListDrawable = new StateListDrawable();
            setupStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/SetupActive.png")));
            setupStateListDrawable.addState(new int[] {},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/Setup.png")));
            setup.setImageDrawable(setupStateListDrawable);

            StateListDrawable buyDrawable = new StateListDrawable();
            buyDrawable.addState(new int[] { android.R.attr.state_pressed },
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/BuyActive.png")));
            buyDrawable.addState(new int[] {}, new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/Buy.png")));
            buy.setImageDrawable(buyDrawable);

            StateListDrawable noticeDrawable = new StateListDrawable();
            noticeDrawable.addState(new int[] { android.R.attr.state_pressed },
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/IntroductionActive.png")));
            noticeDrawable.addState(new int[] {},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Login/Introduction.png")));
            introduction.setImageDrawable(noticeDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }

        UserInfo userInfo = accountStore.getCurrentUser();

        if (userInfo != null) {
            userNameView.setText(userInfo.realName);
        }

        // userNames is filled before the adapter wraps the same list object, so a later
        // reloadUserNames plus notifyDataSetChanged refreshes the popup in place.
        reloadUserNames();
        userAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, userNames);

        final ListPopupWindow popupWindow = new ListPopupWindow(this);
        popupWindow.setAdapter(userAdapter);
        popupWindow.setAnchorView(userNameView);
        popupWindow.setModal(true);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the last entry is either "add user" or "manage..."
                if (position == userNames.size() - 1) {
                    // A size of 1 means the list holds only the add-user entry, with no stored
                    // users, so a blank edit dialog opens; otherwise the last entry opens the
                    // manager.
                    if (userNames.size() == 1) {
                        UserEditDialog fragment = UserEditDialog.newInstance(null);
                        showFragmentDialog(fragment, "UserDialog");
                    } else {
                        UserManagerDialog dialog = new UserManagerDialog();
                        showFragmentDialog(dialog, "UserManagerDialog");
                    }
                } else {
                    String item = (String) parent.getAdapter().getItem(position);
                    // The popup position indexes the stored user list directly; with users [A, B]
                    // the list reads [A, B, manage], and position 1 selects B.
                    UserInfo userInfo = accountStore.loginDao.queryAllUsers().get(position);

                    // The current user id is changed only when the stored user's name equals the
                    // tapped text; the label is updated either way.
                    if (userInfo.realName.equals(item)) {
                        accountStore.currentUser.setCurrentUserId(userInfo.accountId);
                    }
                    
                    userNameView.setText(item);
                }

                popupWindow.dismiss();
            }

        });

        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });
    }

    @Override
    public void onUserSelected(String userName) {
        if ("DEL".equals(userName)) {
            reloadUserNames();
            userAdapter.notifyDataSetChanged(); // refresh users
            userNameView.setText("");
        } else {
            showFragmentDialog(UserEditDialog.newInstance(userName), "UserDialog");
        }
    }

    /**
     * Always ends with exactly one action entry. Two stored users give three entries, and no users
     * give a single add-user entry.
     */
    private void reloadUserNames() {
        userNames.clear();

        List<UserInfo> users = accountStore.loginDao.queryAllUsers();
        for (UserInfo user : users) {
            userNames.add(user.realName);
        }

        if (userNames.size() == 0) {
            userNames.add("新增用户");
        } else {
            userNames.add("管理...");
        }
    }

    /**
     * The task is stored only when the network is available, so onPause has something to cancel
     * only in that case.
     */
    private void checkVersionUpdate() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String url = getString(R.string.version_path);
            pendingVersionCheck = new VersionCheckTask();

            pendingVersionCheck.execute(url);
        } else {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The device-id login starts without the online check that onBuyClick applies. The Title extra
     * becomes the single page title in StageActivity.
     */
    public void onStartClick(View view) {
        loginManager.loginWithDeviceId();

        Intent intent = new Intent(this, StageActivity.class);
        intent.putExtra("Title", "丹朱系列");
        startActivity(intent);
    }

    public void onSetupClick(View view) {
        SettingsDialog dialog = SettingsDialog.newInstance(scale);
        showFragmentDialog(dialog, "SettingDialog");
    }

    public void onBuyClick(View view) {
    	// Login is tried only when online, but the payment screen opens either way.
    	if(loginManager != null && loginManager.isOnline()){
    		loginManager.loginWithDeviceId();
    	}
    	
    	Intent intent = new Intent(this, WXPayEntryActivity.class);
		startActivity(intent);
    }

    public void onNoticeClick(View view) {
        NoticeDialog dialog = NoticeDialog.newInstance(scale);
        showFragmentDialog(dialog, "NoticeDialog");
    }

    /**
     * Removes any dialog with the same tag in the same transaction that shows the new one, so
     * repeated taps replace a dialog rather than stacking it; a null dialog is ignored.
     */
    protected void showFragmentDialog(DialogFragment dialog, String tag) {
        if (dialog != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prevDialog = getSupportFragmentManager().findFragmentByTag(tag);

            if (prevDialog != null) {
                ft.remove(prevDialog);
            }

            dialog.show(ft, tag);
        }
    }

    @Override
    protected void onDestroy() {
        SoundManager.releaseMusic();
        
        // Nulling loginManager makes the checks in onUserSubmit and onBuyClick skip the client
        // after destruction.
        loginManager = null;
        accountStore.loginDao.closeDatabase();
        stopService(new Intent(this, ContactWithService.class));

        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * The name label gets the asset decoded without sampling. Other views get a copy sampled to
     * the screen's pixel size. API 16 and above use setBackground, and older versions use the
     * older setter.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundImage(View v, String imagePath) {
        try {
        	BitmapDrawable bitmapDrawable;
        	if(v == userNameView){
        		bitmapDrawable = new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), imagePath));
        	}else{
        		DisplayMetrics dm = getResources().getDisplayMetrics();
        		bitmapDrawable = new BitmapDrawable(getResources(), BitmapLoader.decodeSampledAsset(
        				getAssets(), imagePath, dm.widthPixels, dm.heightPixels));
        	}
        	
            if (SdkVersion.hasJellyBean()) {
                v.setBackground(bitmapDrawable);
            } else {
                v.setBackgroundDrawable(bitmapDrawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the version descriptor off the UI thread and handles it on the UI thread in
     * onPostExecute.
     */
    class VersionCheckTask extends AsyncTask<String, Void, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(String... params) {
            return fetchVersionInfo(params);
        }

        @Override
        protected void onPostExecute(UpdateInfo result) {
            onVersionInfoLoaded(result);
        }

        /**
         * Only the first URL is used, with a 5-second connect timeout and a 10-second read
         * timeout. Any IOException returns null, which later shows the update-failed toast. The
         * stream is closed in finally even if parsing throws.
         */
        protected UpdateInfo fetchVersionInfo(String... urls) {
            UpdateInfo versionInfo = null;
            URL url;
            try {
                url = new URL(urls[0]);
                URLConnection conn = url.openConnection();

                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);

                InputStream is = conn.getInputStream();
                try {
                    versionInfo = UpdateInfoParser.parse(is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return versionInfo;
        }

        protected void onVersionInfoLoaded(UpdateInfo result) {
            // Skips all UI when the task was cancelled or the activity is finishing, so no dialog
            // is attached to a closing screen.
            if (!isCancelled() && !SplashActivity.this.isFinishing()) {
                if (result != null) {
                    // The dialog appears only for a strictly newer build.
                    if (result.getVersionCode() > NetworkUtils.getVersionCode(getApplicationContext())) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        UpdateDialog dialog = UpdateDialog.newInstance(result);

                        dialog.show(ft, "Update");
                    }
                } else {
                    Toast.makeText(SplashActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Resources res = getResources();

        if (res.getString(R.string.music_vol).equals(key)) {
            int value = sharedPreferences.getInt(key, 50);

            SoundManager.setMusicVolume(SoundManager.volume(value));
        }
    }

    private ArrayAdapter<String> userAdapter;
    private LoginClient loginManager;
    private UserStore accountStore;
    /**
     * The one list object that backs userAdapter; reloadUserNames clears and refills it rather
     * than replacing it.
     */
    private ArrayList<String> userNames = new ArrayList<String>();

    /**
     * Used as the timeout for registration requests.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handleTimeout();
        }

    };
    
    /**
     * Used as the timeout for region and chess-house requests, which are made from the open
     * UserDialog, so that dialog is closed as well.
     */
    private Runnable timeoutDialogRunnable = new Runnable() {
        @Override
        public void run() {
            handleTimeout();
            dismissFragmentDialog("UserDialog");
        }

    };
}
