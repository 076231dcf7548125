/*
 * Builds in code a white vertical list with the current step's title and one button per action. A
 * press writes STEP_DONE and the chosen action to the step's item on the transaction's binder,
 * through ItemManagerImpl. On success this fragment is popped off the back stack; on failure the
 * server's message shows in a toast.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.vo.BinderTransactionHolder;

import org.parceler.Parcels;

/**
 * The form of a transaction's current step (argument "arg_binder_transaction"): one button per action; the action
 * taken completes the step on the server, and the form closes.
 */
public class TransactionFormFragment extends Fragment {
    public static final String TRANSITION_NAME = "transaction_form";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BinderTransaction transaction = ((BinderTransactionHolder) Parcels.unwrap(
                getArguments().getParcelable("arg_binder_transaction"))).getTransaction();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getActivity().getColor(android.R.color.white));
        final BinderTransaction.TransactionStep step = transaction.getCurrentStep();
        // With no current step the form stays blank, with no title and no buttons.
        if (step == null) {
            return layout;
        }
        TextView title = new TextView(getActivity());
        title.setText(step.getTitle());
        layout.addView(title);
        // Buttons follow the order getActions returns. An empty list leaves only the title.
        for (final String action : step.getActions()) {
            Button button = new Button(getActivity());
            button.setText(action);
            button.setOnClickListener(v -> take(transaction, step, action));
            layout.addView(button);
        }
        return layout;
    }

    private void take(BinderTransaction transaction, BinderTransaction.TransactionStep step, String action) {
        // A fresh manager bound to the transaction's binder makes this one update. Nothing on
        // screen changes until a callback runs.
        new ItemManagerImpl().bind(transaction.getBinderId()).update(step.getId(),
                ItemManagerImpl.props("state", BinderTransaction.STEP_DONE, "action", action),
                new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The callback can arrive after the fragment has left its activity.
                        // isAdded keeps the back stack pop and the toast from running then.
                        if (isAdded()) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
