// Stand-in for an obfuscated text helper the app names j.a.b.b.d_2: escapes text for HTML.
package j.a.b.b;

public final class d_2 {

    private d_2() {
    }

    public static String a(String text) {
        return android.text.TextUtils.htmlEncode(text);
    }
}
