package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.utils.SessionUtil;
import com.dorrorel.sc.utils.VersionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EntryActivityTest extends AppTest {

    private EntryActivity entry;

    private String start() {
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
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
        waitUntil(() -> { idleFor(100); return shadowOf(entry).peekNextStartedActivity() != null; });
        assertEquals(MainActivity.class.getName(), nextStarted(entry));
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
    public void newVersionShowsIntroductionFirst() {
        VersionUtil.getInstance().setVersionCode(0);
        assertEquals(IntroduceActivity.class.getName(), start());
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class,
                new Intent(entry, IntroduceActivity.class).putExtra("action", 1)).setup().get();
        click(intro, R.id.btn_introduce);
        assertEquals(PhoneVerifyActivity.class.getName(), nextStarted(intro));
        assertEquals(false, VersionUtil.getInstance().checkNewVersion());
    }
}
