/*
 * Small helpers: a password format check, the current time as text, pre-measuring a detached view,
 * and starting the dialer or the SMS app.
 */
package com.dorrorel.sc.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * 密码须为6-16位字母或数字
     *
     * @return true 密码不合规则
     */
    public static boolean checkStr(String str) {
        // Inverted result: "abc123" gives false, while "abc12" (five characters), "abc_123" or
        // null give true.
        return str == null || !str.matches("[A-Za-z0-9]{6,16}");
    }

    public static String formatTime() {
        // Formats the current time in the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * 未添加到界面的view先测量, 以得到其高度
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent size of 0 in UNSPECIFIED mode, a fixed width measures EXACTLY, and
        // MATCH_PARENT or WRAP_CONTENT measure unbounded.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        // Only a positive height is fixed; WRAP_CONTENT, MATCH_PARENT and 0 measure unbounded, so
        // getMeasuredHeight then gives the content height.
        int heightSpec = params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    public static void callPhone(Activity activity, String tel) {
        // ACTION_CALL places the call at once and needs the CALL_PHONE permission; without it
        // startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        activity.startActivity(intent);
    }

    public static void sendMsg(Activity activity, String tel, String text) {
        // smsto: opens a messaging app with the number and the "sms_body" text filled in; nothing
        // is sent until the user sends it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }
}
