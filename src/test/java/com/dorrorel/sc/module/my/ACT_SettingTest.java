/*
 * Robolectric tests for the lead module's settings screen, covering the version check and its
 * update paths, the about row, and logout with its confirm dialog, cleared preferences and release
 * of the token on the server. Each test signs in, builds ACT_Setting, taps a row by id and then
 * reads the AlertDialog, toast or next started activity that follows. The version test edits the
 * served version record between checks, so a later check sees a newer versionCode or a different
 * package address.
 */
package com.dorrorel.sc.module.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;

import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.my.view.ACT_About;
import com.dorrorel.sc.module.my.view.ACT_Setting;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ACT_SettingTest extends LeadTest {

    /**
     * Signs in first so a stored token exists for the logout tests; setup() drives the activity
     * through create, start and resume before it is returned.
     */
    private ACT_Setting open() throws Exception {
        leadSignIn();
        return Robolectric.buildActivity(ACT_Setting.class).setup().get();
    }

    /**
     * Reads the dialog's message through its Robolectric shadow and turns the CharSequence into a
     * String, so it compares equal to the literals in the assertions.
     */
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
        JsonObject version = server.data().getAsJsonObject("leadVersion");
        // Serves one above the installed versionCode (an installed 5 is served as 6), so each
        // later check finds a newer version and offers the update.
        version.addProperty("versionCode", MyApplication.getVersionCode() + 1);
        String url = version.get("url").getAsString();
        // the package comes over https only: a plain http address is refused, not opened
        version.addProperty("url", url.replace("https://", "http://"));
        update(activity);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        version.addProperty("url", url);
        // Back on https and without a download manager, the package address is opened as the data
        // of the next started activity.
        update(activity);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        // Once a download manager is reported, the same update goes into the download queue
        // instead of being opened.
        downloadManagerAvailable();
        update(activity);
        assertEquals(url, queuedDownload());
    }

    /** Checks the version again and takes the update it offers. */
    private void update(ACT_Setting activity) {
        // Runs 600 ms of queued work before the row is tapped again, so whatever the previous
        // update posted has finished first.
        idleFor(600);
        click(activity, R.id.lnl_ver);
        AlertDialog offer = dialog();
        assertEquals("发现新版本，是否立即更新？", message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work posted by the positive click, so the toast, started activity or
        // queued download exists when the caller asserts.
        idleFor(0);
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
        // The token is read before logout so the same token can be sent to the server afterwards.
        String token = prefs().getString("token");
        click(activity, R.id.btn_logout);
        AlertDialog confirm = dialog();
        assertEquals("确定要退出当前账户吗？", message(confirm));
        // On this dialog the negative button confirms the logout, and it leads on to the success
        // dialog.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog done = dialog();
        assertEquals("退出成功！", message(done));
        for (String key : new String[]{"token", "mname", "coname", "mobile"}) {
            assertEquals("", prefs().getString(key));
        }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ACT_Login.class.getName(), nextStarted(activity));
        // the server let the token go too
        assertEquals("10001", JSON.parseObject(post("club/tags", "token=" + token)).getString("code"));
    }

    @Test
    public void logoutAnsweredBehindAnotherScreenOrFailingLeavesTheScreenUsable() throws Exception {
        // The logout reply arrives while another screen is in front and must leave no
        // ProgressDialog showing; a second logout fails against the stopped server, and back must
        // still finish the screen.
        ACT_Setting activity = open();
        click(activity, R.id.btn_logout);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Building ACT_About puts another activity in front while the logout request is still
        // pending.
        Robolectric.buildActivity(ACT_About.class).setup();
        // Waits for the reply to clear the token instead of idling for a fixed time.
        waitUntil(() -> prefs().getString("token").isEmpty());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        // Signs in again so there is a token to log out with a second time; stopping the server
        // then makes that request fail.
        leadSignIn();
        server.stop();
        idleFor(600);
        click(activity, R.id.btn_logout);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Only ACTION_DOWN is sent, and the activity finishing on it shows that the back key is
        // still acted on after the failed request.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
