/*
 * Stand-in for an obfuscated string helper the code calls: emptiness and null-safe equality.
 */
package d.a.a.a.a;

public final class e_2 {

    private e_2() {
    }

    /** True when the text is null or empty. */
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when the text is neither null nor empty. */
    public static boolean b(String text) {
        return !a(text);
    }

    /** Null-safe equality. */
    public static boolean b(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
