/*
 * Shows the current stage's sections as a 4-column grid whose cell types are BoardState ordinals.
 * A locked cell offers a Snackbar action that requests the user's IA from ContactWithService and
 * opens WXPayEntryActivity for the stage's course. A forbidden cell toasts a hint, and any other
 * cell starts AnswerActivity for that section. The last tapped position per stage is stored in
 * default SharedPreferences and scrolled back to on creation. While started, the fragment listens
 * to the stage lock and game status preferences and redraws the grid on any change, such as
 * PayReceiver rewriting the unlocked courses.
 */
package com.cydador.go.app.content.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydador.go.app.R;
import com.cydador.go.app.content.controller.PayReceiver;
import com.cydador.go.app.network.ContactWithService;
import com.cydador.go.app.wxapi.WXPayEntryActivity;

import unnamed.BoardState;
import unnamed.DeviceId;
import unnamed.LevelId;
import unnamed.NetworkUtils;
import unnamed.OnItemClickListener;
import unnamed.SectionGridAdapter;
import unnamed.UserStore;

public class SectionFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as a field because the click listener, onStart and the preference callback all reach
     * the adapter through it.
     */
    private RecyclerView recyclerView;
    /**
     * Set after AnswerActivity is started and cleared in onResume, so repeated taps before
     * returning open nothing.
     */
    private boolean sectionOpened = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler, container, false);
        // Read from the host activity's intent with the same default of 1 that SectionActivity
        // uses.
        final int stage = getActivity().getIntent().getIntExtra("Stage", 1);
        //初始化Section列表
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);//固定大小
        // Four cells per row: position / 4 is the row and position % 4 the column, both 0-based.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        SectionGridAdapter adapter = new SectionGridAdapter((SectionActivity) getActivity(), stage,
                new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The adapter's view types must be BoardState ordinals for these comparisons to
                // hold.
                if (recyclerView.getAdapter().getItemViewType(position)
                        == BoardState.Lock.ordinal()) {
                    // getView is null once the view is destroyed; then no Snackbar is shown.
                    if (getView() != null) {
                        final Snackbar snackbar = Snackbar.make(getView(), R.string.not_bought_hint,
                                Snackbar.LENGTH_LONG)
                                .setAction("点我解锁", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {//向服务器请求用户IA
                                        // When offline, the tap does nothing: no request is sent
                                        // and no pay screen opens.
                                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                            return;
                                        }
                                        Intent msgIntent = new Intent(getActivity(),
                                                ContactWithService.class);
                                        msgIntent.putExtra("Action", PayReceiver.actionIaLogin);
                                        msgIntent.putExtra("Cmd", "q用户登录IA");
                                        Bundle userBundle = new Bundle();
                                        userBundle.putString("设备Id",
                                                new DeviceId(getActivity())
                                                        .getId().toString());
                                        msgIntent.putExtras(userBundle);
                                        getActivity().startService(msgIntent);

                                        // The pay screen is opened right after the request is
                                        // sent, without waiting for its reply; the course name
                                        // comes from stage_series at stage - 1.
                                        String course = getResources()
                                                .getStringArray(R.array.stage_series)[stage - 1];
                                        Intent it = new Intent(getActivity(),
                                                WXPayEntryActivity.class);
                                        it.putExtra("Course", course);
                                        startActivity(it);
                                    }
                                });
                        snackbar.setActionTextColor(Color.CYAN);
                        // The text view id comes from the Snackbar layout of the design library;
                        // it is recolored white to stand out from the cyan action.
                        TextView textView = (TextView) snackbar.getView()
                                .findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } else if (recyclerView.getAdapter().getItemViewType(position)
                        == BoardState.Forbid.ordinal()) {
                    Toast.makeText(getActivity(), R.string.last_section_not_passed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!sectionOpened) {//防快速点击
                        TextView sectionTextView = (TextView)
                                getActivity().findViewById(R.id.section_text);
                        // Takes the first three characters of the trimmed intro text, so that text
                        // must be at least three characters long.
                        String title = sectionTextView.getText().toString().trim().substring(0, 3);
                        // Example: position 5 in stage 2 becomes row 5 / 4 + 1 = 2 and column 5 %
                        // 4 + 1 = 2, i.e. fromStrings("2", "2", "2").
                        LevelId sectionId = LevelId.fromStrings(String.valueOf(stage),
                                String.valueOf(position / 4 + 1), String.valueOf(position % 4 + 1));
                        Intent it = new Intent(getActivity(), AnswerActivity.class);
                        it.putExtra("Title", title);
                        it.putExtra("Section", sectionId);
                        // Started through the activity with the stage as request code, so the
                        // result lands in SectionActivity.onActivityResult, not in this fragment.
                        getActivity().startActivityForResult(it, stage);
                        sectionOpened = true;
                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Example key for stage 2: Stage2LastSection; it is read back when the
                        // view is next created.
                        editor.putInt("Stage" + stage + "LastSection", position);
                        editor.apply();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        int lastSection = preferences.getInt("Stage" + stage + "LastSection", 0);
        // The saved cell is placed a quarter of the screen height below the top, e.g. 480 px on a
        // 1920-pixel-tall screen.
        int sectionHeight = getResources().getDisplayMetrics().heightPixels / 4;
        ((GridLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(lastSection, sectionHeight);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //解锁状态监听
        SharedPreferences courseListPrefs =
                new UserStore.UserPrefs(getActivity()).getStageLockPrefs("");
        SharedPreferences gameStatusPrefs =
                new UserStore.UserPrefs(getActivity()).getGameStatusPrefs("");
        // The fragment itself is the listener, so it must be unregistered with the same
        // preferences in onStop.
        courseListPrefs.registerOnSharedPreferenceChangeListener(this);
        gameStatusPrefs.registerOnSharedPreferenceChangeListener(this);
        //停止期间（答题、购买）的状态变化收不到通知，回来时重新显示
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences courseListPrefs =
                new UserStore.UserPrefs(getActivity()).getStageLockPrefs("");
        SharedPreferences gameStatusPrefs =
                new UserStore.UserPrefs(getActivity()).getGameStatusPrefs("");
        // Mirrors onStart, so no callbacks reach the adapter while the fragment is stopped.
        courseListPrefs.unregisterOnSharedPreferenceChangeListener(this);
        gameStatusPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        // Clears the tap guard each time the fragment comes back, e.g. after AnswerActivity
        // closes.
        sectionOpened = false;
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any changed key in either file redraws the whole grid.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
