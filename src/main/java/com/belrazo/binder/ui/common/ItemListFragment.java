package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.isdk.protocol.DataNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain screen listing items by name (list id android.R.id.list), reloaded on resume; a tap goes to
 * onItemClick.
 */
public abstract class ItemListFragment<T> extends Fragment {
    /**
     * Rows match items by index; a click looks the item up by its row's position.
     */
    protected final List<T> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The items to list, in order. */
    protected abstract List<T> loadItems();

    protected abstract String getName(T item);

    protected void onItemClick(T item) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The list has no header views, so the row position is also the index into items.
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    protected void reload() {
        // Before onCreateView there is no adapter to fill, so nothing is loaded.
        if (adapter == null) {
            return;
        }
        items.clear();
        // loadItems runs on the main thread on every resume, and its order becomes the row order.
        items.addAll(loadItems());
        adapter.clear();
        for (T item : items) {
            adapter.add(getName(item));
        }
    }

    /** The list property of a stored item (each entry with its id), read from the store (RETRIEVE_LIST). */
    protected static List<DataNode> list(String objectId, String itemId, String property) {
        // Returns whatever BaseEntity.list gives for these ids, read through the client's SDK.
        return BaseEntity.list(BinderClient.getSdk(), objectId, itemId, property);
    }
}
