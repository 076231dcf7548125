// Stand-in for the support library's LinearLayoutManager: the vertical layout of the RecyclerView stand-in, which
// shows every item, so the visible range is the whole list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null || recyclerView.getChildCount() == 0 ? -1 : 0;
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.getChildCount() - 1;
    }
}
