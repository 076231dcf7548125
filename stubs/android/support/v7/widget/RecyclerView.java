// Stand-in for the support library's android.support.v7.widget.RecyclerView: a plain vertical list that binds
// each item of its adapter into a child view (no recycling; put it in a ScrollView to scroll), with its
// ViewHolder, LayoutManager and scroll listeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Unlike the library's RecyclerView, which accepts null to clear its adapter, a null
        // adapter throws here.
        adapter.recyclerView = this;
        rebind();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Scrolls the enclosing ScrollView to the item. */
    public void smoothScrollToPosition(int position) {
        ViewParent parent = getParent();
        // The library scrolls the list itself through its LayoutManager; this stub scrolls only a
        // ScrollView parent and does nothing otherwise.
        if (parent instanceof ScrollView && getChildCount() > 0) {
            View child = getChildAt(Math.max(0, Math.min(position, getChildCount() - 1)));
            ((ScrollView) parent).smoothScrollTo(0, child.getTop());
            // Listeners get one onScrolled with the child's top as dy, then IDLE at once; the
            // library reports SETTLING and stepwise deltas first.
            for (OnScrollListener l : scrollListeners) {
                l.onScrolled(this, 0, child.getTop());
                l.onScrollStateChanged(this, SCROLL_STATE_IDLE);
            }
        }
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** The adapter position of the item this child shows; -1 for a view that is no item's. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.mPosition;
            }
        }
        return -1;
    }

    /** Binds every item again; an item whose view stays the same keeps its place (and its focus). */
    @SuppressWarnings("unchecked")
    private void rebind() {
        holders.clear();
        List<View> views = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = adapter.onCreateViewHolder(this, type);
            holder.mItemViewType = type;
            holder.mPosition = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            views.add(holder.itemView);
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!views.contains(getChildAt(i))) {
                removeViewAt(i);
            }
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (i >= getChildCount() || getChildAt(i) != view) {
                if (view.getParent() == this) {
                    removeView(view);
                }
                addView(view, i);
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebind();
            }
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final int getPosition() {
            return mPosition;
        }
    }
}
