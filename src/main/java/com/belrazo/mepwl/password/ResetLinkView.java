/*
 * Callbacks a reset presenter sends to its screen: SMS code sent or failed, link sent, and general
 * errors with a code and message.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.core.base.BaseView;

interface ResetLinkView extends BaseView {

    void onSmsCodeSent(String phoneNumber);

    void onSmsCodeError(int errorCode, String message);

    void onLinkSent(String domain, String email);

    void onError(int errorCode, String message);

}
