/*
 * Fills a flow's header from a BinderFlow and turns the user's taps and edits into Callback calls.
 * setFlow fills every field and records the name and description as saved values. The focus
 * listeners compare each field with its saved value when it loses focus and report only changes.
 * editable and flowOpen together decide through refreshViews which controls accept input, and both
 * setters re-run it. The views are looked up once in initViews, which the three-argument
 * constructor runs.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.common.framework.R;

/**
 * The header of a flow screen (layout_flow_details_header): the flow's name and description, and its todo state
 * (completion, priority, due date, reminder, assignee, attachments) when its todo is on; each control tells the
 * Callback. Name and description are saved when they lose focus.
 */
public class FlowDetailsHeader implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Receives every action of the header; while it is null, clicks and focus saves are ignored.
     */
    public interface Callback {
        void onOpenBinderClicked(View anchor);

        void onAssignClicked();

        void onRemindMeClicked();

        void onSetPriority();

        void onShowFlowInfo();

        void onShowDetails();

        void onDueDateClicked();

        void onCompleteTodo(boolean completed);

        void onUpdateTodoName(String name);

        void onUpdateTodoDescription(String description);

        void createTodo(String name);

        void openUrl(String url);
    }

    /** Cleared by controls whose touch takes the focus away, so that leaving a field does not save it. */
    public boolean saveOnFocusLost = true;
    /**
     * Also used as titleView, so the name field is the one that shows mention suggestions from
     * setMentionAdapter.
     */
    public AutoCompleteTextView todoNameInput;
    public View todoLayout;
    protected final View view;
    protected final Context context;
    /**
     * Set only by setActivity; the string lookups here use context from the constructor instead.
     */
    protected Context activityContext;
    protected Callback callback;
    protected boolean editable;
    protected boolean flowOpen = true;
    protected View infoLayout;
    protected EditText titleView;
    protected EditText noteView;
    protected TextView binderNameView, dueDateView, reminderView, assigneeView, attachmentsView, createdTimeView,
            creatorView;
    protected CheckBox completedView, flaggedView;
    /**
     * Last name given to setTitle; leaving the name field reports it only when the text differs
     * from this.
     */
    protected String savedTitle;
    private String savedNote;

    /**
     * Stores the context and root view only: no views are looked up and no callback is set.
     */
    protected FlowDetailsHeader(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Looks up and wires the views before returning, so every other method may be called
     * afterwards.
     */
    public FlowDetailsHeader(Context context, View view, Callback callback) {
        this(context, view);
        this.callback = callback;
        initViews(view);
    }

    /** The header's root view, shown at the top of the flow's list. */
    public View getView() {
        return view;
    }

    /**
     * Every id in the click list must exist in the layout, because findViewById's result is used
     * without a null check; tv_flow_info and tv_flow_details are wired for clicks but not kept in
     * fields.
     */
    protected void initViews(View view) {
        binderNameView = (TextView) view.findViewById(R.id.tv_flow_binder_name);
        todoLayout = view.findViewById(R.id.layout_flow_todo);
        todoNameInput = (AutoCompleteTextView) view.findViewById(R.id.actv_todo_name);
        titleView = todoNameInput;
        noteView = (EditText) view.findViewById(R.id.et_flow_note);
        infoLayout = view.findViewById(R.id.layout_flow_info);
        completedView = (CheckBox) view.findViewById(R.id.cb_flow_completed);
        flaggedView = (CheckBox) view.findViewById(R.id.cb_flow_flagged);
        dueDateView = (TextView) view.findViewById(R.id.tv_flow_due_date);
        reminderView = (TextView) view.findViewById(R.id.tv_flow_reminder);
        assigneeView = (TextView) view.findViewById(R.id.tv_flow_assignee);
        attachmentsView = (TextView) view.findViewById(R.id.tv_flow_attachments);
        createdTimeView = (TextView) view.findViewById(R.id.tv_flow_created_time);
        creatorView = (TextView) view.findViewById(R.id.tv_flow_creator);
        for (int id : new int[]{R.id.tv_flow_binder_name, R.id.tv_flow_info, R.id.tv_flow_details, R.id.cb_flow_completed,
                R.id.cb_flow_flagged, R.id.tv_flow_due_date, R.id.tv_flow_reminder, R.id.tv_flow_assignee}) {
            view.findViewById(id).setOnClickListener(this);
        }
        titleView.setOnFocusChangeListener(this);
        noteView.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (callback == null) {
            return;
        }
        if (id == R.id.tv_flow_binder_name) {
            callback.onOpenBinderClicked(v);
        } else if (id == R.id.tv_flow_info) {
            callback.onShowFlowInfo();
        } else if (id == R.id.tv_flow_details) {
            callback.onShowDetails();
        } else if (id == R.id.cb_flow_completed) {
            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the state the user just chose: a tap on an unchecked box reports true.
            callback.onCompleteTodo(completedView.isChecked());
        } else if (id == R.id.cb_flow_flagged) {
            // The flagged box passes no state; the callback decides the new priority.
            callback.onSetPriority();
        } else if (id == R.id.tv_flow_due_date) {
            callback.onDueDateClicked();
        } else if (id == R.id.tv_flow_reminder) {
            callback.onRemindMeClicked();
        } else if (id == R.id.tv_flow_assignee) {
            callback.onAssignClicked();
        }
    }

    /** Leaving the description saves a change (unless saveOnFocusLost was cleared); the name, see onFocusChanged. */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every view other than the description goes to onFocusChanged, which subclasses can
        // override for the name field.
        if (v != noteView) {
            onFocusChanged(v, hasFocus);
        } else if (!hasFocus && saveOnFocusLost && callback != null && !TextUtils.equals(noteView.getText(), savedNote)) {
            callback.onUpdateTodoDescription(noteView.getText().toString());
        }
        // Reset after every focus change, so one cleared flag suppresses at most one save.
        saveOnFocusLost = true;
    }

    /** The name's focus: leaving it saves a change. */
    protected void onFocusChanged(View v, boolean hasFocus) {
        // Example: savedTitle is "Plan" and the field is left reading "Plan v2", so
        // onUpdateTodoName("Plan v2") is called; left unchanged, nothing is called.
        if (!hasFocus && saveOnFocusLost && callback != null && !TextUtils.equals(titleView.getText(), savedTitle)) {
            callback.onUpdateTodoName(titleView.getText().toString());
        }
    }

    public void setFlow(BinderFlow flow) {
        // A null flow leaves every field as it was.
        if (flow == null) {
            return;
        }
        todoLayout.setVisibility(flow.hasTodo() ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(flow.hasTodo() ? View.VISIBLE : View.GONE);
        setTitle(flow.getName());
        setNote(flow.getDescription());
        setCompleted(flow.isCompleted());
        setFlagged(flow.isFlagged());
        setDueDate(flow.getDueDate());
        setReminder(flow.getRemindTime());
        setAssignee(flow.getAssignee());
        // Re-applies the enabled states after the fields change.
        refreshViews();
    }

    /**
     * Does nothing here; a subclass holding a typed object overrides it.
     */
    public void setFlowObject(BaseEntity object) {
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refreshViews();
    }

    public void setFlowOpen(boolean open) {
        flowOpen = open;
        refreshViews();
    }

    public void setShowBinderName(boolean show) {
        binderNameView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setActivity(FragmentActivity activity) {
        activityContext = activity;
    }

    public void setMentionAdapter(MentionAdapter adapter) {
        todoNameInput.setAdapter(adapter);
    }

    public void setTitle(String title) {
        savedTitle = title;
        // A field being edited keeps the user's text, and only the saved value moves, so the next
        // focus loss compares against the new value.
        if (!titleView.hasFocus()) {
            titleView.setText(title);
        }
    }

    public void setNote(String note) {
        savedNote = note;
        if (!noteView.hasFocus()) {
            noteView.setText(note);
        }
    }

    public void setCompleted(boolean completed) {
        completedView.setChecked(completed);
    }

    public void setFlagged(boolean flagged) {
        flaggedView.setChecked(flagged);
    }

    /**
     * A time of zero or below counts as no due date and shows the prompt to set one.
     */
    public void setDueDate(long time) {
        dueDateView.setText(time > 0 ? context.getString(R.string.Due_x, DateTimeUtil.formatDate(time))
                : context.getString(R.string.Set_due_date));
    }

    /**
     * As with the due date, any time of zero or below shows the plain prompt.
     */
    public void setReminder(long time) {
        reminderView.setText(time > 0 ? context.getString(R.string.Remind_x, DateTimeUtil.formatDateTime(time))
                : context.getString(R.string.Remind_me));
    }

    /**
     * A null assignee shows the prompt to assign someone.
     */
    public void setAssignee(Actor assignee) {
        assigneeView.setText(assignee == null ? context.getString(R.string.Assign_to)
                : context.getString(R.string.Assigned_to_x, DisplayNameUtils.getDisplayName(assignee)));
    }

    public void setAttachmentCount(int count) {
        attachmentsView.setText(context.getString(R.string.Attachments_x, count));
    }

    /** What may be changed: everything while the flow is open and the user may edit it. */
    public void refreshViews() {
        // Controls accept input only when both flags hold; the binder name and attachments line
        // are never disabled here.
        boolean enabled = editable && flowOpen;
        // The name goes through isTitleChangeable, so a subclass can change when it may be edited
        // without touching the other controls.
        titleView.setEnabled(isTitleChangeable());
        noteView.setEnabled(enabled);
        for (View v : new View[]{completedView, flaggedView, dueDateView, reminderView, assigneeView}) {
            v.setEnabled(enabled);
        }
    }

    protected boolean isTitleChangeable() {
        return editable && flowOpen;
    }
}
