/*
 * Robolectric tests for where the launch screen sends the user: phone verification when nothing is
 * stored, login when only a phone is stored, MainActivity after a successful automatic sign-in,
 * login when that sign-in is rejected, and a guide shown once after a fresh install. The stored
 * phone and password are set through SessionUtil before EntryActivity is built.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.utils.SessionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EntryActivityTest extends AppTest {

    private EntryActivity entry;

    private String start() {
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Advances 2000 ms of scheduled work before reading which activity was started.
        idleFor(2000);
        return nextStarted(entry);
    }

    @Test
    public void nothingStoredGoesToPhoneVerification() {
        assertEquals(PhoneVerifyActivity.class.getName(), start());
    }

    @Test
    public void storedPhoneWithoutPasswordGoesToLogin() {
        SessionUtil.getInstance().phone(PHONE);
        assertEquals(LoginActivity.class.getName(), start());
    }

    @Test
    public void storedLoginSignsInAndOpensMain() {
        SessionUtil.getInstance().phone(PHONE).password(PASSWORD);
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // With a stored password the route depends on a server answer, so the looper is stepped
        // 100 ms at a time until something is started; peek leaves the intent queued for
        // nextStarted().
        waitUntil(() -> { idleFor(100); return shadowOf(entry).peekNextStartedActivity() != null; });
        assertEquals(MainActivity.class.getName(), nextStarted(entry));
        // The sign-in reply fills the session's uid and user name.
        assertEquals(UID, SessionUtil.getInstance().getUid());
        assertEquals("张伟", SessionUtil.getInstance().getUserName());
    }

    @Test
    public void rejectedLoginOpensLogin() {
        SessionUtil.getInstance().phone(PHONE).password("wrong1");
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitUntil(() -> { idleFor(100); return shadowOf(entry).peekNextStartedActivity() != null; });
        assertEquals(LoginActivity.class.getName(), nextStarted(entry));
    }

    @Test
    public void freshInstallShowsTheGuideOnce() {
        freshInstall();
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        idleFor(2000);
        Intent guide = shadowOf(entry).getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), guide.getComponent().getClassName());
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, guide).setup().get();
        Button go = (Button) intro.findViewById(R.id.btn_introduce);
        assertEquals("立即体验", go.getText().toString());
        go.performClick();
        // The guide's button leads on to phone verification.
        assertEquals(PhoneVerifyActivity.class.getName(), nextStarted(intro));
        // Launching again after the guide goes straight to phone verification, so the guide shows
        // only once.
        assertEquals(PhoneVerifyActivity.class.getName(), start());
    }
}
