// Stand-in for the Umeng common SDK: starts nothing.
package com.umeng.plugin;

import android.content.Context;

public class PGCommonSDK {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
