/*
 * Handles push broadcasts from the JPush SDK and routes them by the app's state, read from the
 * static flags on MainActivity. For a received notification it either posts its own notification
 * whose tap opens MainActivity or EntryActivity, or, when MainActivity is in the foreground, sends
 * a synchronous local broadcast and removes the notification. For an opened notification it starts
 * the matching activity directly. Both activity-starting paths parse the JSON extra into a
 * PushModel and pass its type under PushModel.KEY_ACTION together with all original extras.
 */
package com.dorrorel.sc.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.PushModel;
import com.dorrorel.sc.ui.EntryActivity;
import com.dorrorel.sc.ui.MainActivity;

/**
 * 自定义接收器<br>
 * <p/>
 * <pre>
 * cn.jpush.android.api.JPushInterface.EXTRA_EXTRA
 * 对应的value是JSON字符串,其中的type字段为行为参数
 * </pre>
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String TAG = "JPush";
    /**
     * Created lazily by createNotificationManagerIfNecessary and reused by later calls on the same
     * receiver instance.
     */
    NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            if (MainActivity.mCreated) {
                if (MainActivity.mPaused) {
                    Logger.t(TAG).d(
                            "此时用用在后台,设置点击时直接启动MainActivity,并传入对应的行为参数");
                    createPendingIntentForTarget(context, bundle, MainActivity.class);
                } else {
                    Logger.t(TAG).d(
                            "此时应用在前台,则向Activity发送广播,给出AlertDialog");
                    sendBroadcastToActivity(context, bundle);
                }
            } else {
                Logger.t(TAG).d(
                        "此时应用未启动,则点击Notification时直接启动应用,并传入对应的行为参数");
                createPendingIntentForTarget(context, bundle, EntryActivity.class);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // An opened notification goes to MainActivity whenever it has been created, paused or
            // not; otherwise EntryActivity starts the app.
            if (MainActivity.mCreated) {
                Logger.t(TAG).d(
                        "此时用用在后台,直接启动MainActivity,并传入对应的行为参数");
                startTargetActivity(context, bundle, MainActivity.class);
            } else {
                Logger.t(TAG).d(
                        "此时应用未启动,直接启动应用,并传入对应的行为参数");
                startTargetActivity(context, bundle, EntryActivity.class);
            }
        }
    }

    private void startTargetActivity(Context context, Bundle bundle, Class hostActivity) {
        Intent i = new Intent();
        i.setClass(context, hostActivity);
        // If the JSON extra is absent, Gson returns null here and getType throws
        // NullPointerException.
        PushModel pushModel = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA), PushModel.class);
        // 添加用于确认请求类型的标记
        i.putExtra(PushModel.KEY_ACTION, pushModel.getType());
        // NEW_TASK is needed because a receiver's context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copied after the action extra, so a bundle key named "action" would replace the parsed
        // type.
        i.putExtras(bundle);
        context.startActivity(i);
    }

    private void createPendingIntentForTarget(Context context, final Bundle bundle, Class hostActivity) {
        createNotificationManagerIfNecessary(context);
        // The SDK's notification id is reused, so the notification posted below and any cancel
        // with this id address the same slot.
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_xcar))
                .setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE))
                .setContentText(bundle.getString(JPushInterface.EXTRA_ALERT))
                .setAutoCancel(true);

        Notification notification = builder.getNotification();
        Intent i = new Intent();
        i.setClass(context, hostActivity);
        // 点击notification时跳回指定Activity
        i.addCategory(MyApplication.getPackageNameStr());
        PushModel pushModel = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA), PushModel.class);
        i.putExtra(PushModel.KEY_ACTION, pushModel.getType());
        i.putExtras(bundle);

        // The current time in milliseconds as request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one;
        // two posted in the same millisecond would share one.
        notification.contentIntent = PendingIntent.getActivity(context, (int) System
                .currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager.notify(notificationId, notification);
    }

    private void sendBroadcastToActivity(Context context, Bundle bundle) {
        createNotificationManagerIfNecessary(context);
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        // 发送广播
        Intent broadcastIntent = new Intent("LocalBroadcastReceiver");
        // Receivers registered for "LocalBroadcastReceiver" get sc_action 1 and the push extras;
        // sendBroadcastSync runs them before returning, so the notification is cancelled only
        // after they have handled it.
        broadcastIntent.putExtra("sc_action", 1);
        broadcastIntent.putExtras(bundle);
        // 同步发送广播
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(broadcastIntent);
        // 移除通知
        mNotificationManager.cancel(notificationId);
    }

    private void createNotificationManagerIfNecessary(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification id is read as an int and the connection flag as a boolean; other keys
        // use getString, which gives null for values that are not strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
