/*
 * Drives the lead detail and edit screens against the stub server's data. open() picks a lead and
 * builds the intent the way the lead list does. The first test reads the lead's fields back from
 * the detail and round-trips an edit through the result callback. The second follows the call and
 * quote actions into the dial and SMS intents, and checks that contact state is written back onto
 * the server's lead object.
 */
package com.dorrorel.sc.module.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ACT_ClubTest extends LeadTest {

    /**
     * This holds the server's own JSON object, not a copy, so later reads of it in a test see the
     * changes the server made.
     */
    private JsonObject lead;

    /** Opens an uncontacted trade-in lead of the seller as the lead list does, and waits for its detail. */
    private ACT_Club open() throws Exception {
        leadSignIn();
        // Only the first match is kept: once lead is set the condition stays false. If no lead
        // matches, lead stays null and the next line throws.
        for (JsonElement e : server.data().getAsJsonArray("leads")) {
            JsonObject l = e.getAsJsonObject();
            if (lead == null && l.get("phone").getAsString().equals(PHONE) && l.get("how").getAsString().equals("2")
                    && l.get("iscontact").getAsString().equals("0")) lead = l;
        }
        // Clearing tag makes the detail show no level, which the first test expects before the
        // edit sets one.
        lead.addProperty("tag", "");
        // The tags are passed as JSON text in an extra, the same form FRA_ClubTest checks on the
        // intent the list builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACT_Club.class)
                .putExtra("id", lead.get("id").getAsString()).putExtra("tags", server.data().get("tags").toString());
        ACT_Club club = Robolectric.buildActivity(ACT_Club.class, intent).setup().get();
        waitUntil(() -> club.findViewById(R.id.btn_right).isShown());
        return club;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheLeadAndEditSavesDesireAndRemark() throws Exception {
        ACT_Club club = open();
        // fields and views are parallel arrays: field i of the lead is expected as the text of
        // view i.
        String[] fields = {"mobile", "name", "sex", "type", "modelname", "city", "pdate"};
        int[] views = {R.id.tv_cname, R.id.tv_name, R.id.tv_sex, R.id.tv_order_type, R.id.tv_order_model, R.id.tv_order_city, R.id.tv_order_date};
        for (int i = 0; i < views.length; i++) assertEquals(lead.get(fields[i]).getAsString(), text(club, views[i]));
        // Status, purchase type and tag appear as labels, not raw codes: uncontacted for iscontact
        // 0, trade-in purchase for how 2, and none for the cleared tag.
        assertEquals(Arrays.asList("未联系", "置换购车", "无"),
                Arrays.asList(text(club, R.id.tv_club_back_status), text(club, R.id.tv_order_bug_type), text(club, R.id.tv_club_tag)));
        assertTrue(club.findViewById(R.id.lnl_target).isShown());

        click(club, R.id.btn_right);
        Intent intent = shadowOf(club).getNextStartedActivity();
        ACT_EditClub edit = Robolectric.buildActivity(ACT_EditClub.class, intent).setup().get();
        assertEquals(lead.get("name").getAsString(), text(edit, R.id.tv_name));
        ViewGroup tags = edit.findViewById(R.id.rec_tag);
        // The tag picker holds four rows. Clicking row index 1 leads the detail to show the A
        // level (within 15 days) after saving.
        assertEquals(4, tags.getChildCount());
        tags.getChildAt(1).performClick();
        type(edit, R.id.edt_remark, "周末到店看车");
        idleFor(600);
        click(edit, R.id.btn_right);
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit screen's result is handed to the detail screen by hand here, and the detail is
        // then expected to show the saved tag and remark.
        shadowOf(club).receiveResult(intent, Activity.RESULT_OK, null);
        waitUntil(() -> text(club, R.id.tv_club_tag).equals("A级(15天内)"));
        assertEquals("周末到店看车", text(club, R.id.tv_club_back_content));
    }

    @Test
    public void callReportsTheContactThenDialsAndMessageSendsTheQuote() throws Exception {
        // CALL_PHONE is granted up front so the dial step can start ACTION_CALL without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ACT_Club club = open();
        String mobile = lead.get("mobile").getAsString();
        click(club, R.id.lnl_tel);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mobile, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(club).peekNextStartedActivity() != null);
        Intent call = shadowOf(club).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + mobile, call.getAction() + " " + call.getDataString());
        // Confirming the call has already set iscontact to 1 and way to phone on the server's lead
        // object.
        assertEquals("1 电话", lead.get("iscontact").getAsString() + " " + lead.get("way").getAsString());

        idleFor(600);
        click(club, R.id.lnl_msg);
        AlertDialog quote = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(quote).getView()).getChildAt(1)).setText("25.8万");
        quote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(club).peekNextStartedActivity() != null);
        Intent sms = shadowOf(club).getNextStartedActivity();
        assertEquals("smsto:" + mobile, sms.getDataString());
        // The SMS body is the fixed lead-in text with the lead's model, then the entered price,
        // then a closing line with the seller's phone.
        assertEquals("您好，我是[北京朝阳汽车销售服务有限公司]的销售顾问[张伟]，您询问的[" + lead.get("modelname").getAsString()
                + "]车型，目前报价为25.8万，如需了解相关详细信息，欢迎联系我，联系电话：" + PHONE, sms.getStringExtra("sms_body"));
        // Sending the quote changes way from phone to SMS.
        assertEquals("短信", lead.get("way").getAsString());
    }
}
