/*
 * Wraps one private SharedPreferences file for login data; reads default to an empty string and
 * writes go through commit.
 */
package com.dorrorel.sc.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的登录信息 (token、mname、coname、mobile)，键不存在时 getString 返回 ""。
 */
public class Preferences {
	private final SharedPreferences sp;

	public Preferences(Context context) {
		// The application context is kept rather than the caller's, so no Activity is held by this
		// object.
		sp = context.getApplicationContext().getSharedPreferences("club_login", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
