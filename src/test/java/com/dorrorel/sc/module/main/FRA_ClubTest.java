/*
 * Tests the lead list fragment on the main screen. It covers the first page, pull-to-refresh
 * picking up a lead added through the stub, loading more pages until the list stops offering them,
 * the alert notice with the empty view, the update offer, and a row's click, call and quote
 * actions. pull() feeds synthetic touch events to the list so the pull-to-refresh view receives a
 * full drag.
 */
package com.dorrorel.sc.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Club;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.club.ACT_Club;
import com.dorrorel.sc.module.main.view.ACT_Main;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FRA_ClubTest extends LeadTest {

    /** A finger drag on the list from y = from to y = to. */
    private static void pull(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // x stays at 100 for every event, so the drag is purely vertical.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves split the distance evenly, 10 ms apart. From 50 to 300 they land at 75,
            // 100, and so on up to 300, and the up event at t + 120 ends on to.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void listLoadsRefreshesWithNewLeadsAndLoadsMoreUntilTheLastPage() throws Exception {
        leadSignIn();
        ACT_Main main = startMain();
        waitUntil(() -> leads(main).size() == 10);
        // A new lead is requested from the stub before the pull, so the refresh has one lead to
        // report and its id must become the first row.
        URL add = new URL("http://dealer-api.example/stub/new-lead?mobile=" + PHONE);
        String newId = JSON.parseObject(new String(add.openStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("id");
        PullToRefreshListView view = main.findViewById(R.id.list_my_club);
        // Dragging down from y 50 to y 300 pulls from the start, which refreshes.
        pull(view, 50, 300);
        waitUntil(() -> "1条新线索更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(newId, leads(main).get(0).getId());

        ListView list = view.getRefreshableView();
        // Each upward drag at the bottom loads one more page: 10 rows become 20, then 26, so the
        // last page holds 6.
        for (int shown : new int[]{20, 26}) {
            // While more pages remain, the list allows pulling from both ends.
            assertEquals(Mode.BOTH, view.getMode());
            // Selecting the second-to-last row puts the list at its end, so the following upward
            // drag pulls from the end.
            list.setSelection(list.getCount() - 2);
            idleFor(100);
            pull(view, 300, 20);
            waitUntil(() -> leads(main).size() == shown);
        }
        // After the short last page the mode drops to pull-from-start only, and the no_date text
        // shows at the bottom of the list.
        assertEquals(Mode.PULL_FROM_START, view.getMode());
        list.setSelection(list.getCount() - 2);
        idleFor(100);
        assertTrue(texts(main).contains(main.getString(R.string.no_date)));
    }

    @Test
    public void alertNoticeIsMarkedReadAndNoLeadsShowTheEmptyView() throws Exception {
        leadSignIn();
        // Removing all of the seller's leads from the stub data makes the first load come back
        // empty.
        server.data().getAsJsonArray("leads").asList().removeIf(l -> PHONE.equals(l.getAsJsonObject().get("phone").getAsString()));
        ACT_Main main = startMain();
        waitUntil(() -> main.findViewById(R.id.lnl_club_empty).isShown());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统升级通知", shadowOf(alert).getTitle().toString());
        // The notice message is its body, a newline, and then the system_info_enclosure_act text.
        assertEquals("本周六凌晨系统升级，期间暂停服务。\n" + main.getString(R.string.system_info_enclosure_act), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert must add the seller's phone to that notice's readers on the server.
        waitUntil(() -> server.data().getAsJsonArray("notices").get(0).getAsJsonObject().getAsJsonArray("readers").contains(new JsonPrimitive(PHONE)));
    }

    @Test
    public void firstStartQueuesTheOfferedUpdate() throws Exception {
        leadSignIn();
        // The seller is marked as a reader beforehand, so the dialog read next is the update
        // offer.
        server.data().getAsJsonArray("notices").get(0).getAsJsonObject().getAsJsonArray("readers").add(PHONE);
        JsonObject version = server.data().getAsJsonObject("leadVersion");
        version.addProperty("versionCode", MyApplication.getVersionCode() + 1);
        downloadManagerAvailable();
        startMain();
        AlertDialog offer = dialog();
        assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(version.get("url").getAsString(), queuedDownload());
    }

    @Test
    public void rowOpensTheDetailAndItsButtonsCallOrQuote() throws Exception {
        leadSignIn();
        ACT_Main main = startMain();
        waitUntil(() -> leads(main).size() == 10);
        Club first = leads(main).get(0);
        String mobile = lead(first.getId()).get("mobile").getAsString();
        ListView list = main.<PullToRefreshListView>findViewById(R.id.list_my_club).getRefreshableView();
        // Child 1 with position 1 is the row for the first lead, as the id check on the started
        // intent shows.
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ACT_Club.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getStringExtra("id"));
        assertEquals(server.data().get("tags"), JsonParser.parseString(detail.getStringExtra("tags")));

        row.findViewById(R.id.lnl_tel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mobile, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + mobile, call.getAction() + " " + call.getDataString());
        // Confirming a call from the row marks that lead contacted on the server.
        assertEquals("1", lead(first.getId()).get("iscontact").getAsString());

        row.findViewById(R.id.lnl_msg).performClick();
        AlertDialog quote = ShadowAlertDialog.getLatestAlertDialog();
        // Child 0 of the quote dialog holds the fixed text up to the price, ending just before the
        // field where the price is typed.
        TextView before = (TextView) ((ViewGroup) shadowOf(quote).getView()).getChildAt(0);
        assertEquals("您好，我是[北京朝阳汽车销售服务有限公司]的销售顾问[张伟]，您询问的[" + first.getModelname() + "]车型，目前报价为",
                before.getText().toString());
    }
}
