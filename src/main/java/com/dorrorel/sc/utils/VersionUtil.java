/*
 * Keeps the last recorded version code in its own private preferences file so the app can tell
 * when a newer build is running. The file is opened lazily, on the first getter or setter call.
 */
package com.dorrorel.sc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dorrorel.sc.MyApplication;

public class VersionUtil {
    private static final String NAME = "pre_version_name";
    private static final String KEY_VERSION_CODE = "version_code";

    private SharedPreferences mPreferences;

    private VersionUtil() {

    }

    /*
    Bill Pugh 实现单例
     */
    private static class Holder {
        public static final VersionUtil INSTANCE = new VersionUtil();
    }

    public static VersionUtil getInstance() {
        return VersionUtil.Holder.INSTANCE;
    }

    public int getVersionCode() {
        create();
        // With nothing recorded, the stored code reads as 1.
        return mPreferences.getInt(KEY_VERSION_CODE, 1);
    }

    public void setVersionCode(int versionCode) {
        create();
        SharedPreferences.Editor editor = mPreferences.edit().putInt(KEY_VERSION_CODE, versionCode);
        apply(editor);
    }

    public boolean checkNewVersion() {
        int versionCode = MyApplication.getVersionCode();
        int oldVersionCode = getVersionCode();
        // True only when the running code is strictly greater, e.g. 3 against a stored 2; equal
        // codes give false until setVersionCode records the new one.
        return versionCode > oldVersionCode;
    }

    private void create() {
        if (mPreferences == null) {
            mPreferences = MyApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    private void apply(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
