/*
 * Checks how a rejected stale token is handled in two cases: when the screen that gets the
 * rejection sits behind another screen, and when it is the screen in front. First the main screen
 * is set up with the edit screen stacked on top, so the stored login is cleared without a dialog
 * and a later reply only toasts. Then a detail screen in front gets the sign-in-again dialog, and
 * its positive button starts login and finishes both open screens.
 */
package com.dorrorel.sc.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrorel.sc.module.club.ACT_Club;
import com.dorrorel.sc.module.club.ACT_EditClub;
import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.module.main.view.ACT_Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StaleTokenTest extends LeadTest {

    /**
     * Both the toast and the dialog must show this text, which says the account has signed in on
     * another device and asks to sign in again.
     */
    private static final String REPLACED = "您的账号已在其他设备登录，请重新登录";

    @Test
    public void staleTokenClearsTheLoginAndTheScreenInFrontAsksToSignInAgain() throws Exception {
        leadSignIn();
        // Overwriting the token after sign-in makes the requests that follow go out with a stale
        // value.
        prefs().putString("token", "stale");
        ACT_Main main = Robolectric.buildActivity(ACT_Main.class).setup().get();
        Robolectric.buildActivity(ACT_EditClub.class).setup();
        idleFor(300);
        // the lead list and version check ask only now, behind the edit screen: the first answer
        // clears the login without a dialog, the second finds no login and toasts
        waitUntil(() -> REPLACED.equals(ShadowToast.getTextOfLatestToast()));
        // All four keys are compared to empty strings, so any one of them left holding a value
        // fails here.
        for (String key : new String[]{"token", "mname", "coname", "mobile"}) assertEquals("", prefs().getString(key));
        // The latest dialog is still a progress dialog, which shows no message alert was raised
        // while the edit screen was in front.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // The token is set stale again because the first round left it empty.
        prefs().putString("token", "stale");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ACT_Club.class).putExtra("id", "1");
        ACT_Club club = Robolectric.buildActivity(ACT_Club.class, detail).setup().get();
        waitUntil(() -> prefs().getString("token").isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(REPLACED, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ACT_Login.class.getName(), nextStarted(club));
        // Both the main screen and the detail screen must be finishing, so signing in again leaves
        // neither of them behind login.
        assertTrue(main.isFinishing() && club.isFinishing());
    }
}
