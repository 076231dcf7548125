package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.mvp.ActionBarConfigurator;
import com.belrazo.binder.base.mvp.ActionBarConfiguratorProvider;
import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * Collects a decline reason and returns it, with the file and binder arguments, to the caller as
 * an activity result.
 */
public class DeclineReasonFragment extends BaseFragment<DeclineReasonContract>
        implements ActionBarConfiguratorProvider, View.OnClickListener, DeclineReasonView {

    private SignatureFile signatureFile;
    private EditText reasonInput;

    private String creatorName;

    /**
     * creatorName stays null when the arguments held no signature file.
     */
    @Override
    public void showFileDeletedAlert() {
        MXAlertDialog.showAlert(getContext(),
                getString(R.string.file_has_deleted, creatorName),
                R.string.OK,
                new MXAlertDialog.Callback() {
                    @Override
                    public void onOkClick() {
                        // Closing the screen after the alert avoids declining a file that no
                        // longer exists.
                        ActivityNav.finishActivity(getActivity());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_left_text) {
            // cancel
            ActivityNav.finishActivity(getActivity());

        } else if (id == R.id.btn_right_text) {
            // decline the file signing
            if (!ImageUtils.checkNetworkAvailable(getContext())) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("KEY_DECLINE_REASON", reasonInput.getText().toString());
            // Arguments are passed back unchanged so the caller can identify which file was
            // declined.
            intent.putExtra("BinderObjectVO", (Parcelable) getArguments().getParcelable("BinderObjectVO"));
            intent.putExtra("KEY_SIGN_FILE", (Parcelable) getArguments().getParcelable("KEY_SIGN_FILE"));
            getActivity().setResult(Activity.RESULT_OK, intent);
            ActivityNav.finishActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new DeclineReasonPresenter();

        signatureFile = (SignatureFile) getArguments().getParcelable("KEY_SIGN_FILE");
        if (signatureFile != null) {
            creatorName = DisplayNameUtils.getDisplayName(signatureFile.getCreator());
        }

        // When the binder argument is missing the presenter is never initialised, and attachView
        // in onViewCreated will then fail on its null loader.
        BinderObjectVO vo = null;
        Bundle args = super.getArguments();
        if (args != null) {
            Parcelable parcelable = args.getParcelable("BinderObjectVO");
            vo = Parcels.unwrap(parcelable);
        }

        if (vo != null) {
            presenter.init(vo);
            presenter.setSignatureFile(signatureFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reasonInput = (EditText) view.findViewById(R.id.et_reason);
        TextView maxChars = (TextView) view.findViewById(R.id.tv_max_characters);
        // The 100 shown here only labels the limit; nothing in this class enforces it.
        maxChars.setText(AppResources.getString(R.string.Max_number_characters, 100));

        presenter.attachView(this);
    }

    @Override
    public ActionBarConfigurator createActionBarConfigurator(boolean isLandscape) {
        return new ActionBarConfigurator() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Assumes the file argument was present; a null file throws here.
                actionBar.setTitle(signatureFile.getName());
                actionBar.setLeftButtonText(R.string.Cancel);
                actionBar.setRightButtonText(R.string.Decline);
            }
        };
    }
}
