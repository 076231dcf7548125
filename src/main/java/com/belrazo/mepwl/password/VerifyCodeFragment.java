/*
 * Runs the screen where the user enters a verification code sent to an email address or phone
 * number, with a resend option gated by a countdown. onCreate builds a VerifyCodePresenterImpl
 * from the arguments, preferring email over phone, and onViewCreated wires the views and attaches
 * the presenter last. Entering a full code triggers verifyCode. The presenter answers through the
 * VerifyCodeView callbacks, which switch between error text, a cleared input, the countdown and
 * the resend button. A successful verification is handed to the VerifyListener after a short
 * delay.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.widget.MXVerifyCodeView;

public class VerifyCodeFragment extends MvpFragment implements VerifyCodeView {
  public static final String TAG = VerifyCodeFragment.class.getSimpleName();

  /**
   * Set in onCreate from the email argument, or from phone when email is empty, and inserted into
   * the subtitle.
   */
  private String contact = null;

  private VerifyCodePresenter presenter;
  private VerifyListener listener;

  private View confirmedView;
  private TextView resendButton;
  private MXVerifyCodeView codeView;
  private TextView errorText;
  private TextView countdownText;

  /**
   * One handler drives both the countdown ticks and the delayed success callback, on the looper of
   * the thread that constructed the fragment.
   */
  private final Handler handler = new Handler();

  /**
   * The running CountdownRunnable, or null; showResendButton and onDestroyView pass it to
   * removeCallbacks to cancel pending ticks.
   */
  private Runnable countdown = null;

  /**
   * Returns without a dialog when the fragment is not attached to an activity.
   */
  private void showErrorDialog(int titleRes, int messageRes) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    RetryDialogBuilder builder = new RetryDialogBuilder(activity);
    int retryReason = messageRes;
    int retryTitle = titleRes;
    builder.setTitle(retryTitle);
    builder.setMessage(retryReason);
    builder.setPositiveButton(R.string.OK, null);
    builder.show();
  }

  @Override
  public void showResendButton() {
    // When resending is allowed, this stops the countdown and replaces the countdown text with an
    // enabled resend button; otherwise it only re-enables the button. canResend in
    // VerifyCodePresenterImpl returns true in every case, so the first branch is the one taken.
    if (presenter.canResend()) {
      handler.removeCallbacks(countdown);
      countdown = null;

      countdownText.setVisibility(View.GONE);
      resendButton.setVisibility(View.VISIBLE);
      resendButton.setEnabled(true);
    } else {
      resendButton.setEnabled(true);
    }
  }

  @Override
  public void showIncorrectCodeError() {
    errorText.setText(R.string.Incorrect_verification_code_Please_try_again);
    errorText.setVisibility(View.VISIBLE);

    resetCodeInput();
  }

  @Override
  public void resetCodeInput() {
    // Keeps the typed digits but marks them as an error and re-enables editing. The next focus on
    // the first digit then clears them through the child focus listener.
    codeView.setErrorEnabled(true);
    codeView.setEnabled(true);
    if (!presenter.canResend()) {
      resendButton.setEnabled(true);
    }
  }

  @Override
  public void clearCodeInput() {
    codeView.clearCode();
    codeView.setEnabled(true);
    codeView.setErrorEnabled(false);

    errorText.setVisibility(View.GONE);
    confirmedView.setVisibility(View.GONE);
  }

  @Override
  public void showCodeExpired() {
    errorText.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue);
    errorText.setVisibility(View.VISIBLE);

    resetCodeInput();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    if (arguments != null) {
      // The email key is checked first, so an instance with both email and phone verifies by
      // email. With neither, presenter stays null and onViewCreated backs out.
      String qrToken = arguments.getString("qr_token");
      if (!TextUtils.isEmpty((contact = arguments.getString("email")))) {
        presenter = VerifyCodePresenterImpl.withEmail(contact, qrToken);
      } else if (!TextUtils.isEmpty((contact = arguments.getString("phone")))) {
        presenter = VerifyCodePresenterImpl.withPhone(contact, qrToken);
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_verify_verification_code, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Cancels pending countdown ticks so they do not update views after the views are destroyed.
    handler.removeCallbacks(countdown);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    FragmentActivity activity = getActivity();

    // Without a presenter there is nothing to verify, so the screen pops itself before any view is
    // wired.
    if (presenter == null) {
      if (activity != null) {
        activity.onBackPressed();
      }
      return;
    }

    Toolbar toolbar = view.findViewById(R.id.toolbar_verify_verification_code);
    TextView subtitle = view.findViewById(R.id.tv_verify_verification_code_subtitle);

    codeView = view.findViewById(R.id.verify_code_view);
    confirmedView = view.findViewById(R.id.tv_verify_verification_code_confirmed);
    resendButton = view.findViewById(R.id.tv_verify_verification_code_send);
    errorText = view.findViewById(R.id.tv_verify_verification_code_error);
    countdownText = view.findViewById(R.id.tv_verify_verification_code_count_backwards);

    toolbar.setNavigationIcon(R.drawable.mep_btn_back);
    toolbar.setTitle(null);

    toolbar.setNavigationOnClickListener(v -> {
      if (activity != null) {
        activity.onBackPressed();
      }
    });

    // Focusing the first digit after an error starts a fresh attempt by clearing the input.
    codeView.setOnChildFocusChangeListener((isFirstChild) -> {
      if (isFirstChild && codeView.hasError()) {
        clearCodeInput();
        if (!presenter.canResend()) {
          showResendButton();
        }
      }
    });

    codeView.setOnCodeChangeListener((c, code) -> {
      errorText.setVisibility(View.GONE);

      // While the code is shorter than codeView.getmEtNumber(), the error mark is cleared. Once
      // the code reaches that length, input and resend are locked until the presenter answers
      // through enableCodeInput or onVerified.
      if (code.length() != codeView.getmEtNumber()) {
        codeView.setErrorEnabled(false);
      } else {
        codeView.setEnabled(false);
        resendButton.setEnabled(false);
        presenter.verifyCode(code);
      }
    });

    resendButton.setOnClickListener(v -> presenter.resendCode());

    subtitle.setText(getString(R.string.We_just_sent_a_verification_code_to_your_email, contact));
    codeView.setFocusable(true);

    clearCodeInput();

    if (presenter.canResend()) {
      startResendCountdown();
    } else {
      resendButton.setVisibility(View.VISIBLE);
      countdownText.setVisibility(View.GONE);

      showResendButton();
    }

    // Attached only after every view field is assigned; until then the presenter's callbacks find
    // no view and do nothing.
    presenter.attachView(this);
  }

  @Override
  public void startResendCountdown() {
    // Each call creates a new runnable that starts at 60 seconds and posts its first tick
    // immediately.
    if (presenter.canResend()) {
      resendButton.setVisibility(View.GONE);
      countdownText.setVisibility(View.VISIBLE);
      countdown = new CountdownRunnable();
      handler.post(countdown);
    } else {
      resendButton.setEnabled(false);
    }
  }

  @Override
  public void enableCodeInput() {
    codeView.setEnabled(true);
    resendButton.setEnabled(true);
  }

  public static VerifyCodeFragment newEmailInstance(
      String email, String qrToken, VerifyListener listener) {
    VerifyCodeFragment fragment = new VerifyCodeFragment();
    Bundle args = new Bundle();
    args.putString("email", email);
    args.putString("qr_token", qrToken);
    fragment.setArguments(args);
    fragment.listener = listener;
    return fragment;
  }

  public static VerifyCodeFragment newPhoneInstance(
      String phoneNumber, String qrToken, VerifyListener listener) {
    VerifyCodeFragment fragment = new VerifyCodeFragment();
    Bundle args = new Bundle();
    args.putString("phone", phoneNumber);
    args.putString("qr_token", qrToken);
    fragment.setArguments(args);
    fragment.listener = listener;
    return fragment;
  }

  @Override
  public void onVerified(final String code, final UserSummary user) {

    confirmedView.setVisibility(View.VISIBLE);

    codeView.setEnabled(false);
    resendButton.setEnabled(false);

    // The confirmed label stays up for 1500 ms before the listener is called, and only if a
    // listener was supplied.
    handler.postDelayed(() -> {
      if (listener != null) {
          listener.onVerified(code, user);
      }
    }, 1500);
  }

  @Override
  public void showNoInternetError() {
    showErrorDialog(
        R.string.No_Internet_Connection, R.string.Please_try_again_once_you_have_a_network_connection);
  }

  @Override
  public void showGenericError() {
    showErrorDialog(
        R.string.Something_went_wrong, R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
  }

  interface VerifyListener {
    void onVerified(String code, UserSummary user);
  }

  /**
   * Counts down one second per tick from 60. The first run shows 60 and each later run shows one
   * less, down to 1. The sixty-first run, about 60 seconds after the first, finds 0 and calls
   * showResendButton, which swaps the text for the resend button.
   */
  private final class CountdownRunnable implements Runnable {

    private int secondsLeft = 60;

    @Override
    public void run() {
      if (secondsLeft <= 0) {
        showResendButton();
      } else {
        countdownText.setText(
            getResources().getString(
                R.string.Resend_in_xs, secondsLeft));

        secondsLeft--;
        // Reposting itself keeps the countdown going; removing it from the handler stops it.
        handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
      }
    }
  }
}
