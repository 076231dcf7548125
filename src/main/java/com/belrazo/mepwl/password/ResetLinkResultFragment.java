/*
 * Shows the address a reset link went to, with buttons to open a mail app or resend the link.
 * Domain and email arrive as fragment arguments and are kept so a resend can go through this
 * screen's own SendResetLinkPresenter. That presenter attaches in onViewCreated and detaches in
 * onDestroyView. Of the view callbacks, only onError does anything: it shows a dialog.
 */
package com.belrazo.mepwl.password;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ResetLinkResultFragment extends BaseFragment implements ResetLinkResultView, View.OnClickListener {

    /**
     * Created once in onCreate, so it survives view recreation. Attach and detach follow the view
     * lifecycle instead.
     */
    private ResetLinkPresenter presenter;

    private TextView emailText;
    private Button openMailButton;
    private TextView resendButton;

    /**
     * Filled from the arguments in onViewCreated, or "" when an argument was not stored.
     */
    private String domain;
    private String email;

    /**
     * Resends with the stored domain and email. The outcome comes back through this fragment's
     * ResetLinkView methods.
     */
    private void resendLink() {
        presenter.requestResetLink(domain, email);
    }

    /**
     * Builds a chooser of mail apps. It resolves the activities that handle a "mailto:" view
     * intent, uses the first one's launch intent as the chooser target, and offers the rest as
     * labeled extra choices. This opens an app rather than a compose screen. A null context
     * returns at once, and finding no app only logs a warning.
     */
    private void openMailApp(Context context) {
        if (context == null) {
            return;
        }
        Intent msgIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("mailto:"));
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.
                queryIntentActivities(msgIntent, 0);
        // For example, with three apps resolved, index 0 becomes the chooser target and indices 1
        // and 2 become initial intents.
        if (list.size() > 0) {
            Intent it = packageManager.
                    getLaunchIntentForPackage(list.get(0).activityInfo.packageName);
            // create intent to show chooser
            Intent chooser = Intent.createChooser(it, context.getResources().
                    getString(R.string.Open_in));
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 1; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                final String packageName = ri.activityInfo.packageName;
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // Packages without a launch intent are left out of the extra choices.
                if (intent != null) {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                }
            }
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            startActivity(chooser);
        } else {
            Log.w("ResetLinkResultFragment", "No Email app found.");
        }
    }

    public static ResetLinkResultFragment newInstance(String domain, String email) {
        ResetLinkResultFragment fragment = new ResetLinkResultFragment();
        Bundle args = new Bundle();
        // Null or empty values are not stored, so onViewCreated reads them back as "".
        if (!TextUtils.isEmpty(domain)) {
            args.putString("domain", domain);
        }
        if (!TextUtils.isEmpty(email)) {
            args.putString("email", email);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSmsCodeSent(String phoneNumber) {
        // ignore
    }

    @Override
    public void onSmsCodeError(int errorCode, String message) {
        // ignore
    }

    @Override
    public void onLinkSent(String domain, String email) {
        // Nothing
    }

    @Override
    public void onError(int errorCode, String message) {
        // Errors from a resend reach this method.
        showErrorDialog(errorCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forgot_password_open_mail:
                openMailApp(getActivity());
                break;
            case R.id.btn_forgot_password_resend:
                resendLink();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SendResetLinkPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_link_result, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached before its widgets are bound.
        presenter.attachView(this);

        emailText = view.findViewById(R.id.tv_forgot_password_email);
        openMailButton = view.findViewById(R.id.btn_forgot_password_open_mail);
        resendButton = view.findViewById(R.id.btn_forgot_password_resend);

        openMailButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setTitle(null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Arguments are read again on every view creation, so domain and email come back after
        // recreation.
        Bundle args = getArguments();
        if (args != null) {
            domain = args.getString("domain", "");
            email = args.getString("email", "");
            emailText.setText(email);
        }
    }

    /**
     * ERROR_NO_CONNECTION picks its wording from the current network state. With a network present
     * it shows a generic retry message; with none it shows a no-internet message. Every other code
     * shows the incorrect-email error. The dialog cannot be cancelled, and its OK button uses this
     * fragment as its listener.
     */
    private void showErrorDialog(int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        CommonAdapter.DeleteDialogBuilder builder = new
                CommonAdapter.DeleteDialogBuilder(activity);
        if (errorCode == Response.ERROR_NO_CONNECTION) {
            int title = ImageUtils.isNetworkAvailable(getActivity()) ? R.string.Something_went_wrong : R.string.No_Internet_Connection;
            int message = ImageUtils.isNetworkAvailable(getActivity()) ? R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue : R.string.Please_try_again_once_you_have_a_network_connection;
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Error);
            builder.setMessage(R.string.Incorrect_email);
            builder.setPositiveButton(R.string.OK, this);
        }

        builder.setCancelable(false);
        super.showDialog(builder.build(), "dlg_error");
    }
}
