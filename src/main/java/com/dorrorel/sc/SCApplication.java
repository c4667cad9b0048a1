package com.dorrorel.sc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class SCApplication extends Application {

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

    private static SCApplication mScApplication;
    private static RequestQueue mRequestQueue;

    public static SCApplication getInstance() {
        if (mScApplication == null) {
            mScApplication = new SCApplication();
        }
        return mScApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPackageName = getPackageName();
        mActivityList = new ArrayList<Activity>();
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
            e.printStackTrace();
        }
    }

    public static String getCacheDirStr() {
        return mCacheDir;
    }

    public static String getPackageNameStr() {
        return mPackageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }
}
