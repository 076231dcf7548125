/*
 * Lists the pending members of one binder. ItemListFragment asks loadItems for the rows and
 * getName for each row's label. loadItems takes the binder id from the ChatItemVo parceled under
 * "UserBinderVO" in the arguments, which must be present.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.ChatItemVo;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder's invited members who have not joined yet (the chat's pending-invites banner opens it).
 */
public class MediaPickerFragment extends ItemListFragment<Actor> {

    @Override
    protected List<Actor> loadItems() {
        // A fresh BinderObject is given only the binder id, and the member list is then read
        // through it.
        BinderObject binder = new BinderObject();
        binder.setObjectId(((ChatItemVo) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")))
                .getBinder().getBinderId());
        // Members keep their original order. The result is empty when no member is pending.
        List<Actor> pending = new ArrayList<>();
        for (Actor member : binder.getMembers(false)) {
            if (member.isPending()) {
                pending.add(member);
            }
        }
        return pending;
    }

    @Override
    protected String getName(Actor member) {
        return DisplayNameUtils.getDisplayName(member);
    }
}
