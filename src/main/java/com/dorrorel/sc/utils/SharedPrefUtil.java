/*
 * Wraps two private SharedPreferences files. One holds the user's uid, phone number, password,
 * name and address under keys from Constants; the other holds a single question total. Writes go
 * through commit, so they are on disk when the call returns.
 */
package com.dorrorel.sc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.sc.bean.Constants;

public class SharedPrefUtil {

    public static SharedPreferences getUserInfoShared(Context context) {
        return context.getSharedPreferences(Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_LOGIN_DATA, Context.MODE_PRIVATE);
    }

    /**
     * All five values go into one edit and one commit; MainActivity reads them back with empty
     * strings as defaults.
     */
    public static void saveUserData(Context context, String uid, String phoneNum, String pwd, String name,
                                    String address) {
        SharedPreferences sp = getUserInfoShared(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_UID, uid);
        editor.putString(Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_PHONE_NUM, phoneNum);
        editor.putString(Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_PWD, pwd);
        editor.putString(Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_NAME, name);
        editor.putString(Constants.SHAREDPF_NAME_AND_TAG.SHAREDPF_USER_ADDRESS, address);
        editor.commit();
    }

    private static final String PREF_TOTAL = "total";
    private static final String TOTAL = "count";

    public static SharedPreferences getQuestionTotalShared(Context context) {
        return context.getSharedPreferences(PREF_TOTAL, Context.MODE_PRIVATE);
    }

    public static void writerTotal(Context context, int total) {
        SharedPreferences pref = getQuestionTotalShared(context);
        pref.edit().putInt(TOTAL, total).commit();
    }

    /**
     * Returns 0 when no total was ever written.
     */
    public static int readTotal(Context context) {
        SharedPreferences pref = getQuestionTotalShared(context);
        return pref.getInt(TOTAL, 0);
    }
}
