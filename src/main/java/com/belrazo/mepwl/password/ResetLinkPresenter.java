/*
 * Presenter contract for starting a reset by email link or SMS code, and for deciding whether the
 * phone option is offered and preselected.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.core.base.BasePresenter;

interface ResetLinkPresenter extends BasePresenter<ResetLinkView, Void> {

    void requestResetLink(String domain, String email);
    void fetchSmsCode(String domain, String phone);

    boolean defaultsToPhone();

    boolean supportsPhoneNumber();

}
