package com.dorrorel.sc.module.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.my.view.ACT_About;
import com.dorrorel.sc.module.my.view.ACT_Setting;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ACT_SettingTest extends LeadTest {

    private ACT_Setting open() throws Exception {
        leadSignIn();
        return Robolectric.buildActivity(ACT_Setting.class).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheUpdate() throws Exception {
        ACT_Setting activity = open();
        click(activity, R.id.lnl_ver);
        AlertDialog latest = dialog();
        assertEquals("当前已是最新版本！", message(latest));
        latest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.data().getAsJsonObject("leadVersion").addProperty("versionCode", MyApplication.getVersionCode() + 1);
        idleFor(600);
        click(activity, R.id.lnl_ver);
        assertEquals("发现新版本，是否立即更新？", message(dialog()));
    }

    @Test
    public void aboutOpensAbout() throws Exception {
        ACT_Setting activity = open();
        click(activity, R.id.lnl_about);
        assertEquals(ACT_About.class.getName(), nextStarted(activity));
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        ACT_Setting activity = open();
        click(activity, R.id.btn_logout);
        AlertDialog confirm = dialog();
        assertEquals("确定要退出当前账户吗？", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog done = dialog();
        assertEquals("退出成功！", message(done));
        for (String key : new String[]{"token", "mname", "coname", "mobile"}) {
            assertEquals("", prefs().getString(key));
        }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ACT_Login.class.getName(), nextStarted(activity));
    }
}
