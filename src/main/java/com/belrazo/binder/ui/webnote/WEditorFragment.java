/*
 * A screen that writes a small file into a binder's folder and uploads it. Without "web_clip" it
 * saves a titled note as an HTML file; with "web_clip" it saves a web address as an internet
 * shortcut file. Callers build its arguments with args and open it through showForResult or
 * WebClipHelper. onCreateView builds the fields, and the save button calls save, which writes the
 * file under the client's cache path and hands it to a ChatContentCreatorImpl. The activity
 * finishes with RESULT_OK only once the upload completes.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.auth.ChatContentCreatorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes a web note (a title and its text, saved as an HTML file) or, with "web_clip", clips a web page (its
 * address, saved as an internet shortcut file) into a binder's folder.
 */
public class WEditorFragment extends Fragment {
    private EditText title;
    private EditText text;

    /**
     * The host gets requestCode back when the activity finishes, and RESULT_OK is set only after a
     * successful upload.
     */
    public static void showForResult(Activity activity, Fragment host, int requestCode, BinderEntity folder,
                                     Binder3 binder) {
        host.startActivityForResult(MXStackActivity.createIntent(activity, ChatNavigator.getContainerClass(8),
                WEditorFragment.class.getName(), args(binder, folder), null), requestCode);
    }

    public static Bundle args(Binder3 binder, BinderEntity folder) {
        Bundle args = new Bundle();
        // The binder travels as a wrapped ChatItemVo, and save unwraps it to find the binder id.
        args.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(binder)));
        // A null folder stores a null id, and save then passes a null folder to createFile.
        args.putString("folder_id", folder == null ? null : folder.getId());
        return args;
    }

    private boolean isClip() {
        return getArguments().getBoolean("web_clip");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new EditText(getActivity());
        title.setId(R.id.et_title);
        title.setHint(R.string.Title);
        text = new EditText(getActivity());
        text.setId(R.id.et_content);
        text.setHint(isClip() ? R.string.Web_address : R.string.Note);
        Button save = new Button(getActivity());
        save.setId(R.id.btn_save);
        save.setText(R.string.Save);
        save.setOnClickListener(v -> save());
        // In clip mode the title field is built but left out of the layout, because the file name
        // comes from the address instead.
        if (!isClip()) {
            layout.addView(title);
        }
        layout.addView(text);
        layout.addView(save);
        return layout;
    }

    private void save() {
        String content = text.getText().toString().trim();
        // A clip is named after the address's host plus ".url", so an address without a scheme,
        // whose host parses as null, gives "null.url". A note titled Plan gives "Plan.html".
        String name = isClip() ? Uri.parse(content).getHost() + ".url" : title.getText().toString().trim() + ".html";
        // Rejects an empty text, an empty title (the name ".html") and a null host (the name
        // "null.url"). It returns without a message.
        if (content.isEmpty() || name.startsWith(".") || name.startsWith("null")) {
            return;
        }
        // Saving twice under one name writes the same cache file, and the later save replaces the
        // earlier one.
        File file = new File(BinderClient.getInstance().getCachePath(), name);
        try (Writer out = new FileWriter(file)) {
            // The note's text is HTML-escaped so any markup typed in shows as text; the address
            // goes into the shortcut unchanged.
            out.write(isClip() ? "[InternetShortcut]\nURL=" + content + "\n"
                    : "<html><body><p>" + TextUtils.htmlEncode(content) + "</p></body></html>");
        } catch (IOException e) {
            // A failed write stops here, so nothing is uploaded.
            ActivityNav.showToast(getActivity(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
            return;
        }
        ChatItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        BinderObject binder = new BinderObject();
        binder.setBinderId(vo.getBinder().getBinderId());
        BinderEntity folder = null;
        if (getArguments().getString("folder_id") != null) {
            folder = new BinderEntity();
            folder.setBinderId(binder.getBinderId());
            folder.setId(getArguments().getString("folder_id"));
        }
        ChatContentCreatorImpl creator = new ChatContentCreatorImpl();
        creator.init(binder);
        creator.createFile(folder, file.getPath(), name, false, null, new ResultCallback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                // The upload may finish after the user has left the screen, so the activity is
                // checked before it is used.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (getActivity() != null) {
                    ActivityNav.showToast(getActivity(),
                            R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
                }
            }
        });
    }
}
