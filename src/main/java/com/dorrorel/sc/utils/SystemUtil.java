/*
 * Reports whether the process whose name equals the given package is running with foreground
 * importance.
 */
package com.dorrorel.sc.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {
    public static boolean isForeground(Context context, String packageName) {
        ActivityManager manager = (ActivityManager)
               context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Only the first process with exactly this name decides the result; a process with a
            // suffixed name does not match, and no match gives false.
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
