/*
 * Lists the folders of the binder named in the arguments, showing each node's "name". A tap
 * finishes the host activity with that folder's id and the caller's action id.
 */
package com.belrazo.binder.core.select.folder;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.isdk.protocol.DataNode;

import java.util.List;

/**
 * Picks a folder of the binder "sourceBoardId"; the screen closes with its id ("folder_id") and the arguments'
 * "action_id".
 */
public class SelectFolderFragment extends ItemListFragment<DataNode> {
    public static final String FRAGMENT_TAG = "select_folder_fragment";

    @Override
    protected List<DataNode> loadItems() {
        return list(getArguments().getString("sourceBoardId"), "", "folders");
    }

    @Override
    protected String getName(DataNode folder) {
        return folder.getString("name");
    }

    @Override
    protected void onItemClick(DataNode folder) {
        // The folder id comes from the node's "id" field; "action_id" is 0 when the arguments lack
        // it.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("folder_id", folder.getString("id"))
                .putExtra("action_id", getArguments().getInt("action_id")));
        getActivity().finish();
    }
}
