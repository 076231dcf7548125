/*
 * Callbacks the first reset screen uses to ask its host to move to the verification step or to the
 * link-sent result screen.
 */
package com.belrazo.mepwl.password;

public interface ResetFlowListener {

    void showVerificationStep(String account, boolean isPhone);

    void showResetLinkResult(String domain, String email);

}
