package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.flow.FlowDetailsHolder;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class TodoInfoView extends FlowDetailsHolder<ChatSession> implements View.OnClickListener {

    private static final String TAG = TodoInfoView.class.getSimpleName();

    /**
     * Same as the four-argument constructor with isTablet set to false.
     */
    public TodoInfoView(Context context, View view, FlowDetailsHolder.OnActionListener listener) {
        this(context, view, listener, false);
    }

    public TodoInfoView(Context context, View view, FlowDetailsHolder.OnActionListener listener, boolean isTablet) {
        super(context, view, listener, isTablet);
        initViews(view);
        // The info section is made visible only if initViews found it in the layout.
        if (infoLayout != null) {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTitle() {
        return flowObject.getName();
    }

    @Override
    public void onStateChanged(int oldState) {
        // While the title has focus and the previous state is 0, the method returns before both
        // the base handling and the rebind, so the shown fields are left as they are.
        if (titleFocused) {
            if (oldState == 0) {
                return;
            }
        }
        super.onStateChanged(oldState);
        bindTodo(flowObject);
    }

    public void bindTodo(final ChatSession todo) {
        if (todo == null) {
            return;
        }
        setCompleted(todo.isCompleted());
        setFlagged(todo.isFlagged());
        setNote(todo.getNote());
        setTitle(todo.getName());
        setAssignee(todo.getAssignee());
        setDueDate(todo.getDueDate());
        setCreatedTime(todo);
        setCreatorName(todo);
        setReminder(todo.getReminder());
        setAttachmentCount(todo.getAttachments().size());
        refreshViews();
    }

    private void setCreatedTime(final ChatSession todo) {
        Log.i(TAG, "setCreatedTime");
        String timeStr = DateTimeUtil.formatDateTime(todo.getCreatedTime());
        if (createdTimeView != null) {
            // TextUtils.isEmpty treats null as empty too, so a missing formatted time shows as
            // blank text.
            createdTimeView.setText(TextUtils.isEmpty(timeStr) ? "" : timeStr);
        }
    }

    private void setCreatorName(final ChatSession todo) {
        Log.i(TAG, "setCreatorName");
        Actor actor = todo.getCreator();
        // With no creator the line is cleared; otherwise it is filled from the by_whom string with
        // the creator's display name.
        if (actor == null) {
            if (creatorView != null) {
                creatorView.setText("");
            }
        } else {
            if (creatorView != null) {
                creatorView.setText(AppResources.getString(R.string.by_whom, DisplayNameUtils.getDisplayName(actor)));
            }
        }
    }

    @Override
    protected void onFocusChanged(final View v, boolean hasFocus) {
        if (!hasFocus) {
            // The title is checked only on focus loss and only while the activity is not
            // finishing, so no alert is raised while it closes.
            if (!((Activity) context).isFinishing()) {
                String title = titleView.getText().toString();
                // Whitespace-only titles count as blank: "  " trims to "" and takes this path.
                if (title.trim().isEmpty()) {
                    // The alert is posted rather than shown at once. It appears only if
                    // titleAlertEnabled is set, and the flag is set back to true afterwards either
                    // way.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (titleAlertEnabled) {
                                MXAlertDialog.showAlert(v.getContext(), null, AppResources.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.AlertListener() {
                                    @Override
                                    public void onClosed() {
                                        titleView.requestFocus();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityNav.showKeyboard(v.getContext(), v);
                                                if (activityContext != null) {
                                                    if (activityContext instanceof FragmentActivity) {
                                                        Fragment fragment = FragmentUtil.findFragment(((FragmentActivity) activityContext).getSupportFragmentManager(), TodoDetailsFragment.class.getSimpleName());
                                                        if (fragment != null && fragment instanceof TodoDetailsFragment) {
                                                            ((TodoDetailsFragment) fragment).scrollView.scrollTo(0, 0);
                                                        }
                                                    }
                                                }

                                            }
                                        }, 300);
                                    }
                                });
                            }
                            titleAlertEnabled = true;
                        }
                    });
                    // Returning here skips both the listener call and the titleFocused update, so
                    // titleFocused keeps its previous value after a blank-title blur.
                    return;
                }
                if (!TextUtils.equals(title, getTitle())) {
                    if (listener != null) {
                        listener.onTitleChanged(title);
                    }
                }
            }
        }
        if (hasFocus) {
            titleFocused = true;
        } else {
            titleFocused = false;
        }
        titleAlertEnabled = true;
    }

    @Override
    protected boolean isTitleChangeable() {
        return editable && flowObject != null && !flowObject.isCompleted();
    }

    @Override
    public void onItemClick(View v, int pos) {
    }
}
