// Stand-in for the v7 RecyclerView library's RecyclerView (with its Adapter, ViewHolder,
// LayoutManager and OnScrollListener), which no registry here serves. Built on the framework's
// ListView and GridView: the layout manager picks the list widget, the adapter's holders are
// created through onCreateViewHolder and bound through onBindViewHolder.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private LayoutManager layoutManager;
    private Adapter adapter;
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Every item has the view's size here, so the hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            removeView(layoutManager.listView);
        }
        layoutManager = layout;
        // A null layout throws here, while the library's RecyclerView accepts null to clear its
        // layout manager.
        layout.listView = layout.createListView(getContext());
        layout.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
                    listener.onScrollStateChanged(RecyclerView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
            }
        });
        if (adapter != null) {
            layout.listView.setAdapter(adapter.listAdapter);
        }
        addView(layout.listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (layoutManager != null) {
            layoutManager.listView.setAdapter(adapter == null ? null : adapter.listAdapter);
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        // With no layout manager set this throws, while the library's RecyclerView logs an error
        // and returns.
        layoutManager.listView.setSelection(position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /** The framework adapter that the list widget shows; it creates and binds the holders. */
        final BaseAdapter listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                int viewType = Adapter.this.getItemViewType(position);
                VH holder = convertView == null ? null : (VH) convertView.getTag();
                if (holder == null || holder.viewType != viewType) {
                    holder = onCreateViewHolder(parent, viewType);
                    holder.viewType = viewType;
                    holder.itemView.setTag(holder);
                }
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            listAdapter.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position the holder was last bound to, or -1 before its first bind. */
        public final int getAdapterPosition() {
            // After notifyDataSetChanged this still gives the last bound position, while the
            // library gives -1 until the next layout.
            return position;
        }
    }

    public abstract static class LayoutManager {
        AbsListView listView;

        /** Makes the framework list widget that lays the items out. */
        abstract AbsListView createListView(Context context);
    }

    /**
     * This stub only forwards scroll-state changes; the library's listener also gets
     * onScrolled(recyclerView, dx, dy) calls.
     */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}
