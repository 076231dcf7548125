package com.belrazo.binder.core.binders.select;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.chat.ChatPresenterImpl;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.vo.ChatItemVo;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the user's binders (the "sourceBoardId" one only with "show_current_binder"), to post the text
 * "data" in when it is given; the screen closes with it as "UserBinderVO" and the arguments' "action_id".
 */
public class SelectBinderFragment extends ItemListFragment<Binder> {

    @Override
    protected List<Binder> loadItems() {
        final List<Binder> binders = new ArrayList<>();
        final String source = getArguments().getString("sourceBoardId");
        final boolean showSource = getArguments().getBoolean("show_current_binder");
        new OrgBindersInteractor().loadBinders(BinderClient.getSdk().getOrgId(), new ResultCallback<List<Binder>>() {
            @Override
            public void onCompleted(List<Binder> result) {
                for (Binder binder : result) {
                    if (showSource || !binder.getId().equals(source)) {
                        binders.add(binder);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        return binders;
    }

    @Override
    protected String getName(Binder binder) {
        return binder.getName();
    }

    @Override
    protected void onItemClick(Binder binder) {
        Binder3 picked = new Binder3();
        picked.setObjectId(binder.getId());
        String forwarded = getArguments().getString("data");
        if (forwarded != null) {
            // a message forwarded from a chat is posted in the binder picked
            ChatPresenterImpl chat = new ChatPresenterImpl();
            chat.setBinder(picked);
            chat.sendMessage(forwarded, null, 0L, null, null);
        }
        getActivity().setResult(Activity.RESULT_OK, new Intent()
                .putExtra("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(picked)))
                .putExtra("action_id", getArguments().getInt("action_id")));
        getActivity().finish();
    }
}
