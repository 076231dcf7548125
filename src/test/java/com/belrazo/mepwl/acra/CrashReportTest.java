/*
 * Checks that a silent ACRA report ends up in the app's crash file together with recent log
 * output. The test finds the Context ACRA was set up with and logs a marker line. It deletes any
 * old crash file, reports an exception, and waits until the file holds both the marker and the
 * exception text.
 */
package com.belrazo.mepwl.acra;

import android.content.Context;

import com.belrazo.mepwl.AppTesting;
import com.belrazo.util.Log;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashReportIsWrittenWithTheAppLog() throws Exception {
        // The application installed ACRA at start; it reports for the first application of this process.
        Field field = ACRA.class.getDeclaredField("mApplication");
        field.setAccessible(true);
        // Read by reflection because the crash file lives under the files directory of the
        // application ACRA holds.
        Context app = (Context) field.get(null);
        Log.i("CrashReportTest", "last log line");
        File crash = new File(app.getFilesDir(), "binder.data/lastcrash.exception");
        // Deleted first, so a file left by an earlier run cannot satisfy the wait.
        crash.delete();

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        // The file is written later, so this waits. read returns an empty string while the file is
        // missing or unreadable, which keeps the condition false instead of throwing.
        AppTesting.idleUntil(() -> crash.exists() && read(crash).contains("last log line"));
        assertTrue(read(crash).contains("IllegalStateException: boom"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
