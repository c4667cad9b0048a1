/*
 * Robolectric tests for MainActivity's version check on start: a newer served version brings a
 * dialog and OK opens the download, while an equal version shows nothing. start() clears the
 * static mVersionInfo, signs in, and waits until the check has answered, so the dialog state is
 * final when the test asserts.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        MainActivity.mVersionInfo = null;
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> MainActivity.mVersionInfo != null);
        return main;
    }

    @Test
    public void newerVersionAsksAndOkOpensTheDownload() {
        server.data().getAsJsonObject("version").addProperty("versionCode", MyApplication.getVersionCode() + 1);
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.text_has_new_version), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work posted by the click before the VIEW intent is read.
        idleFor(0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://mi.vendor.example/download/sc.apk", view.getDataString());
    }

    @Test
    public void sameVersionAsksNothing() {
        start();
        // Null means no alert dialog was shown at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
