package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.common.framework.R;

/**
 * The status line of a binder that routes its clients to an agent.
 */
public class ChatHeaderListener {

    public interface Callback {
        /** The binder to show the status of could not be read. */
        void onLoadFailed(int errorCode, String message);
    }

    private boolean enabled;
    private TextView status;
    private Callback callback;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setup(Activity activity, View layout, Callback callback) {
        status = layout.findViewById(R.id.tv_acd_status);
        this.callback = callback;
    }

    public void update(BinderObject binder, boolean refresh) {
        if (binder == null) {
            // A null binder is reported even when the header is disabled. setup must run first, or
            // callback is null.
            callback.onLoadFailed(404, "No binder");
        } else if (enabled && binder.isAcd()) {
            status.setText(R.string.Waiting_for_an_agent);
        }
    }
}
