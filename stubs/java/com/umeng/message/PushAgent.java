// Stand-in for the Umeng push SDK: no push service; register answers onSuccess with a made-up
// device token on the main looper.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    public static final String DEVICE_TOKEN = "stub-device-token";
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(DEVICE_TOKEN);
            }
        });
    }
}
