/*
 * Holds the inputs of one phone login and runs it in two steps: execute fetches the current
 * organization, then PhoneLoginCallback uses these fields to sign in or to report the failure.
 */
package com.belrazo.mepwl.login;

import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.domain.UseCase;
import com.belrazo.sdk.common.ApiCallback;

class PhoneLoginTask extends UseCase<String, Void> {

    final LoginPresenterImpl presenter;
    final String domain;
    final String phone;
    final String password;
    final boolean force;
    final ApiCallback callback;

    PhoneLoginTask(LoginPresenterImpl presenter, Void request, String domain, String phone,
                   String password, boolean force, ApiCallback callback) {
        super(request);

        this.presenter = presenter;
        this.domain = domain;
        this.phone = phone;
        this.password = password;
        this.force = force;
        this.callback = callback;
    }

    @Override
    public void execute(String token) {
        // The token argument is not used; signing in waits until the organization fetch calls
        // back.
        CoreSession.getInstance().getOrgManager().fetchOrganization(new PhoneLoginCallback(this));
    }
}
