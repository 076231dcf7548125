/*
 * Shows a screen where the user types a new password, checks it live against rules fetched from
 * the server, and submits it together with an account and a verification code passed in as
 * arguments. The fragment attaches itself to SetNewPasswordPresenterImpl in onViewCreated, asks
 * for the rules in onStart, and receives them through showPasswordRules into the rules adapter.
 * Pressing the change button sends account, code and password to the presenter. Success comes back
 * through onPasswordReset to the ResetListener given to newInstance, and failure comes back
 * through showError.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.button.MaterialButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.register.PasswordRulesAdapter;

import java.util.List;

public class SetNewPasswordFragment extends MvpFragment implements SetNewPasswordView, View.OnClickListener {

  private static String ARG_ACCOUNT = "account";
  private static String ARG_IS_PHONE_NUMBER = "is_phone_number";
  private static String ARG_VERIFICATION_CODE = "verification_code";

  /**
   * account and verificationCode are read from the arguments in onCreate and passed unchanged to
   * setNewPassword when the change button is pressed.
   */
  private String account;
  private String verificationCode;
  private TextInputEditText passwordField;
  private MXListView rulesList;
  private MaterialButton changeButton;

  private SetNewPasswordPresenter presenter;
  private ResetListener listener;
  /**
   * Holds the rule list shown in rulesList and decides, through isValid, whether the typed
   * password enables the change button.
   */
  private PasswordRulesAdapter rulesAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Presenter and adapter are created here, before onViewCreated attaches the view and installs
    // the adapter on rulesList.
    presenter = new SetNewPasswordPresenterImpl();
    rulesAdapter = new PasswordRulesAdapter(getActivity());
    // Requires the arguments Bundle set by newInstance; without it getArguments() returns null.
    Bundle arguments = getArguments();
    account = arguments.getString(ARG_ACCOUNT);
    verificationCode = arguments.getString(ARG_VERIFICATION_CODE);
    boolean isPhoneNumber = arguments.getBoolean(ARG_IS_PHONE_NUMBER, false);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_set_new_password, container, false);
    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Rules are requested every time the fragment starts. This relies on onViewCreated having run
    // first, because the presenter creates its login interactor in attachView and passwordField is
    // assigned there too.
    presenter.onResetComplete();
    passwordField.requestFocusFromTouch();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Attaching comes first because the presenter builds its login interactor in attachView, and
    // onStart, which runs after this method, calls onResetComplete on it.
    presenter.attachView(this);
    Toolbar toolbar = view.findViewById(R.id.toolbar_set_new_password);
    toolbar.setNavigationIcon(R.drawable.ic_close);
    toolbar.setTitle(null);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (getActivity() != null) {
              getActivity().onBackPressed();
            }
          }
        });
    passwordField = view.findViewById(R.id.edit_set_new_password);
    rulesList = view.findViewById(R.id.password_rules_set_new_password);

    changeButton = view.findViewById(R.id.btn_set_new_password_change);

    // Returning true for the IME next action consumes it, so the keyboard's next key does not move
    // focus; other actions fall through to default handling.
    passwordField.setOnEditorActionListener(
        (v, actionId, event) -> actionId == EditorInfo.IME_ACTION_NEXT);

    passwordField.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = s.toString();
            // The rules list is only revealed here, never hidden; an empty field leaves its
            // visibility unchanged.
            if(!TextUtils.isEmpty(password)) {
              rulesList.setVisibility(View.VISIBLE);
            }
            // The button follows the adapter's verdict on every edit, so deleting characters can
            // disable it again.
            boolean valid = rulesAdapter.isValid(password);
            changeButton.setEnabled(valid);
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    passwordField.setOnFocusChangeListener((v, hasFocus) -> {
      // The list is made visible when the field gains focus, and also on losing focus if it is not
      // shown, so a focus change never hides it.
      if( hasFocus || (!rulesList.isShown())) {
        rulesList.setVisibility(View.VISIBLE);
      }
    });

    rulesList.setAdapter(rulesAdapter);

    changeButton.setOnClickListener(this);
    // Starts disabled until the text watcher sees a password the adapter accepts.
    changeButton.setEnabled(false);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_set_new_password_change) {
      // The rules are hidden on submit; the text watcher shows them again on the next edit that
      // leaves a non-empty password.
      rulesList.setVisibility(View.GONE);
      String password = passwordField.getText().toString();
      presenter.setNewPassword(account, verificationCode, password);
    }
  }

  @Override
  public void showError(int errorCode, String message) {
    RetryDialogBuilder builder = new RetryDialogBuilder(getActivity());
    int retryReason = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
    int retryTitle = R.string.Something_went_wrong;
    // The no-connection wording needs both the no-connection error code and the device reporting
    // no network. For example, ERROR_NO_CONNECTION while the device is connected still gets the
    // generic title and message. The message argument is not displayed.
    boolean networkIssue = errorCode == Response.ERROR_NO_CONNECTION && !ImageUtils.isNetworkConnected(getActivity());
    if (networkIssue) {
      retryReason = R.string.Please_try_again_once_you_have_a_network_connection;
      retryTitle = R.string.No_Internet_Connection;
    }
    builder.setTitle(retryTitle);
    builder.setMessage(retryReason);
    builder.setPositiveButton(R.string.OK, null);
    builder.show();
  }

  @Override
  public void onPasswordReset() {
    // Passes true to onFinished after a successful reset; with no listener set, nothing happens.
    if (listener != null) {
      listener.onFinished(true);
    }
  }

  public static SetNewPasswordFragment newInstance(String account, String verificationCode, boolean isPhoneNumber,
                                                   ResetListener resetListener) {
    SetNewPasswordFragment fragment = new SetNewPasswordFragment();
    Bundle args = new Bundle();
    args.putString(ARG_ACCOUNT, account);
    args.putBoolean(ARG_IS_PHONE_NUMBER, isPhoneNumber);
    args.putString(ARG_VERIFICATION_CODE, verificationCode);
    fragment.setArguments(args);
    // The listener is kept in a field rather than in the arguments Bundle, so only this instance
    // holds it.
    fragment.listener = resetListener;
    return fragment;
  }

  @Override
  public void showPasswordRules(List<PasswordRule> rules) {
    rulesAdapter.setRules(rules);
    rulesAdapter.notifyDataSetChanged();
  }

  interface ResetListener {
    void onFinished(boolean canceled);
  }
}
