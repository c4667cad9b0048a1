/*
 * Base activity that, only while resumed, listens for the local "LocalBroadcastReceiver" broadcast
 * and turns its extras into a dialog showing the notification title and alert text. Confirming
 * passes the extras to the registered Listener, if there is one, then sends the
 * "BaseRequestFragment.LocalBroadcastReceiver" local broadcast. It also offers fragment
 * replacement, clearing of the app's notifications, and empty request callbacks for subclasses to
 * override.
 */
package com.dorrorel.sc.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.dorrorel.sc.R;
import com.dorrorel.sc.interfaces.ResponseListener;

/**
 * 界面基类: 请求回调, fragment切换, 应用在前台时把推送转为对话框
 */
public class BaseActivity extends FragmentActivity implements ResponseListener {

    /**
     * Only one listener is kept: registering replaces the previous one and unregisterListener
     * clears it.
     */
    private Listener mListener;

    /**
     * PushReceiver在应用处于前台时发出的本地广播
     */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPushDialog(intent.getExtras());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so only the visible activity shows the
        // dialog; broadcasts sent while it is paused are not shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("LocalBroadcastReceiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
    }

    private void showPushDialog(final Bundle extras) {
        // 标签页里的界面借用TabActivity的窗口显示对话框
        AlertDialog.Builder dialog = new AlertDialog.Builder(getParent() != null ? getParent() : this);
        dialog.setTitle(extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        dialog.setMessage(extras.getString(JPushInterface.EXTRA_ALERT));
        dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onConfirm(extras);
                }
                // Sent after the listener call, whether or not a listener was registered.
                LocalBroadcastManager.getInstance(BaseActivity.this)
                        .sendBroadcast(new Intent("BaseRequestFragment.LocalBroadcastReceiver"));
            }
        });
        dialog.show();
    }

    protected void changeFragment(Fragment fragment, int containerId) {
        // replace removes the fragments already added to that container; commit applies the change
        // asynchronously and throws if the state was already saved.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Cancels every notification this app has posted, not only the push ones.
     */
    protected void cancelAllNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    public void registerListener(Listener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /**
     * Empty ResponseListener hooks; subclasses override the ones they need.
     */
    @Override
    public void onPreExecute(String tag) {
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
    }

    @Override
    public void onSucceedResponse(Object response, String tag) {
    }

    public interface Listener {
        void onConfirm(Bundle extras);
    }
}
