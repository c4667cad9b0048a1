/*
 * Sets up the application process at startup. An instance initializer registers the share
 * credentials for Weixin, Sina Weibo and QQ Zone each time an App is constructed. After that,
 * onCreate initializes the common SDK with logging enabled and calls initUpush. initUpush sets the
 * push notification options and registers the device, then logs either the returned token or the
 * failure.
 */
package com.dorrorel.sc;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

public class App extends Application {
    private static final String TAG = App.class.getName();
    private Handler handler;
    //各个平台的配置，建议放在全局Application或者程序入口，
    {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.setLogEnabled(true);
        // The common SDK is initialized here, before initUpush runs, so the push agent is
        // configured only after init.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "xdealer", 1, "YOUR_UMENG_SECRET");
        initUpush();
    }

    private void initUpush() {

        PushAgent mPushAgent = PushAgent.getInstance(this);
        handler = new Handler(getMainLooper());
        //sdk开启通知声音
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken
                Log.e("XCar", "注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Both failure strings are logged unchanged under the XCar tag.
                Log.e("XCar", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
    }
}
