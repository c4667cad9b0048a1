/*
 * Robolectric tests for the system-notice list, covering each row's attachment label and read
 * colour, paging by pulling up from the end, and recovery after a failed page once connectivity
 * comes back. open() signs in, builds ACT_SystemInfo, keeps the pull-to-refresh view and its inner
 * ListView in fields, and waits for the first page before returning the app's adapter. drag()
 * sends synthetic touch events to the pull-to-refresh view, so the tests go through the library's
 * own gesture handling.
 */
package com.dorrorel.sc.module.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.my.view.ACT_SystemInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ACT_SystemInfoTest extends LeadTest {

    /**
     * Both fields are set by open(); text() passes list as the parent when it builds rows, and
     * drag() sends its touches to pull.
     */
    private ListView list;
    private PullToRefreshListView pull;

    private ListAdapter open() throws Exception {
        leadSignIn();
        ACT_SystemInfo activity = Robolectric.buildActivity(ACT_SystemInfo.class).setup().get();
        pull = (PullToRefreshListView) activity.findViewById(R.id.list_system_info);
        list = pull.getRefreshableView();
        // The list only gets an adapter once the first page has loaded, so the test waits for one.
        waitUntil(() -> list.getAdapter() != null);
        // The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter to hold its header
        // and footer; the unwrapped adapter is returned so that positions count its own rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private TextView text(ListAdapter adapter, int position, int id) {
        // Passing null as convertView builds a fresh row for the position, so each call shows how
        // the adapter binds that row now.
        return (TextView) adapter.getView(position, null, list).findViewById(id);
    }

    @Test
    public void listShowsAttachmentLabelAndReadColours() throws Exception {
        // the seller has read the second notice (no attachment); the first has one and is unread
        server.data().getAsJsonArray("notices").get(1).getAsJsonObject().getAsJsonArray("readers").add(PHONE);
        ListAdapter adapter = open();
        // The first page holds 10 notices.
        assertEquals(10, adapter.getCount());
        assertEquals("系统升级通知", text(adapter, 0, R.id.tv_title).getText().toString());
        TextView label = text(adapter, 0, R.id.tv_enclosure);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("[附件] 请到电脑端查看", label.getText().toString());
        assertEquals(View.GONE, text(adapter, 1, R.id.tv_enclosure).getVisibility());
        // Both colours are resolved from resources, so the assertions follow the resource values
        // and not fixed ARGB numbers.
        int unread = list.getResources().getColor(R.color.main_nor), read = list.getResources().getColor(R.color.no_click);
        assertEquals(unread, text(adapter, 0, R.id.tv_title).getCurrentTextColor());
        assertEquals(read, text(adapter, 1, R.id.tv_title).getCurrentTextColor());
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheLast() throws Exception {
        ListAdapter adapter = open();
        // Pulling is offered only from the end of the list, which is how the next page is
        // requested.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());
        // Selecting the last row brings the end of the list into view before the drags.
        list.setSelection(adapter.getCount() - 1);
        idleFor(100);
        drag();
        drag();
        // A count of 12 marks the next page as loaded; position 11 then holds the end-of-list
        // footer row.
        waitUntil(() -> adapter.getCount() == 12);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        TextView footer = text(adapter, 11, R.id.tv_bottom);
        assertEquals("没有更多消息了", footer.getText().toString());
        // The footer's parent is checked as well as its text, since a hidden parent would hide the
        // text too.
        assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
    }

    @Test
    public void failedNextPageEndsThePullAndAWifiOnlyDeviceTakesNetworkChanges() throws Exception {
        ListAdapter adapter = open();
        // With the server stopped, the next-page request fails.
        server.stop();
        list.setSelection(adapter.getCount() - 1);
        idleFor(100);
        drag();
        drag();
        waitUntil(() -> pull.getMode() == PullToRefreshBase.Mode.DISABLED);
        // After the failure, pulling is disabled and the refresh must also have ended, or the
        // loading state would stay on screen.
        assertFalse(pull.isRefreshing());
        // no mobile network info at all, Wi-Fi back: pulling up is offered again
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast goes through the application context so the screen's connectivity receiver
        // hears it, and idleFor(0) delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());
    }

    /** Drags the list upwards and lets go: the first drag brings its end in, the second pulls it up. */
    private void drag() {
        // Touches are sent at the horizontal centre, and the y values are pixels inside the view.
        float x = pull.getWidth() / 2f;
        // The finger moves up from 400 to 0: two short steps start the gesture and the jump to 0
        // makes a long upward pull.
        float[] ys = {400, 380, 370, 0};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // Every event shares downTime t and comes 1 ms after the one before, so the library
            // reads them as one gesture.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        // ACTION_UP at 9 ms ends the gesture at y 0 and releases the pull.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
