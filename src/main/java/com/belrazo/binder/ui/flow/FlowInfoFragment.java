/*
 * Builds a single white TextView from the flow unwrapped from the fragment's arguments, filling
 * the Flow_info string with the name, the description, the creator's display name and the
 * formatted creation time, in that order.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * A flow's information (argument "BinderFlowVO"): its name, description, and who made it when.
 */
public class FlowInfoFragment extends Fragment {
    public static final String TAG = FlowInfoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry the wrapped BinderFlowVO under this key; the code has no
        // fallback when it is absent.
        BinderFlow flow = ((BinderFlowVO) Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"))).getFlow();
        TextView view = new TextView(getActivity());
        view.setId(R.id.tv_flow_info_text);
        view.setBackgroundColor(getActivity().getColor(android.R.color.white));
        // A missing description or creator becomes an empty string, while the name is passed as it
        // is.
        view.setText(getString(R.string.Flow_info, flow.getName(), flow.getDescription() == null ? ""
                : flow.getDescription(), flow.getCreator() == null ? "" : DisplayNameUtils.getDisplayName(flow.getCreator()),
                DateTimeUtil.formatDateTime(flow.getCreatedTime())));
        return view;
    }
}
