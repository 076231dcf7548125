package com.belrazo.binder.ui.flow.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * What a flow is about (argument "arg_base_object": the flow): its todo or transaction by name.
 */
public class BaseObjectDetailFragment extends Fragment {
    public static final String TAG = BaseObjectDetailFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is required here. Without "arg_base_object" there is no flow to read.
        BinderFlow flow = ((BinderFlowVO) Parcels.unwrap(getArguments().getParcelable("arg_base_object"))).getFlow();
        BaseEntity object = flow.getFlowObject();
        TextView view = new TextView(getActivity());
        view.setId(R.id.tv_flow_info_text);
        view.setBackgroundColor(getActivity().getColor(android.R.color.white));
        // The checks run in order, so a ChatSession is tested first, then a BinderTransaction, and
        // only then the flow name is used.
        view.setText(object instanceof ChatSession ? getString(R.string.Todo_x, ((ChatSession) object).getName())
                : object instanceof BinderTransaction ? ((BinderTransaction) object).getTitle() : flow.getName());
        return view;
    }
}
