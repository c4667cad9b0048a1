/*
 * Debounces taps with one static timestamp that every caller in the process shares.
 */
package com.dorrorel.sc.common.util;

import android.os.SystemClock;

public class NoFastClickUtils {
	// 负值: 第一次点击不算快速点击
	private static long lastClickTime = -500;

	/** 距上次点击不到 500 毫秒时返回 true */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastClickTime;
		// Updated even when the tap is rejected, so taps 400 ms apart keep counting as fast.
		lastClickTime = now;
		return interval >= 0 && interval < 500;
	}
}
