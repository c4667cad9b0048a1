/*
 * Tests the feedback screen. A sent text reaches the stub server together with the seller's phone
 * and is cleared only after the success dialog is confirmed, while an empty text is refused with a
 * toast.
 */
package com.dorrorel.sc.module.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.my.view.ACT_Feedback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ACT_FeedbackTest extends LeadTest {

    private ACT_Feedback open() throws Exception {
        leadSignIn();
        return Robolectric.buildActivity(ACT_Feedback.class).setup().get();
    }

    @Test
    public void sentTextIsStoredAndClearedOnOk() throws Exception {
        ACT_Feedback activity = open();
        EditText input = (EditText) activity.findViewById(R.id.edt_feedback);
        input.setText("希望增加线索导出");
        click(activity, R.id.btn_right);
        AlertDialog ok = dialog();
        assertEquals("提交成功", shadowOf(ok).getMessage().toString());
        // Index 0 holds this text only when the stub had no earlier feedback.
        JsonObject stored = server.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals(PHONE, stored.get("mobile").getAsString());
        assertEquals("希望增加线索导出", stored.get("content").getAsString());
        // The text stays in the field while the success dialog is open; only its positive button
        // clears it.
        assertEquals("希望增加线索导出", input.getText().toString());
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        ACT_Feedback activity = open();
        click(activity, R.id.btn_right);
        assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // nothing sent: no loading dialog
    }
}
