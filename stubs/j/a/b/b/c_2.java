// Stand-in for an obfuscated file-utility class the app names j.a.b.b.c_2: writes text or bytes to a file.
package j.a.b.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class c_2 {

    private c_2() {
    }

    /** Writes data to file in the encoding, replacing its content. */
    public static void a(File file, String data, String encoding) throws IOException {
        a(file, data.getBytes(Charset.forName(encoding)), false);
    }

    /** Writes bytes to file, appended or replacing its content; creates the parent folder. */
    public static void a(File file, byte[] data, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
    }
}
