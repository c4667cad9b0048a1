/*
 * Reports whether the system download provider package is enabled, and treats any failed lookup as
 * unavailable.
 */
package com.dorrorel.sc.common.util.download;

import android.content.Context;
import android.content.pm.PackageManager;

public class DownloadUtil {
	private static final String DOWNLOADS = "com.android.providers.downloads";

	/** 系统下载管理是否可用 */
	public static boolean canDownloadState(Context context) {
		try {
			// Throws IllegalArgumentException when the package is not installed, which the catch
			// turns into false; the default and enabled states both pass.
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS);
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (Exception e) {
			return false;
		}
	}
}
