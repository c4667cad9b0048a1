/*
 * Checks push registration against the JPush stub, whose state is static and can be read by tests.
 * Logging in sets the alias to the phone and resumes push. A failing registration is retried ten
 * times a minute apart and then dropped, and app start logs the Umeng device token.
 */
package com.dorrorel.sc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.ui.LoginActivity;
import com.dorrorel.sc.ui.MainActivity;
import com.umeng.message.PushAgent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PushUtilTest extends AppTest {

    @Test
    public void loginRegistersThePhoneAsAlias() {
        // Clearing the alias and stopping push first lets the asserts show that login changed
        // both.
        JPushInterface.setAlias(null, 0, null);
        JPushInterface.stopPush(null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_login_name, PHONE);
        type(activity, R.id.et_login_password, PASSWORD);
        click(activity, R.id.tv_login_submit);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        idleFor(0);
        assertEquals(PHONE, JPushInterface.getAlias());
        assertFalse(JPushInterface.isPushStopped(activity));
    }

    @Test
    public void failedRegistrationRetriesTenTimesAMinuteApart() {
        Context app = RuntimeEnvironment.getApplication();
        signIn();
        JPushInterface.setAlias(app, 0, null);
        JPushInterface.nextResultCode = 6002;
        PushUtil.init(app);
        // The stub answers one call with nextResultCode and then resets it to 0, so 0 proves a
        // retry ran. Each round reads 6002 at 59 s and 0 at 60 s, and each retry fails again with
        // the 6002 set for it.
        for (int i = 0; i < 10; i++) {
            JPushInterface.nextResultCode = 6002;
            idleFor(59000);
            assertEquals(6002, JPushInterface.nextResultCode);
            idleFor(1000);
            assertEquals(0, JPushInterface.nextResultCode);
        }
        // A further minute passes with 6002 untouched, so there is no eleventh retry.
        JPushInterface.nextResultCode = 6002;
        idleFor(60000);
        assertEquals(6002, JPushInterface.nextResultCode);
        JPushInterface.nextResultCode = 0;
        // The alias stays null, since the stub stores it only on code 0.
        assertEquals(null, JPushInterface.getAlias());
    }

    @Test
    public void umengRegistersAtStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        idleFor(0);
        assertTrue(ShadowLog.getLogsForTag("XCar").get(0).msg.contains(PushAgent.DEVICE_TOKEN));
    }
}
