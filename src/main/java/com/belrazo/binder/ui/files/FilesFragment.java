/*
 * Builds the Files tab on ItemListFragment, with an add button above the inherited list. loadItems
 * reads the binder id from the "UserBinderVO" argument and fetches that binder's files through a
 * new subscriber. The list reloads on resume and whenever a local "binder updated" broadcast
 * arrives while the fragment is started. Add-menu choices are mapped to action codes and passed to
 * the parent fragment.
 */
package com.belrazo.binder.ui.files;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.addfile.PendingStore;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder screen's Files tab: the binder's files by name, kept current as the binder changes, and the add
 * menu, whose actions go to the binder screen (a PendingStore.Listener) from "FILES".
 */
public class FilesFragment extends ItemListFragment<BinderFile> {
    /**
     * Registered only between onStart and onStop; updates missed while stopped are picked up by
     * the reload that onResume triggers.
     */
    private final BroadcastReceiver updates = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button add = new Button(getActivity());
        add.setId(R.id.btn_add_file);
        add.setText(R.string.Add_File);
        add.setOnClickListener(v -> openAddMenu());
        layout.addView(add);
        // The superclass builds the ListView and the adapter that reload depends on; the add
        // button sits above it in the vertical layout.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState));
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so each start and stop cycle
        // registers the receiver exactly once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updates,
                new IntentFilter("com.belrazo.action.ACTION_BINDER_UPDATED"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updates);
        super.onStop();
    }

    @Override
    protected List<BinderFile> loadItems() {
        // Requires arguments that hold a parcel under "UserBinderVO"; only the binder id is taken
        // from it.
        ChatItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        BinderObject binder = new BinderObject();
        binder.setBinderId(vo.getBinder().getBinderId());
        // A fresh subscriber on each load, scoped to a BinderObject that carries only the binder
        // id.
        SubFileSubscriberImpl files = new SubFileSubscriberImpl();
        files.subscribe(binder, null, null);
        final List<BinderFile> list = new ArrayList<>();
        // Files reach the returned list only through this callback; onError adds nothing, so an
        // error leaves the list empty.
        files.fetchSubFiles(null, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                list.addAll(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        return list;
    }

    @Override
    protected String getName(BinderFile file) {
        return file.getName();
    }

    /** The file opens in the binder's file viewer. */
    @Override
    protected void onItemClick(BinderFile file) {
        ChatNavigator.openInBinder(getActivity(), null, file);
    }

    /** The add menu; a choice is handed to the binder screen. */
    public void openAddMenu() {
        // Codes and labels come from two parallel resource arrays, and the tapped index selects
        // the code, so both arrays must match in order and length.
        final int[] codes = getResources().getIntArray(R.array.add_file_action_codes);
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.add_file_actions, (dialog, which) -> {
                    Bundle args = new Bundle();
                    // "FILES" tells the parent which tab made the request; the parent fragment
                    // must implement PendingStore.Listener, or the cast throws.
                    args.putString("REQUEST_FROM", "FILES");
                    ((PendingStore.Listener) getParentFragment()).onAction(null, codes[which], getView(), args);
                })
                .show();
    }

    /** The files list keeps no state of its own to go back through. */
    public boolean handleBackPressed() {
        return false;
    }
}
