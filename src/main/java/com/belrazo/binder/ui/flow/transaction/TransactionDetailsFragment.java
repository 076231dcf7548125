/*
 * Shows one transaction flow and keeps its step list current: step add, remove and change
 * callbacks and refreshContent all redraw through the TransactionDetailsView held in the presenter
 * field, which createDetailsView builds. A Handler drives a two-stage timeout for a pending step.
 * Message 1 updates the progress text and schedules message 2 after half the flow's timeout.
 * Message 2 drops the processing state only if the step is still at state 0. Message 3 ends
 * processing at once. Selected files and attachments open after a permission grant, and results go
 * back to TransactionDetailsPresenter.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.FileOpener;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderTransactionHolder;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TransactionDetailsFragment extends AbsFlowDetailsFragment<TransactionDetailsPresenter, BinderTransaction, TransactionDetailsView>
        implements TransactionStepListener, TransactionDetailsView.TransactionDetailsListener {

    /**
     * Log tag for every message this fragment writes.
     */
    public static final String TAG3 = TransactionDetailsFragment.class.getSimpleName();

    /**
     * Despite its name, this holds the details view, not mPresenter. It is set in
     * createDetailsView and checked for null before most uses.
     */
    public TransactionDetailsView presenter;

    /**
     * Step whose result the timeout messages wait for. Messages 2 and 3 and onDestroy clear it so
     * a late timeout does no further work.
     */
    private BinderTransaction.TransactionStep pendingStep = null;

    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First stage: after the progress text changes, the second stage is queued for
                // half the flow timeout. For example, a timeout of 10000 gives a 5000 ms delay.
                case 1: // UPDATE_TRANSACTION_STEP_TIMEOUT_1
                    // tell the user the request is still being worked on
                    if(presenter != null) {
                        presenter.progressText.setText(getString(R.string.Please_wait_we_re_working_on_it));
                    }
                    timeoutHandler.sendEmptyMessageDelayed(2, flowObject.getTimeout()/2);
                    Log.i(TAG3, "UPDATE_TRANSACTION_STEP_TIMEOUT_1");
                    break;
                case 2: // UPDATE_TRANSACTION_STEP_TIMEOUT_2
                    if(pendingStep != null) {
                        // Only a step still in state 0 is treated as timed out; a step whose state
                        // has moved on is left as is.
                        if(pendingStep.getState() == 0) {
                            // the step is still pending: stop showing it as processing
                            presenter.processing = false;
                            pendingStep = null;
                            if(presenter != null) {
                                refreshContent();
                                presenter.refreshSteps();
                            }
                        }
                    }
                    Log.i(TAG3, "UPDATE_TRANSACTION_STEP_TIMEOUT_2");
                    break;
                // Ends processing now and cancels both queued timeout stages, so a later stage
                // cannot refresh the screen again.
                case 3: // STOP_TRANSACTION_PROCESSING
                    presenter.processing = false;
                    pendingStep = null;
                    if(presenter != null) {
                        refreshContent();
                        presenter.refreshSteps();
                    }
                    if(timeoutHandler != null) {
                        pendingStep = null;
                        timeoutHandler.removeMessages(1);
                        timeoutHandler.removeMessages(2);
                    }
                    Log.i(TAG3, "STOP_TRANSACTION_PROCESSING");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the transaction form.
     */
    @Override
    public void openTransactionForm() {
        // The form reports back to this fragment through the target link with request code 256.
        // The current flowObject is passed as a Parceler-wrapped BinderTransactionHolder under
        // "arg_binder_transaction".
        Fragment fragment = new TransactionFormFragment();
        fragment.setTargetFragment(this, 256);
        Bundle extras = new Bundle();
        BinderTransactionHolder holder = new BinderTransactionHolder();
        holder.setTransaction(flowObject);
        extras.putParcelable("arg_binder_transaction", Parcels.wrap(holder));
        ActivityNav.showFragment(getActivity(), fragment, extras, true, TransactionFormFragment.TRANSITION_NAME);
    }

    /**
     * Each step callback ignores which steps changed and redraws the whole step list, doing
     * nothing until the details view exists.
     */
    @Override
    public void onStepsAdded(List<BinderTransaction.TransactionStep> addedSteps) {
        if(presenter != null) {
            presenter.refreshSteps();
        }
    }

    @Override
    public void onStepsRemoved(List<BinderTransaction.TransactionStep> removedSteps) {
        if(presenter != null) {
            presenter.refreshSteps();
        }
    }

    @Override
    public void onStepsChanged(List<BinderTransaction.TransactionStep> changedSteps) {
        if(presenter != null) {
            presenter.refreshSteps();
        }
    }

    @Override
    protected void onActionBarConfigured() {
        // flowObject may still be unset when the action bar is ready, so the title update is
        // skipped and a warning is logged.
        if (flowObject == null) {
            Log.w(TAG3, "updateTitle: base object not initialized!");
            return;
        }
        // An empty title leaves the action bar's current title in place.
        if ((actionBarView != null) && !TextUtils.isEmpty(flowObject.getTitle()))
            actionBarView.setTitle(flowObject.getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued timeout stages 1 and 2 so they do not run after the fragment is gone;
        // message 3 is not removed here.
        if(timeoutHandler != null) {
            pendingStep = null;
            timeoutHandler.removeMessages(1);
            timeoutHandler.removeMessages(2);
        }
    }

    @Override
    protected void onCreateHeaderContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public void refreshContent() {
        // A detached fragment has no activity, so no refresh is attempted.
        if(getActivity() == null) {
            return;
        }
        if(presenter != null) {
            presenter.refreshView();
        }
    }

    @Override
    protected TransactionDetailsView createDetailsView() {
        // Inflates without a parent. The view gets this fragment for both of its listener
        // arguments, and the same object is kept in the presenter field and returned to the base
        // class.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_2, null, false);
        presenter = new TransactionDetailsView(getContext(), view, this, this);
        return presenter;
    }

    @Override
    protected TransactionDetailsPresenter createPresenter() {
        return new TransactionDetailsPresenter();
    }

    @Override
    public void onError(int errCode, String errMsg) {

    }

    @Override
    public void setFlow(BinderFlow flow) {
        // After the base class stores the flow, the presenter reloads details and is told the
        // binder is loaded, but only once it exists.
        super.setFlow(flow);

        if (mPresenter != null) {
            ((TransactionDetailsPresenter)mPresenter).loadDetails();
            mPresenter.onBinderLoaded();
        }
    }


    @Override
    public void onItemSelected(final BaseEntity entity) {

        // Selection is ignored once the fragment is detached.
        final FragmentActivity ctx = getActivity();
        if (ctx == null) return;

        // Only BinderFile and Attachment entities open anything; other entity types are ignored.
        if (entity instanceof BinderFile) {
            // Both branches use request code 20160, and nothing is opened until onGranted runs.
            mPermissionHelper.requestPermission(ctx, 20160,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode) {
                            // BinderFile opens with the flag false and Attachment with true.
                            // mPresenter is cast to FilesPresenter for FileOpener.
                            FileOpener.open(getActivity(), (FilesPresenter)mPresenter, (BinderFile) entity, false, new FileOpener.FileOpenerCallback() {
                                @Override
                                public void onFileOpened(String filePath, FeedResource resource) {
                                    // The presenter is checked again because the fragment may have
                                    // changed by the time the file opens asynchronously.
                                    if (mPresenter != null) {
                                        ((TransactionDetailsPresenter)mPresenter).onFileOpened(filePath, resource);
                                    }
                                }

                                @Override
                                public void onFilesOpened(String folderPath, List<Attachment> files, boolean publicLink) {
                                    if (mPresenter != null) {
                                        ((TransactionDetailsPresenter)mPresenter).onFilesOpened(folderPath, files, publicLink);
                                    }
                                }
                            });
                        }
                    });
        } else if (entity instanceof Attachment) {
            mPermissionHelper.requestPermission(ctx, 20160,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode) {
                            FileOpener.open(getActivity(), (FilesPresenter)mPresenter, (Attachment) entity, true, new FileOpener.FileOpenerCallback() {
                                @Override
                                public void onFileOpened(String filePath, FeedResource resource) {
                                    if (mPresenter != null) {
                                        ((TransactionDetailsPresenter)mPresenter).onFileOpened(filePath, resource);
                                    }
                                }

                                @Override
                                public void onFilesOpened(String folderPath, List<Attachment> files, boolean publicLink) {
                                    if (mPresenter != null) {
                                        ((TransactionDetailsPresenter)mPresenter).onFilesOpened(folderPath, files, publicLink);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void openUri(String filePath, String mimeType) {
        // The path string is parsed as a Uri and opened with the given MIME type.
        FileOpener.open(getActivity(), Uri.parse(filePath), mimeType);
    }
}
