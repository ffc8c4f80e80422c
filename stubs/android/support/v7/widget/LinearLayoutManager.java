// Stand-in for the v7 RecyclerView library's LinearLayoutManager, which no registry here serves:
// lays the items out in one column with the framework's ListView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    AbsListView createListView(Context context) {
        ListView list = new ListView(context);
        list.setDivider(null);
        return list;
    }

    /** Puts the item at position offset pixels below the top of the list. */
    public void scrollToPositionWithOffset(int position, int offset) {
        listView.setSelectionFromTop(position, offset);
    }

    public int findFirstVisibleItemPosition() {
        return listView.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return listView.getLastVisiblePosition();
    }
}
