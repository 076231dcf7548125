package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.binders.select.SelectBinderFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AttachmentPicker;
import com.belrazo.binder.ui.flow.FlowDetailsHolder;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.util.List;

/**
 * A todo's details (argument "BinderTodoVO", or "binder_id" and "todo_id"): its header (TodoInfoView) to rename,
 * note, complete, flag, date, remind and assign it, its comments below, attachments from the picker, and in the
 * action bar's menu copy or move to another binder and delete. Changes made by others follow live.
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoPresenter, ChatSession, TodoInfoView>
        implements TodoView, FlowDetailsHolder.OnActionListener {
    /**
     * Request code for the binder picker. onActivityResult uses it to keep this result apart from
     * those the base class handles, and the posted event carries the same number.
     */
    private static final int SELECT_BINDER = 180;
    /** The list's scroll view, scrolled to the header when the title needs fixing. */
    public ScrollView scrollView;

    private ChatSession getTodo() {
        if (getArguments().containsKey("BinderTodoVO")) {
            return ((BinderTodoVO) Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"))).getTodo();
        }
        ChatSession todo = new ChatSession();
        todo.setBinderId(getArguments().getString("binder_id"));
        todo.setId(getArguments().getString("todo_id"));
        return todo;
    }

    @Override
    protected TodoPresenter createPresenter() {
        // flowObject and binder are first set here, so code reading them must run after the
        // presenter is created. binder carries only the object id.
        flowObject = getTodo();
        binder = new Binder2();
        binder.setObjectId(flowObject.getBinderId());
        TodoPresenter presenter = new TodoPresenter();
        presenter.setBaseObject(flowObject);
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        securityHelper = new AttachmentPicker(this, mPermissionHelper, this, this);
    }

    @Override
    protected TodoInfoView createDetailsView() {
        // Inflated without a parent, so the header is not attached to anything here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_details_header, null, false);
        return new TodoInfoView(getActivity(), view, this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ViewParent parent = recyclerView.getParent();
        // scrollView stays null when the list is not directly inside a ScrollView, so any use of
        // it needs a null check.
        scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
        // The first load uses the same false flag that onFlowSaved passes.
        mPresenter.loadData(false);
    }

    /**
     * Empty, so no items are added for the header.
     */
    @Override
    protected void onCreateHeaderContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo extra) {
    }

    @Override
    public void bindTodo(ChatSession todo) {
        flowObject = todo;
        if (detailsView != null) {
            // The activity, object and editability are set again on every bind, before bindTodo
            // fills the fields.
            detailsView.setActivity(getActivity());
            detailsView.setFlowObject(todo);
            detailsView.setEditable(isEditable());
            detailsView.bindTodo(todo);
        }
        updateInputBoxVisibility();
    }

    @Override
    public void showComments(List<Feed> comments) {
        setListData(comments);
    }

    /** The todo or its comments changed: the header and the comments follow. */
    @Override
    public void onFlowSaved() {
        if (mPresenter != null) {
            mPresenter.loadData(false);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Mentions are parsed from the new title itself and sent along with it.
        mPresenter.updateTodoTitle(title, getMentions(title));
    }

    @Override
    protected void deleteChatReply(Feed reply) {
        // Only runs when a reply is marked as editTarget. The target is cleared afterwards, so a
        // second call does nothing.
        if (editTarget != null) {
            mPresenter.deleteComment(reply);
            editTarget = null;
        }
    }

    @Override
    protected boolean isPriority() {
        return flowObject.isFlagged();
    }

    @Override
    protected long getDueDate() {
        return flowObject.getDueDate();
    }

    @Override
    protected long getRemindTime() {
        return flowObject.getReminder();
    }

    @Override
    public void refreshActionMenu() {
        super.refreshActionMenu();
        if (moreButton != null) {
            moreButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    /** The menu: copy or move to another binder, delete. */
    @Override
    protected void onMoreClicked(View view) {
        // The item order sets which: 0 is Copy, 1 is Move, 2 is Delete. So copyOrMoveTo gets true
        // only for Move.
        new AlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.Copy_to),
                getString(R.string.Move_to), getString(R.string.Delete)}, (d, which) -> {
            if (which == 2) {
                mPresenter.deleteTodo();
            } else {
                mPresenter.copyOrMoveTo(which == 1);
            }
        }).show();
    }

    /** Picks the binder to copy or move to; the pick reaches the presenter as event 180. */
    @Override
    public void setMove(boolean isMove) {
        Bundle args = new Bundle();
        args.putString("sourceBoardId", flowObject.getBinderId());
        // The picker's result comes back to this fragment's onActivityResult under SELECT_BINDER.
        ActivityNav.navigateFromFragment(getActivity(), this, SELECT_BINDER, ChatNavigator.getContainerClass(8),
                SelectBinderFragment.class.getName(), args, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request goes to the base class. A canceled pick or a missing intent is dropped
        // without a message.
        if (requestCode != SELECT_BINDER) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            // The chosen binder arrives as a parceled ChatItemVo under "UserBinderVO", and only
            // its binder goes into the event.
            ChatItemVo target = Parcels.unwrap(data.getParcelableExtra("UserBinderVO"));
            BinderEvent event = new BinderEvent(180);
            event.setData(target.getBinder());
            BinderEventBus.getInstance().post(event);
        }
    }

    @Override
    public void onCopied() {
    }

    @Override
    public void onMoved() {
    }

    @Override
    public void onDeleted() {
        onClose();
    }

    /** Back to the todo's binder, the screen below. */
    @Override
    public void openBinder(String binderId) {
        onClose();
    }
}
