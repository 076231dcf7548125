/*
 * Continues an email login once the current organization has been fetched. On success it starts
 * LoginHelper's email login with the task's stored fields; on failure it reports a connection
 * error to the presenter's view.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.LoginHelper;

class EmailLoginCallback implements ResultCallback<Organization> {

    final EmailLoginTask task;

    EmailLoginCallback(EmailLoginTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(Organization organization) {
        LoginHelper.loginWithEmail(task.domain, task.email, task.password, task.force, task.callback);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // With no attached view the failure is dropped, with no progress or error update.
        if (null == task.presenter.view) return;

        task.presenter.view.hideProgress();
        task.presenter.view.showLoginError(Response.ERROR_NO_CONNECTION, false);
    }
}
