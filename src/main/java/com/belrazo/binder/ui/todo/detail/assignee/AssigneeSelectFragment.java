package com.belrazo.binder.ui.todo.detail.assignee;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the member of the binder "binder_id" to assign to, or nobody (the first entry); the screen closes with
 * the member as "vo" (a ChatItemVo), or with no data for nobody.
 */
public class AssigneeSelectFragment extends ItemListFragment<Actor> {

    @Override
    protected List<Actor> loadItems() {
        BinderObject binder = new BinderObject();
        binder.setBinderId(getArguments().getString("binder_id"));
        List<Actor> members = new ArrayList<>();
        // The null entry stands for nobody. It always comes first, getName shows it as Unassigned,
        // and onItemClick sends no data for it.
        members.add(null);
        members.addAll(binder.getMembers());
        return members;
    }

    @Override
    protected String getName(Actor member) {
        return member == null ? getString(R.string.Unassigned) : DisplayNameUtils.getDisplayName(member);
    }

    @Override
    protected void onItemClick(Actor member) {
        // Both choices close with RESULT_OK, so the caller tells nobody from a member by the
        // missing data, not by the result code.
        getActivity().setResult(Activity.RESULT_OK, member == null ? null
                : new Intent().putExtra("vo", Parcels.wrap(ChatItemVo.fromMember(member))));
        getActivity().finish();
    }
}
