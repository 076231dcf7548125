/*
 * Handles ACRA crash reports by putting the report text into lastcrash.exception in a report
 * directory, then adding log.txt from the files directory after it when that file exists. The
 * directory comes from the constructor or defaults to binder.data under the files directory, which
 * is created if missing. IOExceptions are printed, not thrown.
 */
package com.belrazo.mepwl.acra;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.util.LogFileUtil;

import j.a.b.b.c_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashReportSender implements ReportSender {
    private String reportDirectory = null;

    public CrashReportSender(Context context) {
        this(context, null);
    }

    private String getReportDirectory(Context context) {
        File rootDir = new File(context.getFilesDir(), "binder.data");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir.getAbsolutePath();
    }

    /**
     * A null directory falls back to binder.data; an empty string is kept, and send then does
     * nothing.
     */
    public CrashReportSender(Context context, String reportDirectory) {
        this.reportDirectory = reportDirectory;
        if (reportDirectory == null) {
            this.reportDirectory = getReportDirectory(context);
        }
    }

    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        // A null report is ignored.
        if (errorContent == null) {
            return;
        }
        if (!TextUtils.isEmpty(reportDirectory)) {
            File path = new File(reportDirectory);
            File crashFile = new File(path, "lastcrash.exception");


            final String content = errorContent.toString();

            File logFile = new File(context.getFilesDir(), "log.txt");

            try {
                if (!TextUtils.isEmpty(content)) {
                    //write crash report
                    c_2.a(crashFile, content + "\r\n", "utf-8");
                }

                // log.txt is passed to LogFileUtil.clear before the existence check, so the append
                // step depends on what remains afterwards.
                LogFileUtil.clear(logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (logFile.exists()) {
                //append log.txt to lastcrash.exception
                appendFileContents(logFile, crashFile);
            }
        }
    }

    /**
     * Reads the source into a buffer sized by available() and passes it with the destination to
     * the helper. Any exception is printed, and the stream, possibly null, goes to e_2.a in
     * finally.
     */
    private void appendFileContents(File srcFile, File destFile) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            byte[] buff = new byte[in.available()];
            in.read(buff);
            c_2.a(destFile, buff, true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            j.a.b.b.e_2.a(in);
        }
    }

}
