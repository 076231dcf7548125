package com.belrazo.binder.core.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.ObjectStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The binders of an organization that the signed-in user can see: the objects of the store that have members
 * (the server sends a user only the binders they are a member of), sorted by name.
 */
public class OrgBindersInteractor {

    public void loadBinders(String orgId, ResultCallback<List<Binder>> callback) {
        ObjectStore store = BinderClient.getSdk().getStore();
        List<Binder> binders = new ArrayList<>();
        for (String id : store.getObjectIds()) {
            if (store.getStringList(id, "", "members") != null
                    && (orgId == null || orgId.equals(store.getStringProperty(id, "", "org_id")))) {
                Binder binder = new Binder();
                binder.setObjectId(id);
                binders.add(binder);
            }
        }
        Collections.sort(binders, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
        if (callback != null) {
            callback.onCompleted(binders);
        }
    }

    /** The user's binder of this id, from the store; an error when the user cannot see it. */
    public void queryBinder(String binderId, ResultCallback<UserBinder> callback) {
        if (BinderClient.getSdk().getStore().getStringList(binderId, "", "members") == null) {
            callback.onError(404, "No binder " + binderId);
            return;
        }
        Binder3 binder = new Binder3();
        binder.setObjectId(binderId);
        callback.onCompleted(binder);
    }
}
