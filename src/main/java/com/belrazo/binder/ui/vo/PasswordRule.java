/*
 * One password rule, checked with isMetBy. The "character" type is met when the password has at
 * least count characters in all. Any other type is met when at least count of its characters match
 * that type.
 */
package com.belrazo.binder.ui.vo;

/**
 * One server password rule: at least count characters of a kind ("character" means length;
 * "lowercase", "uppercase", "digit", "special" from specialChars).
 */
public class PasswordRule {
    private final String type;
    private final int count;
    private final String specialChars;

    public PasswordRule(String type, int count) {
        this(type, count, null);
    }

    public PasswordRule(String type, int count, String specialChars) {
        this.type = type;
        this.count = count;
        // Null becomes "", so a special rule given no characters matches none and is met only when
        // count is 0 or less.
        this.specialChars = specialChars == null ? "" : specialChars;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getSpecialChars() {
        return specialChars;
    }

    public boolean isMetBy(String password) {
        if ("character".equals(type)) {
            return password.length() >= count;
        }
        int n = 0;
        for (char ch : password.toCharArray()) {
            // Any type other than the three named here, and other than "character", uses the
            // special-character test. For example, "digit" with count 2 on "a1b2" counts 2 and is
            // met.
            if ("lowercase".equals(type) ? Character.isLowerCase(ch)
                    : "uppercase".equals(type) ? Character.isUpperCase(ch)
                    : "digit".equals(type) ? Character.isDigit(ch)
                    : specialChars.indexOf(ch) >= 0) {
                n++;
            }
        }
        return n >= count;
    }
}
