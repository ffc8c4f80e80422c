/*
 * Full-screen screen for one stage, chosen by the "Stage" extra, which is 1-based and defaults to
 * 1. It loads that stage's background, the logo and the back button, and shows the stage intro
 * string. It also preloads the section icon drawables at a size picked from screen width.
 * SectionFragment builds its grid adapter with this activity and starts AnswerActivity through it,
 * so results arrive in onActivityResult. There, RESULT_OK is passed on to the caller once the
 * stage is cleared.
 */
package com.cydador.go.app.content.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydador.go.app.R;
import com.cydador.go.app.network.ContactWithService;

import java.io.IOException;

import unnamed.BitmapLoader;
import unnamed.DeviceId;
import unnamed.LevelId;
import unnamed.SdkVersion;
import unnamed.UserInfo;
import unnamed.UserStore;

public class SectionActivity extends FragmentActivity {

    /**
     * Section icon drawables, public and assigned once in onCreate, so code holding the activity,
     * such as the adapter SectionFragment builds, can read them.
     */
    public BitmapDrawable lockDrawable;
    /**
     * Same image as unlockDrawable but loaded as its own bitmap and made invisible and fully
     * transparent, so changing it leaves unlockDrawable untouched.
     */
    public BitmapDrawable hiddenUnlockDrawable;
    public BitmapDrawable openDrawable;
    public BitmapDrawable unlockDrawable;
    public BitmapDrawable pass1Drawable;
    public BitmapDrawable pass2Drawable;
    public BitmapDrawable pass3Drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_section);

        // Must lie within 1 to the length of stage_series_intro, since it indexes that array as
        // stage - 1.
        int stage = getIntent().getIntExtra("Stage", 1);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.root);
        ImageView logoImageView = (ImageView) findViewById(R.id.logo);
        ImageView backImageView = (ImageView) findViewById(R.id.back);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;

        float screenMinSide = Math.min(metric.widthPixels, metric.heightPixels);
        // Same reference scale as the series screen: a 720-pixel shorter side gives 720 / 1280 =
        // 0.5625.
        float scale = screenMinSide / 1280f;
        try {
            // Background path is built from the stage, e.g. stage 2 loads
            // Stage/Background/Stage2.png.
            SdkVersion.setBackgroundAsset(layout, "Stage/Background/Stage" + stage + ".png");
            logoImageView.setImageBitmap(BitmapLoader.loadScaledBitmap(getResources(),
                    "Logo.png", scale));
            StateListDrawable backStates = new StateListDrawable();
            backStates.addState(new int[]{android.R.attr.state_pressed},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "BackActive.png")));
            backStates.addState(new int[]{},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Back.png")));
            backImageView.setImageDrawable(backStates);
        } catch (IOException exp) {
            // A failing asset leaves the remaining images in this block unset; the section icons
            // below are still loaded.
            exp.printStackTrace();
        }

        String[] stageIntros = getResources().getStringArray(R.array.stage_series_intro);
        TextView sectionTextView = (TextView) findViewById(R.id.section_text);
        sectionTextView.setText(stageIntros[stage - 1]);

        //初始化Section图标
        float sScale = 1f;
        // Icon scale depends on width alone: 480 px gives 0.5, 720 px gives 0.75, and 1080 px
        // keeps 1.
        if(width <= 500)//提供对小屏手机的支持
            sScale = 0.5f;
        else if(width > 500 && width <= 750)
            sScale = 0.75f;
        lockDrawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                "Stage/Section/Lock.png", sScale));
        // With TOP gravity the bitmap keeps its own size and is anchored to the top of its bounds
        // instead of being stretched.
        lockDrawable.setGravity(Gravity.TOP);

        hiddenUnlockDrawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                        "Stage/Section/Unlock.png", sScale));
        hiddenUnlockDrawable.setGravity(Gravity.TOP);
        hiddenUnlockDrawable.setVisible(false, false);
        hiddenUnlockDrawable.setAlpha(0);

        unlockDrawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                        "Stage/Section/Unlock.png", sScale));
        unlockDrawable.setGravity(Gravity.TOP);
        openDrawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                "Stage/Section/Open.png", sScale));
        openDrawable.setGravity(Gravity.TOP);
        pass1Drawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                        "Stage/Section/Pass1.png", sScale));
        pass1Drawable.setGravity(Gravity.TOP);
        pass2Drawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                        "Stage/Section/Pass2.png", sScale));
        pass2Drawable.setGravity(Gravity.TOP);
        pass3Drawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadScaledBitmap(getResources(),
                        "Stage/Section/Pass3.png", sScale));
        pass3Drawable.setGravity(Gravity.TOP);
    }

    public void onBackClick(View backImageView) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results reported as RESULT_OK are considered.
        if (resultCode == RESULT_OK) {
            int otherDiamonds = new UserStore.UserPrefs(this)
                    .getStageLockPrefs("")
                    .getInt(LevelId.DiamondStore.DIAMONDS_KEY, 0);
            if (otherDiamonds != 0) {
            }

            // The stage is read again from the launching intent; RESULT_OK is set for this
            // activity's own caller without finishing it.
            int stage = getIntent().getIntExtra("Stage", 1);
            if (LevelId.isStageCleared(stage)) {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Does nothing when no user is stored; otherwise it sends the "c用户积分更新" command to
     * ContactWithService with institute id, real name, score and the device id.
     */
    private void uploadScore(String score) {
        UserStore userStore = new UserStore(this);
        UserInfo userInfo = userStore.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        Intent msgIntent = new Intent(this, ContactWithService.class);
        msgIntent.putExtra("Cmd", "c用户积分更新");
        Bundle userBundle = new Bundle();
        userBundle.putString("棋院号", userInfo.instituteId);
        userBundle.putString("姓名", userInfo.realName);
        userBundle.putString("i积分", score);
        userBundle.putString("IDFV", new DeviceId(this).getId().toString());
        msgIntent.putExtras(userBundle);
        startService(msgIntent);
    }
}
