/*
 * Filters Android log calls by one global threshold: each method writes only when LOG_LEVEL is
 * greater than its own level, so a higher LOG_LEVEL lets more through.
 */
package com.dorrorel.sc.utils;

import android.util.Log;

public class Logger {
    /**
     * The default of 6 is above every level, so all five methods log until setLoggerLevel changes
     * it; level 2 passes only e(), and 1 or less silences everything.
     */
    public static int LOG_LEVEL = 6;

    private static final int VERBOSE = 5;
    private static final int DEBUG = 4;
    private static final int INFO = 3;
    private static final int WARN = 2;
    private static final int ERROR = 1;

    public static void setLoggerLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void v(String tag, String msg) {
        if (LOG_LEVEL > VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL > DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL > INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_LEVEL > WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL > ERROR) {
            Log.e(tag, msg);
        }
    }
}
