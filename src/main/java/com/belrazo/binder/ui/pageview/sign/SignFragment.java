/*
 * Lets the current user sign one signature file. onCreate builds a SignatureFile from the object
 * and item ids in the "BinderFileVO" argument and ties a PageViewPresenter to the binder from
 * "BinderObjectVO". The view shows the file's name and a sign button, which shows progress and
 * calls submitSignature. On success the host activity is finished; on error the message is shown
 * and the screen stays open.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.pageview.PageViewPresenter;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * Signing a signature file (arguments "BinderObjectVO", "BinderFileVO"): its current signee signs it, and the
 * server hands it on to the next signee or completes it; the screen then closes.
 */
public class SignFragment extends BaseFragment<PageViewPresenter> {
    /**
     * Carries only the ids copied in onCreate, and is what submitSignature receives.
     */
    private SignatureFile file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments must be present, since their values are dereferenced at once.
        BinderObjectVO binder = Parcels.unwrap(getArguments().getParcelable("BinderObjectVO"));
        BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
        file = new SignatureFile();
        file.setObjectId(vo.getObjectId());
        file.setItemId(vo.getItemId());
        // Created here so it exists before the button set up in onCreateView can reach sign().
        presenter = new PageViewPresenter();
        presenter.initialize(binder.getBinder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign, container, false);
        ((TextView) view.findViewById(R.id.tv_file_name)).setText(file.getName());
        view.findViewById(R.id.btn_sign).setOnClickListener(v -> sign());
        return view;
    }

    private void sign() {
        showProgress();
        presenter.submitSignature(file, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                // finishActivity ignores a null activity, so a reply after the fragment has left
                // its activity does nothing.
                ActivityNav.finishActivity(getActivity());
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                // Progress is hidden first in both branches so the spinner never outlives the
                // request.
                showError(message);
            }
        });
    }
}
