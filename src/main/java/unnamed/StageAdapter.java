/*
 * Lists six stages with icons decoded once in the constructor. Each stage's view type comes from
 * StageAccess: 1 when unlocked, which shows passed-level progress; 2 for a locked stage in range,
 * which shows a trial label; and 0 otherwise, which shows the locked icon. Taps on the icon report
 * the adapter position.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.app.R;

import java.io.IOException;

public class StageAdapter extends RecyclerView.Adapter {
	public class StageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView icon;
		TextView trialLabel;

		StageHolder(View v) {
			super(v);
			icon = (ImageView) v.findViewById(R.id.stage_icon);
			icon.setOnClickListener(this);
			trialLabel = (TextView) v.findViewById(R.id.trial);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	/**
	 * Six icons, so the list always has six rows.
	 */
	private final Drawable[] stageIcons;
	private final Drawable[] lockedIcons;
	private final String[] seriesNames;
	private StageAccess stageAccess;
	private OnItemClickListener clickListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((StageHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		return createItem(group, viewType);
	}
	
	public StageAdapter(Context context, OnItemClickListener listener) {
		this.clickListener = listener;
		this.stageAccess = new StageAccess(context);
		int sampledWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Keeps the 1082:343 artwork ratio, so a 1080 px wide screen asks for 1080 x 342.
		int sampledHeight = sampledWidth * 343 / 1082 ;//宽度/高度不变
		

		stageIcons = new Drawable[6];
		lockedIcons = new Drawable[6];

		try {
			for (int i = 0; i < this.stageIcons.length; ++i) {
				
				this.stageIcons[i] = new ResourceDrawable(context.getResources(), 
						BitmapLoader.decodeSampledAsset(context.getAssets(), 
								"Stage/Stage/stage" + (i + 1) + ".png", sampledWidth, sampledHeight));
				
				// Locked icons are decoded at full size. Stage 1 uses the stage2 file, and every
				// other stage uses its own.
				this.lockedIcons[i] = new BitmapDrawable(context.getResources(),
									BitmapLoader.decodeAsset(context.getAssets(), "Stage/Stage/stage" + (i == 0 ? 2 : i + 1) + ".png"));

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.seriesNames = context.getResources().getStringArray(R.array.stage_series);
		LevelId.fromStrings("1", "1", "1").getState(context);
	}

	public StageHolder createItem(ViewGroup group, int viewType) {
		View v = LayoutInflater.from(group.getContext())
			.inflate(R.layout.item_stage, group, false);
		
		return new StageHolder(v);
	}

	public void bindItem(StageHolder holder, int position) {
		if (getItemViewType(position) == 1) {
			holder.icon.setImageDrawable(stageIcons[position]);
			holder.trialLabel.setVisibility(View.VISIBLE);
			
			// Shows passed levels over total levels, for example "5/12" for a stage with three
			// sections.
			String progress = String.valueOf(LevelId.countStagePassed(position + 1))
				+ '/' + SectionUtils.INSTANCE.getSectionsInStage(position + 1) * 4;
			holder.trialLabel.setText(progress);
		} else if (getItemViewType(position) == 2) {
			holder.icon.setImageDrawable(stageIcons[position]);
			holder.trialLabel.setVisibility(View.VISIBLE);
			holder.trialLabel.setText("试用");
		} else {
			holder.icon.setImageDrawable(lockedIcons[position]);
			holder.trialLabel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Unlocked stages give 1. A locked stage at positions 0..5 gives 2, and any other position
		// gives 0.
		return stageAccess.isStageUnlocked(position + 1) ? 1 : (position >= 0 && position < 6) ? 2 : 0;
	}

	@Override
	public int getItemCount() {
		return stageIcons.length;
	}
}
