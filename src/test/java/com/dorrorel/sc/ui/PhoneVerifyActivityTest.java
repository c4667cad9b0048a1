/*
 * Drives the phone-code screen against the stub server, which records each code it sends. signIn()
 * requests a code, checks the countdown, types the recorded code and expects ResetActivity next,
 * for both a plain code login and a forgotten password. The last test tries an unbound number, a
 * wrong code and an expired code, and each of these must only toast.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneVerifyActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, with forget and phone passed in
     * as extras.
     */
    private PhoneVerifyActivity start(boolean forget) {
        return Robolectric.buildActivity(PhoneVerifyActivity.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), PhoneVerifyActivity.class)
                .putExtra("forget", forget).putExtra("phone", PHONE)).setup().get();
    }

    /** Asks for a code (or temporary password) and logs in with what the stub "sent". */
    private Intent signIn(boolean forget) {
        PhoneVerifyActivity activity = start(forget);
        type(activity, R.id.et_phone_verify_name, PHONE);
        click(activity, R.id.tv_phone_verify_code);
        waitUntil(() -> server.lastSms(PHONE) != null);
        waitUntil(() -> !activity.findViewById(R.id.tv_phone_verify_code).isEnabled());
        // One second after the button disables, its countdown label must contain 59.
        idleFor(1000);
        assertTrue(((TextView) activity.findViewById(R.id.tv_phone_verify_code)).getText().toString().contains("59"));
        // the code login enables only once the code request has answered
        waitUntil(() -> {
            // Typing again on every poll makes the last text change fall after the code request
            // has answered.
            type(activity, R.id.et_phone_verify_password, lastSms(PHONE));
            return activity.findViewById(R.id.tv_phone_verify_submit).isEnabled();
        });
        click(activity, R.id.tv_phone_verify_submit);
        assertEquals(ResetActivity.class.getName(), nextStarted(activity));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void smsCodeLoginOpensSetPassword() {
        signIn(false);
    }

    @Test
    public void forgottenPasswordLogsInWithTheTemporaryOne() {
        // Runs the same flow with forget set; the text the stub sent is typed as the temporary
        // password.
        signIn(true);
    }

    @Test
    public void unboundWrongAndExpiredCodeLoginsToast() {
        PhoneVerifyActivity activity = start(false);
        type(activity, R.id.et_phone_verify_name, UNBOUND);
        click(activity, R.id.tv_phone_verify_code);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.text_not_bound), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone_verify_name, PHONE);
        click(activity, R.id.tv_phone_verify_code);
        waitUntil(() -> server.lastSms(PHONE) != null);
        // Types any code but the one sent: if the stub sent 000000 this types 111111, and
        // otherwise 000000.
        type(activity, R.id.et_phone_verify_password, "000000".equals(lastSms(PHONE)) ? "111111" : "000000");
        click(activity, R.id.tv_phone_verify_submit);
        waitUntil(() -> activity.getString(R.string.text_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // With the stub's code lifetime set below zero, the correct code typed next must draw the
        // expired-code toast.
        server.codeLifetimeMs = -1;
        type(activity, R.id.et_phone_verify_password, lastSms(PHONE));
        click(activity, R.id.tv_phone_verify_submit);
        waitUntil(() -> activity.getString(R.string.text_code_lose).equals(ShadowToast.getTextOfLatestToast()));
        // None of the failed attempts started another activity.
        assertFalse(shadowOf(activity).peekNextStartedActivity() != null);
    }
}
