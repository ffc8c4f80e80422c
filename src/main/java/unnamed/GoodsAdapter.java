/*
 * Lists each course from the stage_series array, plus a final bundle row, as checkboxes. Ticking a
 * row adds its name and price to an insertion-ordered map, and unticking removes it. Each label
 * shows the price and whether that item, or the bundle, is marked bought in the stage-lock
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cydador.go.app.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 商品列表：stage_series 中的各课程与合订版，每行一个勾选框，显示价格及是否已购买。
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsHolder> {
	private static final String BUNDLE = "合订版";
	/**
	 * Every course costs the same. Only the bundle has its own price, picked by priceOf from the
	 * name.
	 */
	private static final double COURSE_PRICE = 12.0, BUNDLE_PRICE = 60.0;

	public static class GoodsHolder extends RecyclerView.ViewHolder {
		final CheckBox checkBox;

		GoodsHolder(CheckBox checkBox) {
			super(checkBox);
			this.checkBox = checkBox;
		}
	}

	private final Context context;
	private final String[] goodsNames;
	private final Map<String, Double> chosenGoods = new LinkedHashMap<String, Double>();

	public GoodsAdapter(Context context, String course) {
		this.context = context;
		String[] courses = context.getResources().getStringArray(R.array.stage_series);
		// One extra slot at the end holds the bundle, so position courses.length is the bundle
		// row.
		goodsNames = new String[courses.length + 1];
		System.arraycopy(courses, 0, goodsNames, 0, courses.length);
		goodsNames[courses.length] = BUNDLE;
		// Pre-selects the row whose name equals the course passed in. A null or unknown course
		// selects nothing.
		for (String name : goodsNames) {
			if (name.equals(course))
				chosenGoods.put(name, priceOf(name));
		}
	}

	/** 已选商品及其价格 */
	public Map<String, Double> getGoods() {
		// Returns the live map rather than a copy, so later ticks and unticks show up in it.
		return chosenGoods;
	}

	private static double priceOf(String name) {
		return BUNDLE.equals(name) ? BUNDLE_PRICE : COURSE_PRICE;
	}

	@Override
	public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GoodsHolder(new CheckBox(parent.getContext()));
	}

	@Override
	public void onBindViewHolder(GoodsHolder holder, int position) {
		final String name = goodsNames[position];
		SharedPreferences sp = new UserStore.UserPrefs(context).getStageLockPrefs("");
		// Owning the bundle counts as owning every course. For example, with the bundle bought,
		// each course row reads as bought.
		boolean bought = sp.getBoolean(name, false) || sp.getBoolean(BUNDLE, false);
		// The old listener is detached first, so setChecked on a recycled row does not add or
		// remove the previous row's item.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(chosenGoods.containsKey(name));
		holder.checkBox.setText(String.format(Locale.CHINA, "%s  ￥%.2f%s", name, priceOf(name),
				bought ? "（已购买）" : ""));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					chosenGoods.put(name, priceOf(name));
				else
					chosenGoods.remove(name);
			}
		});
	}

	@Override
	public int getItemCount() {
		return goodsNames.length;
	}
}
