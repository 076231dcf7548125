// Stand-in for an obfuscated IO-utility class the app names j.a.b.b.e_2: closes a stream quietly.
package j.a.b.b;

import java.io.Closeable;
import java.io.IOException;

public final class e_2 {

    private e_2() {
    }

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
