/*
 * Shows a fullscreen stage screen with a background, a logo, a back button with a pressed image,
 * and a ViewPager holding one page titled from the "Title" intent extra. When a started activity
 * returns RESULT_OK with a request code that LevelId accepts, the screen plays a feedback sound.
 * Unless the animation preference is off (it defaults to on), it also overlays a centred result
 * image that fades in and out and is then removed from the layout.
 */
package com.cydador.go.app.content.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydador.go.app.R;
import com.cydador.go.app.content.view.RecyclingImageView;

import java.io.IOException;

import unnamed.BitmapLoader;
import unnamed.FeedbackHelper;
import unnamed.LevelId;
import unnamed.SdkVersion;
import unnamed.SoundManager;
import unnamed.SectionPagerAdapter;

public class StageActivity extends FragmentActivity {
    /**
     * Kept as a field because showFadeInIcon adds the overlay to this layout and later removes it.
     */
    private RelativeLayout stageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_stage);
        stageLayout = (RelativeLayout) findViewById(R.id.root);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        ImageView back = (ImageView) findViewById(R.id.back);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses a 1280-pixel base for the smaller side; for example, a 720-pixel side gives 0.5625.
        float scale = Math.min(dm.widthPixels, dm.heightPixels) / 1280f;

        // An IOException here leaves the remaining images unset while the activity continues.
        try {
        	SdkVersion.setBackgroundAsset(stageLayout, "Stage/Background/Select.png");

            Bitmap tmpBmp = BitmapLoader.loadScaledBitmap(getResources(),
                    "Logo.png", scale);
            logo.setImageBitmap(tmpBmp);
            
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] { android.R.attr.state_pressed },
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "BackActive.png")));
            drawable.addState(new int[] {}, new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Back.png")));

            back.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A one-element title array gives the pager exactly one page; the entry is null if the
        // intent carries no Title.
        String[] titles = new String[] { getIntent().getStringExtra("Title") };
        SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), titles);
        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(pagerAdapter);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current configuration and requests landscape whenever it is not already
        // landscape.
        final int orientation = getResources().getConfiguration().orientation;

        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions must hold; any other result code or level id shows nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (LevelId.isValid(requestCode)) {
                showFadeInIcon();
            }
        }
    }

    private void showFadeInIcon() {
        final ImageView fadeView = new RecyclingImageView(this);
        fadeView.setImageDrawable(FeedbackHelper.getResultImage(this, true));

        SoundManager.loadFeedbackEffect(this, true);
        SoundManager.playFeedback(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isAnimated = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getResources().getString(R.string.play_animation), true);
        
        // With animation turned off, the sound still plays but no image is added.
        if (isAnimated) {
            // The overlay is four-fifths of the screen width and one third of its height; for
            // example, 1280x720 gives 1024x240.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (dm.widthPixels * 4 / 5.0f), (int) (dm.heightPixels / 3.f));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            fadeView.setLayoutParams(params);

            stageLayout.addView(fadeView);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
            fadeView.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The view removal is posted to run after the animation callback returns
                    // rather than inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            stageLayout.removeView(fadeView);
                        }
                    });
                }
            });
        }
    }
}
