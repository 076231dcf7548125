package com.belrazo.mepwl.acra;

import android.app.Application;

import com.belrazo.util.Log;

import org.acra.ACRA;

import java.io.File;

/**
 * Installs crash reporting for the process: an uncaught exception is collected into a report
 * that {@link CrashReportSender} writes, with the app log, to the app's private storage.
 */
public final class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    private boolean installed;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    /**
     * Later calls do nothing, so the log file and the sender are set once per process. It is
     * synchronized so two callers cannot both install.
     */
    public synchronized void init(Application app) {
        if (!installed) {
            // The log file is set before ACRA starts, so a crash from then on has a log to go with
            // it.
            Log.setFile(new File(app.getFilesDir(), "log.txt"));
            ACRA.init(app, ACRA.getNewDefaultConfig(app), false);
            ACRA.getErrorReporter().setReportSender(new CrashReportSender(app));
            installed = true;
        }
    }
}
