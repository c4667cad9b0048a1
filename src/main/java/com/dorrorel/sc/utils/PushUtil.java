/*
 * Registers the device for JPush notifications under the logged-in user's phone number and keeps
 * retrying on failure. init drops any pending retry, then tryRegister does one of two things. With
 * a session, it resumes push, initialises JPush, sets the alias and installs a notification
 * builder; with none, it stops push. The alias result reaches the shared callback, which schedules
 * another tryRegister through the lazily created Retry whenever the response code is nonzero.
 * Retry state is static and runs on the main looper, so reset must run before a fresh registration
 * to drop queued attempts.
 */
package com.dorrorel.sc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PushUtil {
    private static final String TAG = "JPush";

    public static final String TAG_TEST = "test";

    /**
     * Response code 0 means the alias was accepted; any other code queues a delayed retry, which
     * re-enters tryRegister and so sets the alias again.
     */
    private static final TagAliasCallback mCallBack = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String message, Set<String> set) {
            com.orhanobut.logger.Logger.t(TAG).i("code = %1$d,message = %2$s,set = %3$s", responseCode, message, set);
            boolean success = responseCode == 0;
            if (!success) retry();
        }
    };

    public static void init(Context context) {
        reset();
        tryRegister(context);
    }

    private static void tryRegister(Context context) {
        final SessionUtil util = SessionUtil.getInstance();
        // A session counts only when both uid and password are stored, while the alias sent is the
        // stored phone number.
        if (util.checkLogin()) {
            resume();
            JPushInterface.setDebugMode(false);
            JPushInterface.init(context);
            setUidAndTags(context, util.getPhone(), mCallBack);
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
            builder.statusBarDrawable = R.drawable.ic_stat_name;
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        } else {
            stop();
        }
    }

    public static void setUidAndTags(Context context, String alias, TagAliasCallback tagAliasCallback) {
        JPushInterface.setAliasAndTags(context, alias, null, tagAliasCallback);
    }

    public static void clear() {
        // An empty alias with no callback replaces the stored one, so a failure here triggers no
        // retries.
        setUidAndTags(MyApplication.context, "", null);
        stop();
    }

    public static void resume() {
        if (JPushInterface.isPushStopped(MyApplication.context)) {
            JPushInterface.resumePush(MyApplication.context);
        }
    }

    public static void stop() {
        if (!JPushInterface.isPushStopped(MyApplication.context)) {
            JPushInterface.stopPush(MyApplication.context);
        }
    }

    //register retry
    //===================================注册重试=================================

    private static Retry mRetry;

    /**
     * Schedules re-registration attempts on the main thread; retryCounter is static, so the limit
     * holds across Retry instances.
     */
    private static class Retry implements Handler.Callback {
        private static int retryCounter;
        private static final int MAX_RETRY_TIMES = 10;
        private static final int RETRY_DELAY = 60000;//60s

        private static final Map<Integer, String> errors = new HashMap<>();

        private Handler handler;

        public Retry() {
            handler = new Handler(Looper.getMainLooper(), this);
        }

        public void retry() {
            // The limit is checked when scheduling, but the counter rises only when the attempt
            // runs. Attempts therefore fire at counts 1 to 10, and a failure at count 10 schedules
            // nothing more.
            if (retryCounter < MAX_RETRY_TIMES) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ++retryCounter;
                        tryRegister(MyApplication.context);
                    }
                }, RETRY_DELAY);
            }
        }

        public void reset() {
            // Passing null removes every pending attempt and message on this handler.
            handler.removeCallbacksAndMessages(null);
            retryCounter = 0;
        }

        public int count() {
            return retryCounter;
        }

        public String reason(int responseCode) {
            return errors.get(responseCode);
        }

        public void toast(int responseCode) {
            handler.sendEmptyMessage(responseCode);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the response code passed to toast, with 0 meaning success; a zero
            // counter marks the first attempt.
            boolean success = msg.what == 0;
            String result;
            if (retryCounter == 0) {
                if (success) {
                    result = "注册成功";
                } else {
                    result = "注册失败,等待重试";
                }
            } else {
                if (success) {
                    result = String.format(Locale.getDefault(), "第%1$d次重试,注册成功", mRetry.count());
                } else {
                    result = String.format(Locale.getDefault(), "第%1$d次重试,注册失败\n\n失败原因:%2$s", mRetry.count(), mRetry.reason(msg.what));
                }
            }
            com.orhanobut.logger.Logger.i(result);
            Toast.makeText(MyApplication.context, "该提示仅在开发及测试时会出现\n\n" + result, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private static void retry() {
        if (mRetry == null) {
            mRetry = new Retry();
        }
        mRetry.retry();
    }

    public static void reset() {
        if (mRetry != null) {
            mRetry.reset();
        }
    }

    //===================================注册重试=================================
}
