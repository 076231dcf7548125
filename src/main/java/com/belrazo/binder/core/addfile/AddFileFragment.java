/*
 * Opens the file picker once, when the fragment is first created. onActivityResult then turns each
 * picked uri into a local file and starts its upload through a ChatContentCreatorImpl set to the
 * binder's id. pending counts the uris still open; done lowers it after a success, a failure or an
 * unreadable uri, and the activity finishes when it reaches zero. A cancelled pick, or one with no
 * uris, finishes the activity at once.
 */
package com.belrazo.binder.core.addfile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.auth.ChatContentCreatorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.common.file.LocalFileInfo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.util.FilePicker;
import com.belrazo.binder.ui.util.FileTypeUtil;
import com.belrazo.binder.ui.util.UriUtil;
import com.belrazo.binder.ui.vo.ChatItemVo;

import org.parceler.Parcels;

import java.util.List;

/**
 * Adds files from more places: the system's document picker (with the cloud storage apps it offers), each
 * picked file uploaded into the binder of "UserBinderVO"; the screen closes when they are.
 */
public class AddFileFragment extends Fragment {
    private int pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment re-created while the picker is open does not start a second pick.
        if (savedInstanceState == null) {
            FilePicker.pickFiles(this, 1, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("picking", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = resultCode == Activity.RESULT_OK ? FileTypeUtil.getUrisFromIntent(data) : null;
        if (uris == null || uris.isEmpty()) {
            getActivity().finish();
            return;
        }
        ChatItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        BinderObject binder = new BinderObject();
        binder.setBinderId(vo.getBinder().getBinderId());
        ChatContentCreatorImpl creator = new ChatContentCreatorImpl();
        creator.init(binder);
        // pending holds the full count before any upload starts, so a callback that returns at
        // once cannot bring it to zero early.
        pending = uris.size();
        for (Uri uri : uris) {
            LocalFileInfo file = UriUtil.toLocalFileInfo(getActivity(), uri);
            if (file == null) {
                // An unreadable uri still counts down. With three uris and one unreadable, pending
                // drops from 3 to 2 here, and the two upload callbacks take it to 0.
                done();
                continue;
            }
            creator.createFile(null, file.getPath(), file.getName(), false, null, new ResultCallback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    done();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    done();
                }
            });
        }
    }

    private void done() {
        // Once the fragment is detached, getActivity returns null; the count still drops, but no
        // activity is finished.
        if (--pending == 0 && getActivity() != null) {
            getActivity().finish();
        }
    }
}
