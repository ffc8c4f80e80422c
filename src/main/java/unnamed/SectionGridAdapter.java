/*
 * Fills a chapter's grid with one cell per level, four levels per section. Each cell's stored
 * BoardState is read through LevelId and returned as the view type. bindItem then uses that same
 * state to choose the cell image from drawables held by the activity. Only the tapped image
 * forwards clicks, passing its adapter position to the listener.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.app.R;
import com.cydador.go.app.content.ui.SectionActivity;

public class SectionGridAdapter extends RecyclerView.Adapter {
	private SectionActivity activity;
	private Typeface typeface;
	private OnItemClickListener clickListener;
	/**
	 * Chapter number passed into every LevelId built in getItemViewType.
	 */
	private int chapterId;

	/**
	 * Inner class, so clicks reach the adapter's listener through getAdapterPosition().
	 */
	public class SectionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView image;
		TextView label;

		SectionItemHolder(View v) {
			super(v);
			image = (ImageView) v.findViewById(R.id.subsection_img);
			image.setOnClickListener(this);
			label = (TextView) v.findViewById(R.id.subsection);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((SectionItemHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		return createItem(group, viewType);
	}

	public SectionGridAdapter(SectionActivity activity, int chapterId, OnItemClickListener clickListener) {
		this.clickListener = clickListener;
		this.activity = activity;
		this.chapterId = chapterId;
		// The font is loaded once here and reused for every label.
		this.typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/HOBOSTD.OTF");
	}

	public SectionItemHolder createItem(ViewGroup group, int viewType) {
		View v = LayoutInflater.from(group.getContext())
			.inflate(R.layout.grid_item_section, group, false);

		return new SectionItemHolder(v);
	}

	@SuppressWarnings("deprecation")
	public void bindItem(SectionItemHolder holder, int position) {
		// The view type is the BoardState ordinal, so each state gets its own pool of recycled
		// holders.
		int state = getItemViewType(position);

		// A locked cell stacks the lock image over the hidden-unlock image and hides the number.
		if (state == BoardState.Lock.ordinal()) {
			holder.image.setImageDrawable(new LayerDrawable(
				new Drawable[]{this.activity.hiddenUnlockDrawable, this.activity.lockDrawable}));
			holder.label.setVisibility(View.GONE);
		} else {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setTypeface(typeface);
			// Cells are numbered from 1 across the whole chapter, so position 5 shows "6".
			holder.label.setText(String.valueOf(position + 1));
			// The label is given the lock image's intrinsic size, so every unlocked cell's number
			// occupies the same box.
			holder.label.setWidth(this.activity.lockDrawable.getIntrinsicWidth());
			holder.label.setHeight(this.activity.lockDrawable.getIntrinsicHeight());

			if (state == BoardState.Forbid.ordinal()) {
				holder.label.setTextColor(Color.GRAY);
				holder.image.setImageDrawable(this.activity.unlockDrawable);
			}else if (state == BoardState.Open.ordinal()) {
				holder.image.setImageDrawable(new ResourceDrawable(this.activity.openDrawable));
			}else if (state == BoardState.PassLow.ordinal()) {
				holder.image.setImageDrawable(new ResourceDrawable(
					this.activity.getResources(), this.activity.pass1Drawable.getBitmap()));
			}else if (state == BoardState.PassMiddle.ordinal()) {
				holder.image.setImageDrawable(new ResourceDrawable(
					this.activity.getResources(), this.activity.pass2Drawable.getBitmap()));
			}else if (state == BoardState.PassHigh.ordinal()) {
				holder.image.setImageDrawable(new ResourceDrawable(
					this.activity.getResources(), this.activity.pass3Drawable.getBitmap()));
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 6 gives section 6 / 4 + 1 = 2 and level 6 % 4 + 1 = 3. The state is
		// read from storage each time this runs.
		LevelId level = LevelId.fromStrings(String.valueOf(this.chapterId),
										  String.valueOf(position / 4 + 1),
										  String.valueOf(position % 4 + 1));
		return level.getState(this.activity).ordinal();
	}

	@Override
	public int getItemCount() {
		// Four levels per section, matching the division by 4 in getItemViewType.
		return SectionUtils.INSTANCE.getSectionsInStage(this.chapterId) * 4;
	}
}
