/*
 * Keeps process-wide state in static fields so any class can reach it without a Context. onCreate
 * records the instance, the application context, the package name, the cache directory path and
 * the installed version code and name, which the static getters then return. The user fields are
 * public and are filled by other code, such as MainActivity from shared preferences.
 * getRequestQueue builds one Volley queue on first use and hands that same queue to every later
 * caller.
 */
package com.dorrorel.sc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class MyApplication extends App {

    public static ArrayList<Activity> mActivityList;
    public static String mPhoneNum;
    public static String mPwd;
    public static String mName;
    public static String mAddress;
    public static String mUid;

    private static String mVersionName;
    private static int mVersionCode;

    private static String mPackageName;
    private static String mCacheDir;

    public static Context context;
    public static int appState;
    public static int loginState;
    public static int versionCheckFlag;

    private static MyApplication mScApplication;
    private static RequestQueue mRequestQueue;

    public static MyApplication getInstance() {
        return mScApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mScApplication = this;
        context = getApplicationContext();
        mPackageName = getPackageName();
        mActivityList = new ArrayList<Activity>();
        // When there is no cache directory, mCacheDir stays null.
        if (getCacheDir() != null) {
            mCacheDir = getCacheDir().getAbsolutePath();
        }
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                mVersionCode = pm.getPackageInfo(mPackageName, 0).versionCode;
                mVersionName = pm.getPackageInfo(mPackageName, 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version code stays 0 and the version name stays null.
            e.printStackTrace();
        }
    }

    public static String getCacheDirStr() {
        return mCacheDir;
    }

    public static String getPackageNameStr() {
        return mPackageName;
    }

    public static int getVersionCode() {
        return mVersionCode;
    }

    public static String getVersionName() {
        return mVersionName;
    }

    public RequestQueue getRequestQueue(Context context) {
        // The context is used only on the first call; later calls return the existing queue
        // whatever context they pass.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }
}
