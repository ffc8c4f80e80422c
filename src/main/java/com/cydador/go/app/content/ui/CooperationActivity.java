/*
 * Full-screen series picker. It draws a scaled logo and a back button with a pressed image from
 * assets, sets up scrollable intro texts and lists the series titles in a RecyclerView grid.
 * Tapping an item opens StageActivity with that title as the "Title" extra. With a single title,
 * the grid uses one column and the second intro is hidden. The Main music plays while the screen
 * is resumed.
 */
package com.cydador.go.app.content.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydador.go.app.R;

import java.io.IOException;

import unnamed.BackgroundMusicScene;
import unnamed.BitmapLoader;
import unnamed.CooperationAdapter;
import unnamed.OnItemClickListener;
import unnamed.SdkVersion;
import unnamed.SoundManager;

public class CooperationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_cooperation);

        LinearLayout layout = (LinearLayout) findViewById(R.id.root);
        ImageView logoImageView = (ImageView) findViewById(R.id.logo);
        ImageView backImageView = (ImageView) findViewById(R.id.back);

        //获取屏幕的宽和高
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Scale is relative to a 1280-pixel reference for the shorter side, e.g. a 1080x1920
        // screen gives 1080 / 1280 = 0.84375.
        float screenMinSide = Math.min(metric.widthPixels, metric.heightPixels);
        float scale = screenMinSide / 1280f;
        // An IOException from any asset stops the rest of this block, so later images stay unset;
        // the activity still carries on.
        try {
            SdkVersion.setBackgroundAsset(layout, "Stage/Background/Select.png");
            logoImageView.setImageBitmap(BitmapLoader.loadScaledBitmap(getResources(),
                    "Logo.png", scale));
            // A StateListDrawable uses the first state set that matches, so the pressed image is
            // added before the empty set, which matches every state.
            StateListDrawable backStates = new StateListDrawable();
            backStates.addState(new int[]{android.R.attr.state_pressed},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "BackActive.png")));
            backStates.addState(new int[]{},
                    new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getAssets(), "Back.png")));
            backImageView.setImageDrawable(backStates);
        } catch (IOException exp) {
            exp.printStackTrace();
        }

        //设置课程介绍简要
        TextView firstSeriesTextView = (TextView) findViewById(R.id.first_series_text);
        // Lets the intro scroll inside its own TextView; line spacing is 1.2 times the font
        // height.
        firstSeriesTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        firstSeriesTextView.setLineSpacing(0f, 1.2f);
        TextView secondSeriesTextView = (TextView) findViewById(R.id.second_series_text);
        secondSeriesTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        secondSeriesTextView.setLineSpacing(0f, 1.2f);
        // One title, so the branch below always runs: the second intro becomes INVISIBLE, still
        // taking its layout space, and the grid uses one column.
        String[] seriesTitle = {"丹朱系列"};
        int columnCount = 2;//列数
        if (seriesTitle.length == 1) {
            secondSeriesTextView.setVisibility(View.INVISIBLE);
            columnCount = 1;
        }
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);//固定大小
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        // The click position indexes seriesTitle directly, so the adapter must show exactly these
        // titles, in this order.
        CooperationAdapter adapter = new CooperationAdapter(getApplicationContext(),
                seriesTitle, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent it = new Intent(CooperationActivity.this,
                        StageActivity.class);
                it.putExtra("Title", seriesTitle[position]);
                startActivity(it);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    layoutManager.findFirstVisibleItemPosition();
                    layoutManager.findLastVisibleItemPosition();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started in onResume and stopped in onPause, so it only sounds while this screen is
        // visible.
        SoundManager.playMusic(this, BackgroundMusicScene.Main);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.stopMusic();
    }

    /**
     * The view argument is not read; the method only closes this screen.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBackClick(View backImageView) {
        finish();
    }
}
