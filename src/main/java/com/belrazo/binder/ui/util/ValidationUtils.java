package com.belrazo.binder.ui.util;

import java.util.regex.Pattern;

/**
 * Input checks for the sign-in and sign-up forms.
 */
public final class ValidationUtils {
    /**
     * The domain needs at least one dot and a last label of two or more letters, so a domain
     * without a dot fails.
     */
    private static final Pattern EMAIL =
            Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private ValidationUtils() {
    }

    /** A local part, an @ and a domain with a dotted top-level name. */
    public static boolean isValidEmail(String email) {
        // A null input is invalid, and the whole string has to match, not just a part of it.
        return email != null && EMAIL.matcher(email).matches();
    }
}
