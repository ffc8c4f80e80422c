/*
 * Lists the stages through a StageAdapter in a vertical RecyclerView. A tap starts SectionActivity
 * for that 1-based stage from the host activity, so the result reaches the activity's
 * onActivityResult rather than the fragment's. While started, the fragment listens to two
 * preference files from UserStore.UserPrefs, stage locks and game status. Any change redraws the
 * whole list. onStart registers and onStop unregisters, so the two must stay paired.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydador.go.app.R;
import com.cydador.go.app.content.ui.SectionActivity;

/**
 * 系列的一页：六个阶段的列表。点选一个阶段打开它的小节，阶段号兼作请求码，
 * 通过的阶段由StageActivity按请求码收到结果。标签随购买和进度的变化重新显示。
 */
public class StageListFragment extends Fragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreateView and used by onStart and the preference callback, so neither may run
	 * before the view exists.
	 */
	private RecyclerView recyclerView;

	/**
	 * 各系列页列出的都是这六个阶段，页号不影响列表。
	 */
	public static StageListFragment newInstance(int position) {
		return new StageListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recycler, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new StageAdapter(getActivity(), new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				Intent it = new Intent(getActivity(), SectionActivity.class);
				// Adapter positions start at 0 and stages at 1, so position 0 becomes stage 1,
				// sent both as the extra and as request code 1.
				it.putExtra("Stage", position + 1);
				// Started on the activity, not the fragment, so the request code reaches the
				// activity as given.
				getActivity().startActivityForResult(it, position + 1);
			}
		}));
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		UserStore.UserPrefs prefs = new UserStore.UserPrefs(getActivity());
		prefs.getStageLockPrefs("").registerOnSharedPreferenceChangeListener(this);
		prefs.getGameStatusPrefs("").registerOnSharedPreferenceChangeListener(this);
		//停止期间（答题、购买）的变化收不到通知，回来时重新显示
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		UserStore.UserPrefs prefs = new UserStore.UserPrefs(getActivity());
		prefs.getStageLockPrefs("").unregisterOnSharedPreferenceChangeListener(this);
		prefs.getGameStatusPrefs("").unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Any key change redraws every row, because a lock or status change may alter any stage's
		// label.
		recyclerView.getAdapter().notifyDataSetChanged();
	}
}
