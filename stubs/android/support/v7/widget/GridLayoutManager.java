// Stand-in for the v7 RecyclerView library's GridLayoutManager, which no registry here serves:
// lays the items out in spanCount columns with the framework's GridView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A spanCount below 1 is taken here without a check; the real GridLayoutManager throws
        // IllegalArgumentException.
        this.spanCount = spanCount;
    }

    @Override
    AbsListView createListView(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(spanCount);
        return grid;
    }
}
