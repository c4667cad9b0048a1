/*
 * Robolectric tests for the login form: a good login opens MainActivity and stores the seller, a
 * wrong password and an unbound phone each show a toast, and empty fields are caught before any
 * request. login() builds LoginActivity, types both fields and submits.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.utils.SessionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_login_name, phone);
        type(activity, R.id.et_login_password, password);
        click(activity, R.id.tv_login_submit);
        return activity;
    }

    @Test
    public void goodLoginOpensMainAndStoresTheSeller() {
        LoginActivity activity = login(PHONE, PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertEquals(UID, SessionUtil.getInstance().getUid());
        assertEquals(PASSWORD, SessionUtil.getInstance().getPassword());
    }

    @Test
    public void wrongPasswordToasts() {
        LoginActivity activity = login(PHONE, "wrong1");
        // The wrong-password answer comes back from the server, so the test waits for the toast.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.text_pwd_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unboundPhoneToastsAndGoesToPhoneVerification() {
        // The unbound phone gets a toast and is sent on to phone verification.
        LoginActivity activity = login(UNBOUND, "abc123");
        assertEquals(PhoneVerifyActivity.class.getName(), nextStarted(activity));
        assertEquals(activity.getString(R.string.text_not_bound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsToast() {
        LoginActivity activity = login("", "");
        // login("", "") has already submitted once; the empty phone is reported first, and the
        // empty password only after a phone is typed.
        click(activity, R.id.tv_login_submit);
        assertEquals(activity.getString(R.string.text_input_number), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_login_name, PHONE);
        click(activity, R.id.tv_login_submit);
        assertEquals(activity.getString(R.string.text_input_pwd), ShadowToast.getTextOfLatestToast());
    }
}
