/*
 * Full-screen, keep-screen-on host for QuestionFragment, built for the LevelId passed as the
 * "Section" extra, with the Problem music playing while resumed. The activity listens to both
 * QuestionFragment and SectionSelectDialog. A section chosen in the question view opens a
 * SectionSelectDialog, and the index picked there is sent back to the question fragment found by
 * tag. The question fragment lives in the framework FragmentManager, while the dialog uses the
 * support manager.
 */
package com.cydador.go.app.content.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.cydador.go.app.R;

import unnamed.BackgroundMusicScene;
import unnamed.LevelId;
import unnamed.QuestionFragment;
import unnamed.SectionSelectDialog;
import unnamed.SectionUtils;
import unnamed.SoundManager;

public class AnswerActivity extends FragmentActivity
        implements QuestionFragment.OnSectionSelectListener,
        SectionSelectDialog.OnSectionSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_answer);

        SectionUtils.INSTANCE.clearSection(null);

        // Only on first creation; after recreation the framework restores the fragment, and adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            LevelId section = getIntent().getParcelableExtra("Section");
            // Added to the framework manager under "board_fragment", so onSectionIndexSelected
            // must look it up there with the same tag.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, QuestionFragment.newInstance(section),
                            "board_fragment")
                    .setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the newest intent; the question fragment already shown is
        // not rebuilt from it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so music only plays while this screen is in front.
        SoundManager.stopMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.playMusic(this, BackgroundMusicScene.Problem);
    }

    @Override
    public void onSectionSelected(LevelId sectionId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prevDialogFragment = getSupportFragmentManager()
                .findFragmentByTag("SectionSelectDialog");
        // A previous dialog is removed in the same transaction, so only one section dialog is
        // shown at a time.
        if (prevDialogFragment != null) {
            transaction.remove(prevDialogFragment);
        }
        // show(transaction, tag) adds the dialog and commits the transaction.
        SectionSelectDialog.newInstance(sectionId).show(transaction, "SectionSelectDialog");
    }

    @Override
    public void onSectionIndexSelected(int index) {
        QuestionFragment questionFragment = (QuestionFragment) getFragmentManager()
                .findFragmentByTag("board_fragment");
        // The fragment can be absent if the lookup runs before it is attached.
        if (questionFragment != null) {
            questionFragment.showQuestion(index);
        }
    }
}
