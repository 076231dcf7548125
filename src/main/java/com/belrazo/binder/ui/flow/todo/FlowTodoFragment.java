package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.ImageEntity;
import com.belrazo.binder.ui.todo.detail.view.TodoDetailFragment;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;

import org.parceler.Parcels;

/**
 * A todo or a flow opened from a binder (argument "BinderTodoVO" or "BinderFlowVO"): its details.
 */
public class FlowTodoFragment extends TodoDetailFragment {
    public static final int REQUEST_CODE = 140;

    @Override
    protected ImageEntity getItem() {
        if (getArguments().containsKey("BinderTodoVO")) {
            return ((BinderTodoVO) Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"))).getTodo();
        }
        return ((BinderFlowVO) Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"))).getFlow();
    }
}
