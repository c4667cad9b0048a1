/*
 * Tests the login screen against the stub server. It covers the code button's enabling and its
 * countdown, code login storing the seller and the push alias, server refusals shown as toasts,
 * and the version offer on first start in its optional and forced forms. Each test begins through
 * start(), so the start-up version check has run before anything is typed or any dialog is read.
 */
package com.dorrorel.sc.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.main.view.ACT_Main;
import com.dorrorel.sc.utils.MD5Util;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ACT_LoginTest extends LeadTest {

    /** Starts the login screen and waits for its first-start version check. */
    private ACT_Login start() {
        ACT_Login activity = Robolectric.buildActivity(ACT_Login.class).setup().get();
        waitUntil(() -> MyApplication.loginState == 1);
        return activity;
    }

    @Test
    public void codeLoginStoresTheSellerAndOpensMain() {
        ACT_Login activity = start();
        TextView getCode = activity.findViewById(R.id.tv_get_code);
        // A number one digit short of PHONE keeps the code button unclickable; the full number
        // makes it clickable.
        type(activity, R.id.edt_tel, PHONE.substring(1));
        assertFalse(getCode.isClickable());
        type(activity, R.id.edt_tel, PHONE);
        assertTrue(getCode.isClickable());
        click(activity, R.id.tv_get_code);
        // The label ends with the seconds-left suffix while counting. It still does after 59000
        // ms, and at 60000 ms it reads the get-again text and is clickable, so the countdown runs
        // just under 60 seconds of scheduler time.
        waitUntil(() -> getCode.getText().toString().endsWith("s后重试"));
        assertFalse(getCode.isClickable());
        idleFor(59000);
        assertTrue(getCode.getText().toString().endsWith("s后重试"));
        idleFor(1000);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // lastSms gives the code the stub server sent. Dropping its first digit keeps login
        // unclickable, and only the full code is submitted.
        type(activity, R.id.edt_code, lastSms(PHONE).substring(1));
        assertFalse(activity.findViewById(R.id.btn_login).isClickable());
        type(activity, R.id.edt_code, lastSms(PHONE));
        click(activity, R.id.btn_login);
        waitUntil(() -> !prefs().getString("token").isEmpty());
        assertEquals("张伟", prefs().getString("mname"));
        assertEquals("北京朝阳汽车销售服务有限公司", prefs().getString("coname"));
        assertEquals(PHONE, prefs().getString("mobile"));
        // The push alias is the MD5 of the stored token, not the raw token.
        assertEquals(MD5Util.MD5(prefs().getString("token")), JPushInterface.getAlias());
        // The main screen is checked only after another second of scheduler time has passed since
        // login stored the token.
        idleFor(1000);
        assertEquals(ACT_Main.class.getName(), nextStarted(activity));
    }

    @Test
    public void refusedPhoneOrCodeShowsTheServersMessage() {
        ACT_Login activity = start();
        // UNBOUND is refused at the code step and the wrong code at the login step; each toast
        // must match the server's message exactly.
        type(activity, R.id.edt_tel, UNBOUND);
        click(activity, R.id.tv_get_code);
        waitUntil(() -> "该手机号未开通账号".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.edt_tel, PHONE);
        type(activity, R.id.edt_code, "000000");
        click(activity, R.id.btn_login);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the token empty and starts no screen.
        assertTrue(prefs().getString("token").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartOffersAnUpdate() {
        JsonObject version = server.data().getAsJsonObject("leadVersion");
        // Serving a versionCode one above the app's own makes the first start offer an update with
        // a visible negative button.
        version.addProperty("versionCode", MyApplication.getVersionCode() + 1);
        ACT_Login activity = start();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage().toString());
        assertTrue(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(offer.isShowing());

        // back exits the app; its next start checks again
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // forceBelow one above the current version puts this build under the forced threshold, so
        // the second offer has a different text and hides its negative button.
        version.addProperty("forceBelow", MyApplication.getVersionCode() + 1);
        downloadManagerAvailable();
        activity = start();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，建议立即更新", shadowOf(forced).getMessage().toString());
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("系统正在下载新的安卓包\n下载完成请重新安装", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Accepting the forced update shows the downloading notice and queues the served url for
        // download.
        assertEquals(version.get("url").getAsString(), queuedDownload());
    }
}
