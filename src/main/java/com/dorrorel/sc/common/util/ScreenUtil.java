/*
 * Converts dp to pixels, reads the platform status bar height, and checks which Activity is on top
 * of the app's own stack.
 */
package com.dorrorel.sc.common.util;

import android.app.Activity;
import android.content.Context;

public class ScreenUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, and 0 is then returned as the
		// height.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** className 的页面是否在应用页面栈 (ActivityManager) 的栈顶 */
	public static boolean isForeground(Context context, String className) {
		Activity top = ActivityManager.getAppManager().currentActivity();
		return top != null && top.getClass().getName().equals(className);
	}
}
