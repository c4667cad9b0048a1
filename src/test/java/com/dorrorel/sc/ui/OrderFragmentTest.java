/*
 * Drives the inquiry tab against the stub server and checks the list against the stub's data. The
 * helpers read the stub's orders live, filtered to the signed-in seller and this tab's type.
 * page() gives the first page a tab must show, and handled() reads back the flag that a call or
 * SMS sets.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.OrderInfo;
import com.dorrorel.sc.db.DbHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Inquiry tab (OrderFragment); DriveFragmentTest runs the same jobs on the test-drive tab. */
public class OrderFragmentTest extends TabTest {

    /**
     * open() and orders() read these fields, so the tab that opens and the order type the expected
     * pages are filtered by are set in one place.
     */
    protected Class<? extends Activity> activity = OrderActivity.class;
    protected String tag = "order", type = "1";

    /**
     * Twenty rows is one full first page, the same size page() cuts to.
     */
    private void open() {
        open(activity, tag);
        waitRows(20);
    }

    private OrderInfo row(int i) {
        return (OrderInfo) rows().getItem(i);
    }

    /**
     * count() is -1 while the list has no adapter, which gives an empty range and so an empty
     * list.
     */
    private List<String> ids() {
        return IntStream.range(0, count()).mapToObj(i -> row(i).getOrderId()).collect(Collectors.toList());
    }

    /** The seller's orders of this tab's type on the stub. */
    private Stream<JsonObject> orders() {
        // This reads the stub's live JSON, so a property set here changes both what the server
        // answers and what the helpers expect, in the stub's own order.
        return server.data().getAsJsonArray("orders").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(o -> o.get("uid").getAsString().equals(UID) && o.get("type").getAsString().equals(type));
    }

    /**
     * Gives the first 20 matching ids in stub order; for example, page(0) right after open() must
     * equal the 20 rows shown.
     */
    private List<String> page(int handled) {
        return orders().filter(o -> o.get("handled").getAsInt() == handled).limit(20)
                .map(o -> o.get("id").getAsString()).collect(Collectors.toList());
    }

    /**
     * get() throws NoSuchElementException if the stub holds no order with that id.
     */
    private int handled(String id) {
        return orders().filter(o -> o.get("id").getAsString().equals(id)).findFirst().get().get("handled").getAsInt();
    }

    @Test
    public void listsSwitchesLoadsMoreAndRefreshes() {
        open();
        assertEquals(page(0), ids());
        list.getFooterView().performClick();
        list.getFooterView().performClick();
        // After two clicks the list holds 22 rows and the footer reads no-more, so only two orders
        // follow the first page.
        waitRows(22);
        assertEquals(tab.getString(R.string.text_there_is_no_more), footer());
        // Kept so the test can check that a load-more after a refresh, and one after a resume,
        // both start again from the same offset.
        List<String> more = ids().subList(20, 22);
        pull();
        waitRows(20);
        list.getFooterView().performClick();
        waitRows(22);
        assertEquals(more, ids().subList(20, 22));
        resume();
        list.getFooterView().performClick();
        waitRows(22);
        assertEquals(more, ids().subList(20, 22));
        // the other tab, chosen while a load-more is under way, shows its own first page alone
        pull();
        waitRows(20);
        list.getFooterView().performClick();
        click(tab, R.id.text_dispose);
        waitUntil(() -> ids().equals(page(1)));
        // With every order unhandled the handled tab has nothing to show, so a refresh there must
        // empty the list and show the no-data message.
        orders().forEach(o -> o.addProperty("handled", 0));
        pull();
        waitRows(0);
        assertTrue(shown(R.id.text_no_data_msg));
    }

    @Test
    public void offlineShowsTheCachedCopyOrTheRetryIcon() throws Exception {
        open();
        list.getFooterView().performClick();
        waitRows(22);
        pull();
        waitRows(20);
        ListAdapter online = rows();
        int port = server.port();
        server.stop();
        // the second page's cached copy joins the list shown
        list.getFooterView().performClick();
        waitRows(22);
        // The adapter is the same instance, so the cached page is appended to the list shown
        // rather than replacing its adapter.
        assertEquals(online, rows());
        waitUntil(() -> footer().equals(tab.getString(R.string.text_there_is_no_more)));
        pull();
        waitUntil(() -> rows() != online);
        // An offline refresh builds a new adapter from the cached first page and keeps the retry
        // icon hidden.
        assertEquals(page(0), ids());
        assertFalse(shown(R.id.img_refrsh_agin));
        // back online, the cached list shown takes the next page and loses the order handled
        server = StubServer.start(port);
        list.getFooterView().performClick();
        waitRows(22);
        String first = row(0).getOrderId();
        clickRow(0, R.id.text_item_call);
        waitRows(21);
        assertFalse(ids().contains(first));
        server.stop();
        // The handled tab was never loaded in this test, so with no cached copy it shows the retry
        // icon and zero rows.
        click(tab, R.id.text_dispose);
        waitUntil(() -> shown(R.id.img_refrsh_agin));
        assertEquals(0, count());
    }

    @Test
    public void callingDialsAndReportsTheOrderHandled() {
        open();
        OrderInfo first = row(0);
        clickRow(0, R.id.text_item_call);
        Intent call = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + first.getTel(), call.getDataString());
        // No more rows were loaded before the call, so removing one takes the single page of 20
        // down to 19.
        waitRows(19);
        assertFalse(ids().contains(first.getOrderId()));
        assertEquals(1, handled(first.getOrderId()));
    }

    @Test
    public void failedReportIsStoredForLater() {
        open();
        String id = row(0).getOrderId();
        server.stop();
        clickRow(0, R.id.text_item_call);
        waitUntil(() -> DatabaseUtils.queryNumEntries(new DbHelper(tab).getReadableDatabase(), "orders",
                "order_id = ?", new String[]{id}) == 1);
        // The failed report is queued in the local orders table, while the row stays in the list.
        assertEquals(20, count());
    }

    @Test
    public void smsQuoteNeedsAPriceThenSendsAndReports() {
        open();
        OrderInfo first = row(0);
        clickRow(0, R.id.text_item_sms);
        View board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        board.findViewById(R.id.text_sms_send).performClick();
        // Sending with no price only toasts, so the next started activity below is the SMS itself.
        assertEquals(tab.getString(R.string.text_please_write_price), ShadowToast.getTextOfLatestToast());
        ((TextView) board.findViewById(R.id.text_sms_price)).setText("158000");
        board.findViewById(R.id.text_sms_send).performClick();
        Intent sms = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + first.getTel(), sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains(first.getCarName()) && body.contains("158000" + tab.getString(R.string.text_yuan)));
        waitRows(19);
        assertEquals(1, handled(first.getOrderId()));
    }
}
