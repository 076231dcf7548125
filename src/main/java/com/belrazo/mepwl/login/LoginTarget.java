package com.belrazo.mepwl.login;

import com.belrazo.binder.model.entity.Contact;

/**
 * This class defines the target what typically after login successfully we should end up.
 */
public final class LoginTarget {

    /**
     * Checked before secondaryEntity; if set, a connected toast is shown and the other fields are
     * ignored.
     */
    Contact primaryEntity;

    Contact secondaryEntity;

    String entityId;
}
