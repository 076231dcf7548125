/*
 * Fills the transaction header from the view it is given. setFlowObject keeps the object only if
 * it is a BinderTransaction and redraws. refreshSteps rebuilds the step rows from scratch each
 * time. Clicks go out through the TransactionDetailsListener: the form button to
 * openTransactionForm, and a step's file to onItemSelected. The processing flag is read only
 * during a redraw, so whoever sets it must then call refreshSteps or refreshView for it to take
 * effect.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.FlowDetailsHeader;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.common.framework.R;

/**
 * The header of a transaction's screen (layout_transaction_details_2): its title and its steps, each done (with
 * the action taken) or waiting for its member, with the file it is about; the member of the current step opens its
 * form here.
 */
public class TransactionDetailsView extends FlowDetailsHeader {

    public interface TransactionDetailsListener {
        void openTransactionForm();

        void refreshContent();

        void onItemSelected(BaseEntity entity);

        void openUri(String path, String mimeType);

        void onError(int errorCode, String message);
    }

    public TextView progressText;
    /** A step's action is being taken on the server. */
    public boolean processing;
    private final TextView titleText;
    private final LinearLayout stepsLayout;
    private final View formButton;
    private final TransactionDetailsListener listener;
    private BinderTransaction transaction;

    public TransactionDetailsView(Context context, View view, TransactionStepListener stepListener,
                                  TransactionDetailsListener listener) {
        super(context, view);
        initViews(view);
        titleText = (TextView) view.findViewById(R.id.tv_transaction_title);
        stepsLayout = (LinearLayout) view.findViewById(R.id.layout_transaction_steps);
        progressText = (TextView) view.findViewById(R.id.tv_transaction_progress);
        formButton = view.findViewById(R.id.btn_transaction_form);
        this.listener = listener;
        // The lambda calls the constructor's listener parameter, the same object stored in the
        // field.
        formButton.setOnClickListener(v -> listener.openTransactionForm());
    }

    @Override
    public void setFlowObject(BaseEntity object) {
        // Any other entity, or null, clears the transaction, leaving an empty title and no steps.
        transaction = object instanceof BinderTransaction ? (BinderTransaction) object : null;
        refreshView();
    }

    public void refreshView() {
        titleText.setText(transaction == null ? "" : transaction.getTitle());
        refreshSteps();
    }

    public void refreshSteps() {
        // Every redraw removes all rows first, so nothing from an earlier refresh remains.
        stepsLayout.removeAllViews();
        if (transaction == null) {
            return;
        }
        for (BinderTransaction.TransactionStep step : transaction.getSteps()) {
            TextView text = new TextView(context);
            // A throwaway Actor holding only the binder id and assignee id exists just to look up
            // the assignee's display name.
            Actor member = new Actor();
            member.setBinderId(transaction.getBinderId());
            member.setId(step.getAssigneeId());
            // A step in state STEP_DONE shows its title and the action taken. Any other state
            // shows its title and who it waits for.
            text.setText(step.getState() == BinderTransaction.STEP_DONE
                    ? context.getString(R.string.Step_x_done, step.getTitle(), step.getAction())
                    : context.getString(R.string.Step_x_waiting, step.getTitle(), DisplayNameUtils.getDisplayName(member)));
            stepsLayout.addView(text);
            final BinderFile file = step.getFile();
            // A file row comes right after its step's text and, when tapped, selects that file.
            if (file != null) {
                TextView open = new TextView(context);
                open.setText(file.getName());
                open.setTextColor(context.getColor(R.color.flow_action));
                open.setOnClickListener(v -> listener.onItemSelected(file));
                stepsLayout.addView(open);
            }
        }
        BinderTransaction.TransactionStep current = transaction.getCurrentStep();
        // The button is for the signed-in user only when they are the current step's assignee.
        // With no current step it stays hidden.
        boolean mine = current != null && BinderClient.getSdk().getUserId().equals(current.getAssigneeId());
        // While processing is set, the form button hides and the progress text shows. The form
        // can't be opened again until the flag is cleared and the view redrawn.
        formButton.setVisibility(mine && !processing ? View.VISIBLE : View.GONE);
        progressText.setVisibility(processing ? View.VISIBLE : View.GONE);
    }
}
