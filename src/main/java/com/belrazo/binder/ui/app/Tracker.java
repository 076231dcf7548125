package com.belrazo.binder.ui.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage tracker: the app's name and the loggers that receive its events.
 */
public final class Tracker {
    private final List<Logger> loggers = new ArrayList<>();
    private String appName;

    Tracker() {
    }

    public void addLogger(Logger logger) {
        // A logger already added (by equals) is not added again, and loggers keep their order of
        // addition.
        if (!loggers.contains(logger)) {
            loggers.add(logger);
        }
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        // Null until setAppName is called.
        return appName;
    }

    /** A receiver of tracked events. */
    public interface Logger {
    }
}
