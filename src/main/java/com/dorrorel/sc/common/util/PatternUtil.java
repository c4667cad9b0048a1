/*
 * Checks that a whole string is an 11-digit mobile number; null gives false.
 */
package com.dorrorel.sc.common.util;

public class PatternUtil {

	/** 11 位手机号: 1 开头，第二位 3-9 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
