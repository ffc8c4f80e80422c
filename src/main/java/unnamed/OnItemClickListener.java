/*
 * Callback through which list adapters report a tapped row and its position to their screen.
 */
package unnamed;

import android.view.View;

/**
 * 列表项点击回调，position为该项在适配器中的位置
 */
public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
