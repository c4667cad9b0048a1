/*
 * Robolectric tests for the change-password form opened from the config tab: a successful change,
 * a change the server refuses, and the inline checks for a wrong current password, a mismatched
 * confirmation and a too-short new password. open() signs in, attaches the config tab to
 * MainActivity, opens the form and fills its three fields. The tests then submit and read the
 * toast, the session and the served seller record.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.utils.SessionUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePwdFragmentTest extends AppTest {

    private ConfigActivity open(String current, String pwd, String confirm) {
        signIn();
        ConfigActivity config = ConfigFragmentTest.tab(Robolectric.buildActivity(MainActivity.class).setup().get()).get();
        click(config, R.id.config_update_pwd);
        // idleFor(0) runs the work the row click posted, so the form's fields exist before
        // anything is typed into them.
        idleFor(0);
        type(config, R.id.et_current_pwd, current);
        type(config, R.id.et_new_pwd, pwd);
        type(config, R.id.et_new_confirm_pwd, confirm);
        return config;
    }

    private JsonObject seller() {
        // The first served seller is the record whose password the change request is checked
        // against, so editing it changes the server's answer.
        return server.data().getAsJsonArray("sellers").get(0).getAsJsonObject();
    }

    @Test
    public void changeStoresTheNewPasswordAndCloses() {
        ConfigActivity config = open(PASSWORD, "new123", "new123");
        click(config, R.id.tv_confirm_submit);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(config.getString(R.string.text_change_pwd_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("new123", SessionUtil.getInstance().getPassword());
        assertEquals("new123", seller().get("password").getAsString());
        // Closing the form removes its fields from the activity, so the lookup returns null.
        assertNull(config.findViewById(R.id.et_current_pwd));
    }

    @Test
    public void refusedChangeToasts() {
        // The served password no longer matches PASSWORD, so the server refuses the change.
        seller().addProperty("password", "other1");
        ConfigActivity config = open(PASSWORD, "new123", "new123");
        click(config, R.id.tv_confirm_submit);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(config.getString(R.string.text_change_pwd_faild), ShadowToast.getTextOfLatestToast());
        // When the change fails, the session keeps the old password.
        assertEquals(PASSWORD, SessionUtil.getInstance().getPassword());
    }

    @Test
    public void wrongCurrentMismatchAndUnfitPasswordsAreShown() {
        ConfigActivity config = open("wrong1", "new123", "new124");
        config.findViewById(R.id.et_current_pwd).requestFocus();
        // Moving focus away from the current-password field runs its check, which fails for
        // wrong1.
        config.findViewById(R.id.et_new_pwd).requestFocus();
        assertEquals(config.getString(R.string.text_check_error), ((TextView) config.findViewById(R.id.text_check_status)).getText().toString());
        // Submit stays disabled while the current password is wrong.
        assertFalse(config.findViewById(R.id.tv_confirm_submit).isEnabled());

        type(config, R.id.et_current_pwd, PASSWORD);
        click(config, R.id.tv_confirm_submit);
        // new123 against new124 is a mismatch, so the error shows.
        assertEquals(View.VISIBLE, config.findViewById(R.id.text_pwd_error).getVisibility());
        // Case counts, so NEW123 still differs from new123 and the error stays.
        type(config, R.id.et_new_confirm_pwd, "NEW123");
        click(config, R.id.tv_confirm_submit);
        assertEquals(View.VISIBLE, config.findViewById(R.id.text_pwd_error).getVisibility());

        type(config, R.id.et_new_confirm_pwd, "new123");
        // A two-character password is too short for the form, so the length hint turns the error
        // colour after submit.
        type(config, R.id.et_new_pwd, "n1");
        click(config, R.id.tv_confirm_submit);
        assertEquals(config.getResources().getColor(R.color.color_FF0033), ((TextView) config.findViewById(R.id.text_number_error)).getCurrentTextColor());
    }
}
