package com.belrazo.sdk.common.impl;

import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.interactor.auth.LoginInteractor;

/**
 * Makes the interactors the screens use.
 */
public class InteractorFactory {
    private static final InteractorFactory instance = new InteractorFactory();

    public static InteractorFactory getInstance() {
        return instance;
    }

    public LoginInteractor makeLoginInteractor() {
        return new LoginInteractor();
    }

    /** The binders the user can see. */
    public OrgBindersInteractor makeUserBindersInteractor() {
        return new OrgBindersInteractor();
    }
}
