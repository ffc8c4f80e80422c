/*
 * Shows one full-width text tile per series title. Each holder listens to its own tile and
 * forwards a tap, with the adapter position, to the listener given at construction. Tiles are
 * built in code with fixed colours and text size, so no layout resource is used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 系列列表：每个系列一块标题牌，点选后由监听者打开该系列的阶段列表。
 */
public class CooperationAdapter extends RecyclerView.Adapter<CooperationAdapter.SeriesHolder> {
	public class SeriesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView tile;

		SeriesHolder(TextView tile) {
			super(tile);
			this.tile = tile;
			tile.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A null listener makes taps do nothing. getAdapterPosition can return NO_POSITION
			// (-1) while the list is being updated, so the listener may see that value.
			if (clickListener != null) {
				clickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	private final Context context;
	private final String[] titles;
	private final OnItemClickListener clickListener;

	public CooperationAdapter(Context context, String[] titles, OnItemClickListener listener) {
		this.context = context;
		this.titles = titles;
		this.clickListener = listener;
	}

	@Override
	public SeriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView tile = new TextView(parent.getContext());
		tile.setGravity(Gravity.CENTER);
		tile.setBackgroundColor(Color.rgb(0x8B, 0x5A, 0x2B));
		tile.setTextColor(Color.WHITE);
		tile.setTextSize(32);
		// 标题牌高为屏高的三分之一
		tile.setMinHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
		return new SeriesHolder(tile);
	}

	@Override
	public void onBindViewHolder(SeriesHolder holder, int position) {
		// Position indexes titles directly, which is why getItemCount returns this array's length.
		holder.tile.setText(titles[position]);
	}

	@Override
	public int getItemCount() {
		return titles.length;
	}
}
