package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseUser;

/**
 * The name a person is shown by: first and last name, else the email, else the phone number.
 */
public final class DisplayNameUtils {

    private DisplayNameUtils() {
    }

    public static String getDisplayName(BaseUser contact) {
        String first = contact.getFirstName(), last = contact.getLastName();
        // trim drops the joining space when one part is missing: first "Ann" with last null gives
        // "Ann".
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // contact must not be null. The phone number is returned even when it is null or empty.
        return !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : contact.getPhoneNumber();
    }
}
