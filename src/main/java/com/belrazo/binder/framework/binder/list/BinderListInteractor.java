/*
 * Scopes the inherited loadBinders to one organization and turns each result into a Binder3.
 */
package com.belrazo.binder.framework.binder.list;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's binders as the meet screen picks a binder to save to: those of the user's organization.
 */
public class BinderListInteractor extends OrgBindersInteractor {
    private String orgId;

    /** The org of the binders; null: the signed-in user's. */
    public void init(String orgId) {
        // The fallback is read once, here, so a later org change has no effect until init runs
        // again.
        this.orgId = orgId != null ? orgId : BinderClient.getSdk().getOrgId();
    }

    public void retrieveBinders(final ResultCallback<List<UserBinder>> callback) {
        // init must run first; until then orgId is null.
        loadBinders(orgId, new ResultCallback<List<Binder>>() {
            @Override
            public void onCompleted(List<Binder> result) {
                List<UserBinder> binders = new ArrayList<>();
                for (Binder binder : result) {
                    // Only the object id is copied; every other detail comes from the new object's
                    // getters.
                    Binder3 userBinder = new Binder3();
                    userBinder.setObjectId(binder.getObjectId());
                    binders.add(userBinder);
                }
                callback.onCompleted(binders);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors go to the caller unchanged.
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /** By name. */
    public static void sortBinders(List<UserBinder> binders) {
        // A null list is left alone.
        if (binders != null) {
            // Case is ignored, so "alpha", "Beta", "gamma" keep that order. Collections.sort is
            // stable, so names that differ only in case keep their current order.
            Collections.sort(binders, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
        }
    }
}
