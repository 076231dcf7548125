/*
 * Lists the organization's binders through OrgBindersInteractor. A tap then takes one of two
 * paths: it finishes the host activity with the picked binder, or it opens a file list of that
 * binder. The arguments bundle steers every step: "sourceBoardId" is both the binder hidden from
 * the list and the target of a file copy, and "show_files" chooses the tap path.
 */
package com.belrazo.binder.core.binders.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.chat.ChatPresenterImpl;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.vo.ChatItemVo;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks one of the user's binders (the "sourceBoardId" one only with "show_current_binder"), to post the text
 * "data" in when it is given; the screen closes with it as "UserBinderVO" and the arguments' "action_id". With
 * "show_files", the picked binder's files are listed instead, and the one tapped is copied into the "sourceBoardId"
 * binder before the screen closes.
 */
public class SelectBinderFragment extends ItemListFragment<Binder> {

    @Override
    protected List<Binder> loadItems() {
        // The list is filled inside the callback. The shown loadBinders calls onCompleted before
        // it returns, so the list is complete when it is handed back.
        final List<Binder> binders = new ArrayList<>();
        final String source = getArguments().getString("sourceBoardId");
        final boolean showSource = getArguments().getBoolean("show_current_binder");
        new OrgBindersInteractor().loadBinders(BinderClient.getSdk().getOrgId(), new ResultCallback<List<Binder>>() {
            @Override
            public void onCompleted(List<Binder> result) {
                for (Binder binder : result) {
                    // Every binder is kept when showSource is set; otherwise the one whose id
                    // equals source is dropped. For binders b1, b2, b3 and source b2 the list is
                    // b1, b3. A null source drops none, since equals(null) is false.
                    if (showSource || !binder.getId().equals(source)) {
                        binders.add(binder);
                    }
                }
            }

            // An error leaves the list empty.
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        return binders;
    }

    @Override
    protected String getName(Binder binder) {
        return binder.getName();
    }

    @Override
    protected void onItemClick(Binder binder) {
        // The file path returns before any result is set, so the host activity stays open until a
        // copy completes.
        if (getArguments().getBoolean("show_files")) {
            pickFile(binder.getId());
            return;
        }
        // Only the object id is set on the binder passed to the chat and to the result.
        Binder3 picked = new Binder3();
        picked.setObjectId(binder.getId());
        String forwarded = getArguments().getString("data");
        if (forwarded != null) {
            // a message forwarded from a chat is posted in the binder picked
            ChatPresenterImpl chat = new ChatPresenterImpl();
            chat.setBinder(picked);
            chat.sendMessage(forwarded, null, 0L, null, null);
        }
        // The result carries the picked binder wrapped for parcelling and the caller's
        // "action_id", which is 0 when the arguments lack it.
        getActivity().setResult(Activity.RESULT_OK, new Intent()
                .putExtra("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(picked)))
                .putExtra("action_id", getArguments().getInt("action_id")));
        getActivity().finish();
    }

    /** Lists the binder's files by name; the one tapped is copied as the chat's "Copy to" copies. */
    private void pickFile(String binderId) {
        // Only the binder id is set on the object the subscriber watches.
        BinderObject source = new BinderObject();
        source.setBinderId(binderId);
        final SubFileSubscriber files = new SubFileSubscriberImpl();
        files.subscribe(source, null, null);
        files.fetchSubFiles(null, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(final List<BinderFile> result) {
                // names[i] belongs to result.get(i), so the dialog's index "which" picks the
                // matching file.
                String[] names = new String[result.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = result.get(i).getName();
                }
                new AlertDialog.Builder(getActivity()).setItems(names, (dialog, which) -> files.copyFiles(
                        Collections.singletonList(result.get(which)), getArguments().getString("sourceBoardId"), null,
                        null, false, false, new ResultCallback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> copies) {
                                // The subscriber is cleaned up before the activity finishes; no
                                // result is set on this path.
                                files.cleanup();
                                getActivity().finish();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                // On failure only the subscriber is released; the dialog has
                                // closed and the list screen stays open.
                                files.cleanup();
                            }
                        })).show();
            }

            // A failed fetch shows no dialog.
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }
}
