package com.belrazo.binder.api.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.UserSummary;

/**
 * Finds the member behind an invitation or QR token.
 */
public interface GroupMemberInteractor {
    /**
     * Completes with the member's summary, or with the server's error.
     */
    void retrieveMember(String token, ResultCallback<UserSummary> callback);
}
