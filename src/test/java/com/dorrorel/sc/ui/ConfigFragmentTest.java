/*
 * Robolectric tests for the config tab inside MainActivity: version checking and download,
 * feedback, the about screen, and exit. tab() builds the tab's activity from the TabHost spec and
 * sets MainActivity as its parent, as the host would, and other test classes reuse it. open()
 * clears the static mVersionInfo first so that no version answer left from an earlier test is
 * seen.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.module.my.view.ACT_About;
import com.dorrorel.sc.utils.PushUtil;
import com.dorrorel.sc.utils.SessionUtil;
import com.umeng.fb.FeedbackAgent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfigFragmentTest extends AppTest {

    private MainActivity main;

    /** The "config" tab built as MainActivity's TabHost would start it. */
    public static ActivityController<ConfigActivity> tab(MainActivity main) {
        // The intent is taken from the spec tagged config, so the activity gets the same intent
        // the host gives it.
        Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("config")).getContentAsIntent();
        ActivityController<ConfigActivity> c = Robolectric.buildActivity(ConfigActivity.class, intent);
        // The parent is set before setup(), so the activity's create code already sees
        // MainActivity.
        shadowOf(c.get()).setParent(main);
        return c.setup();
    }

    private ActivityController<ConfigActivity> open() {
        // mVersionInfo is static and outlives a test; nulling it means the next answer comes from
        // this test's server data.
        MainActivity.mVersionInfo = null;
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return tab(main);
    }

    private static String version(ConfigActivity config) {
        return ((TextView) config.findViewById(R.id.text_version_content)).getText().toString();
    }

    @Test
    public void versionCheckOffersTheDownloadOrSaysLatest() {
        // One above the app's versionCode, so an update is offered.
        server.data().getAsJsonObject("version").addProperty("versionCode", MyApplication.getVersionCode() + 1);
        // a tap before the check has answered (its request held back) opens nothing
        RequestQueue queue = MyApplication.getInstance().getRequestQueue(RuntimeEnvironment.getApplication());
        // Stopping the Volley queue leaves the version request queued but unsent, so the check has
        // not answered yet when the row is tapped.
        queue.stop();
        ActivityController<ConfigActivity> c = open();
        ConfigActivity config = c.get();
        View row = config.findViewById(R.id.config_check_versions);
        long t = SystemClock.uptimeMillis();
        // The tap is sent as raw down and up events 10 ms apart, so it is handled while the
        // request is still held.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(0);
        assertNull(shadowOf(config).getNextStartedActivity());
        // Restarting the queue lets the held request through; the wait ends once mVersionInfo is
        // set and the row shows the has-update text.
        queue.start();
        waitUntil(() -> MainActivity.mVersionInfo != null && version(config).equals(config.getString(R.string.text_config_has_update)));
        // The first tap after an update is known opens the download address directly.
        click(config, R.id.config_check_versions);
        assertEquals("http://mi.vendor.example/download/sc.apk", shadowOf(config).getNextStartedActivity().getDataString());
        // A second tap remembers the earlier download and asks before downloading again.
        click(config, R.id.config_check_versions);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已下载过，是否再次下载？", shadowOf(again).getMessage());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("http://mi.vendor.example/download/sc.apk", shadowOf(config).getNextStartedActivity().getDataString());

        // A lower served versionCode makes the row show the latest-version text after the next
        // check.
        server.data().getAsJsonObject("version").addProperty("versionCode", 1);
        // Pausing and resuming the tab runs the version check again.
        c.pause().resume();
        waitUntil(() -> version(config).equals(config.getString(R.string.text_config_max_version)));
    }

    @Test
    public void feedbackOpensUmengFeedback() {
        // startCount is static and is kept across tests, so the test compares it with the value
        // read before the tap.
        int before = FeedbackAgent.startCount;
        click(open().get(), R.id.config_label_feedback);
        assertEquals(before + 1, FeedbackAgent.startCount);
    }

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        ConfigActivity config = open().get();
        click(config, R.id.config_about);
        Intent intent = shadowOf(config).getNextStartedActivity();
        assertEquals(ACT_About.class.getName(), intent.getComponent().getClassName());
        ACT_About about = Robolectric.buildActivity(ACT_About.class, intent).setup().get();
        assertEquals("爱卖车V 1.0", ((TextView) about.findViewById(R.id.tv_ver)).getText().toString());
        // btn_left acts as back and finishes the about screen.
        click(about, R.id.btn_left);
        assertTrue(about.isFinishing());
    }

    @Test
    public void exitForgetsPasswordSelectionsAndAliasKeepingThePhone() {
        ConfigActivity config = open().get();
        PushUtil.init(config);
        // idleFor(0) runs the work PushUtil.init posted, so the alias is set to the signed-in
        // phone before exit.
        idleFor(0);
        assertEquals(PHONE, JPushInterface.getAlias());
        // The three selections are set to non-zero values so their reset shows; the sum being 0
        // catches any one left unchanged.
        Constants.ORDER_REQUEST_TYPE = Constants.DRIVE_REQUEST_TYPE = Constants.QUESTION_REQUEST_TYPE = 1;
        click(config, R.id.exit);
        Intent login = shadowOf(config).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(config.isFinishing());
        assertEquals("", SessionUtil.getInstance().getPassword());
        assertEquals(0, Constants.ORDER_REQUEST_TYPE + Constants.DRIVE_REQUEST_TYPE + Constants.QUESTION_REQUEST_TYPE);
        assertEquals("", JPushInterface.getAlias());
        assertTrue(JPushInterface.isPushStopped(config));
        // LoginActivity is built from the intent that exit started, and its name field shows the
        // phone kept for the next login.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(PHONE, ((TextView) activity.findViewById(R.id.et_login_name)).getText().toString());
    }
}
