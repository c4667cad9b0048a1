/*
 * Stores the login session (uid, phone, password, user name, address) as strings in one private
 * SharedPreferences file, reached through a single lazily created instance. Getters return an
 * empty string for unset keys. Each setter writes its own key and returns the instance so calls
 * can be chained.
 */
package com.dorrorel.sc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dorrorel.sc.MyApplication;

public class SessionUtil {
    public static String NAME = "loginInfoData";

    public static String KEY_UID = "uid";
    public static String KEY_PHONE = "phone_num";
    public static String KEY_PASSWORD = "password";
    public static String KEY_USER_NAME = "user_name";
    public static String KEY_ADDRESS = "user_address";

    private final SharedPreferences mPreferences;

    private SessionUtil() {
        mPreferences = MyApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /*
    Bill Pugh 实现单例
     */
    private static class Holder {
        /**
         * The holder class loads on the first getInstance call, so the preferences are opened
         * then, which needs MyApplication.context to be set already.
         */
        public static final SessionUtil INSTANCE = new SessionUtil();
    }

    public static SessionUtil getInstance() {
        return Holder.INSTANCE;
    }

    public boolean checkLogin() {
        // Logged in means both uid and password are non-empty; a stored phone or user name alone
        // does not count.
        return !(TextUtils.isEmpty(getUid()) || TextUtils.isEmpty(getPassword()));
    }

    public String getUid() {
        return mPreferences.getString(KEY_UID, "");
    }

    public String getPhone() {
        return mPreferences.getString(KEY_PHONE, "");
    }

    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, "");
    }

    public String getUserName() {
        return mPreferences.getString(KEY_USER_NAME, "");
    }
    public String getAddress() {
        return mPreferences.getString(KEY_ADDRESS, "");
    }
    public SessionUtil uid(String uid) {
        // Each setter makes and applies its own edit, so chaining uid(..).password(..) writes
        // twice rather than once.
        SharedPreferences.Editor editor = mPreferences.edit().putString(KEY_UID, uid);
        apply(editor);
        return this;
    }

    public SessionUtil phone(String phone) {
        SharedPreferences.Editor editor = mPreferences.edit().putString(KEY_PHONE, phone);
        apply(editor);
        return this;
    }

    public SessionUtil password(String password) {
        SharedPreferences.Editor editor = mPreferences.edit().putString(KEY_PASSWORD, password);
        apply(editor);
        return this;
    }

    public SessionUtil userName(String userName) {
        SharedPreferences.Editor editor = mPreferences.edit().putString(KEY_USER_NAME, userName);
        apply(editor);
        return this;
    }

    public SessionUtil address(String address) {
        SharedPreferences.Editor editor = mPreferences.edit().putString(KEY_ADDRESS, address);
        apply(editor);
        return this;
    }
    @SuppressLint("CommitPrefEdits")
    public SessionUtil clear() {
        // Removes every key in this file, after which checkLogin returns false.
        SharedPreferences.Editor editor = mPreferences.edit().clear();
        apply(editor);
        return this;
    }

    private void apply(SharedPreferences.Editor editor) {
        // apply writes in the background and exists from Gingerbread on; older versions fall back
        // to a blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
