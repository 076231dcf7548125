package com.belrazo.binder.ui.flow;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.common.framework.R;

/**
 * A flow's details (argument "BinderFlowVO"): its header with the flow's todo (on or off with the action bar's
 * switch), its messages and attachments.
 */
public class FlowDetailsFragment extends AbsFlowDetailsFragment<BinderFlowPresenter, BaseEntity, FlowDetailsHeader> {

    @Override
    protected BinderFlowPresenter createPresenter() {
        // An anonymous subclass of BinderFlowPresenter with nothing overridden.
        return new BinderFlowPresenter<FlowDetailsView, BaseEntity>() {
        };
    }

    @Override
    protected FlowDetailsHeader createDetailsView() {
        // Inflated with no parent; the header is placed later, at the top of the flow's list.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_details_header, null, false);
        return new FlowDetailsHeader(getActivity(), view, this);
    }

    @Override
    protected void onCreateHeaderContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo extra) {
    }

    /** The flow's todo can be turned on and off while the flow is open to the user. */
    @Override
    public void refreshActionMenu() {
        super.refreshActionMenu();
        // The switch may be absent, and it is shown only for an editable flow that has loaded.
        // This method never hides it.
        if (todoSwitch != null && binderFlow != null && isEditable()) {
            todoSwitch.setChecked(binderFlow.hasTodo());
            todoSwitch.setVisibility(View.VISIBLE);
            todoTextView.setVisibility(View.VISIBLE);
        }
    }
}
