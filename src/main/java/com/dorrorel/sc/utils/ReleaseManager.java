/*
 * Sets the app-wide log threshold so that, through Logger, only error messages are written.
 */
package com.dorrorel.sc.utils;

import android.app.Activity;

/**
 * 控制日志的输出
 */
public class ReleaseManager {
    public final static boolean DEBUG = false;

    public static void manageLog() {
        Logger.setLoggerLevel(2);
    }

    public static void displayVersion(Activity activity) {
    }
}
