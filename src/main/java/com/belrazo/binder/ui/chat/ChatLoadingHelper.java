package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.common.framework.R;

/**
 * The chat's panel for invited members who have not joined yet (with a button to invite them again), and the
 * loading indicator while the chat's binder loads.
 */
public class ChatLoadingHelper {

    public interface Callback {
        /** Invite the pending members again. */
        void onSendInvitation(View view);

        void onResendInvitationClick(View view);

        /** The chat should be loaded again. */
        void onRefresh();
    }

    /** What to load again after a failure: the chat's binder. */
    public Binder3 retryPayload;
    private ChatClientPendingViewModel model;
    private View panel;
    private Callback callback;
    /**
     * This starts at 0, so resend stays enabled until a 200 is set.
     */
    private int resultCode;
    private int loadingDelay;
    private View progress;
    /**
     * It is a single Runnable instance, so removeCallbacks can cancel a show that is still
     * pending.
     */
    private final Runnable showProgress = () -> progress.setVisibility(View.VISIBLE);

    public void setup(Activity activity, ChatClientPendingViewModel model, View panel, Binder3 binder,
                      final Callback callback) {
        this.model = model;
        this.panel = panel;
        this.callback = callback;
        retryPayload = binder;
        // The button calls onSendInvitation, not onResendInvitationClick.
        panel.findViewById(R.id.btn_resend_invitation).setOnClickListener(callback::onSendInvitation);
    }

    /** Shows the pending members' count. */
    public void start() {
        Integer count = model.getPendingCount().getValue();
        ((TextView) panel.findViewById(R.id.tv_pending_client)).setText(panel.getResources()
                .getString(R.string.members_have_not_joined, count == null ? 0 : count));
        // Resend is disabled once the last invitation went out (200).
        panel.findViewById(R.id.btn_resend_invitation).setEnabled(resultCode != 200);
    }

    /** Hides the panel until the members are counted again. */
    public void reset() {
        panel.setVisibility(View.GONE);
    }

    /** The answer to the last invitation sent (200 when it went out). */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** Counts the pending members again and reloads the chat. */
    public void reload() {
        // load sets the count synchronously, so start, called after it, shows the new count.
        model.load();
        start();
        callback.onRefresh();
    }

    public void setLoadingDelay(int delayMillis) {
        loadingDelay = delayMillis;
    }

    /** Shows the loading indicator after the delay (0: hides it). */
    public void refresh() {
        // This is looked up on every call through the panel's root; if the indicator is not found,
        // refresh does nothing.
        progress = panel.getRootView().findViewById(R.id.pb_binder_loading);
        if (progress == null) {
            return;
        }
        // Any pending show is cancelled first, so repeated calls restart the delay rather than
        // stacking shows.
        progress.removeCallbacks(showProgress);
        if (loadingDelay > 0) {
            progress.postDelayed(showProgress, loadingDelay);
        } else {
            // A delay of 0 or less hides the indicator at once.
            progress.setVisibility(View.GONE);
        }
    }
}
