// Stand-in for the Umeng analytics SDK: counts nothing, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void updateOnlineConfig(Context context) {
    }

    public static void onProfileSignIn(String id) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}
