/*
 * Stand-in for an obfuscated date helper the code calls: whether two dates are the same instant.
 */
package d.a.a.a.a.g;

import java.util.Date;

public final class b_2 {

    private b_2() {
    }

    /** True when both are null or both name the same instant. */
    public static boolean a(Date a, Date b) {
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }
}
