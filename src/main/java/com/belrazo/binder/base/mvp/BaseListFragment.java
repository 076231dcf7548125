package com.belrazo.binder.base.mvp;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.core.base.BasePresenter;
import com.belrazo.binder.ui.common.BaseListAdapter;

/**
 * A screen whose layout holds a list (id android.R.id.list): bindAdapter shows the adapter's rows there, and a tap
 * on a row goes to onItemClicked.
 */
public class BaseListFragment<P extends BasePresenter<?, ?>> extends BaseFragment<P> {

    protected void bindAdapter(BaseListAdapter<?> adapter) {
        // Needs the created view, holding a list with android.R.id.list. Before the view exists,
        // getView() is null and this throws.
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setAdapter(adapter);
        // Taps go to onItemClicked, which is empty unless overridden.
        list.setOnItemClickListener((parent, view, position, id) -> onItemClicked(list, view, position, id));
    }

    public void onItemClicked(ListView lv, View view, int position, long id) {
    }
}
