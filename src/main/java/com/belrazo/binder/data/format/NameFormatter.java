package com.belrazo.binder.data.format;

/**
 * A person's name to show: first and last name, else the display name, else the email.
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    public static String format(String first, String last, String email, String name) {
        String full = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return !full.isEmpty() ? full : name != null && !name.isEmpty() ? name : email == null ? "" : email;
    }
}
