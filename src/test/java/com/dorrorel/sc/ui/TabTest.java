package com.dorrorel.sc.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.view.EnhancedListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Signs in and builds MainActivity and one of its tab activities, doing the TabHost's part. */
public abstract class TabTest extends AppTest {

    protected MainActivity main;
    protected Activity tab;
    protected EnhancedListView list;
    protected ActivityController<? extends Activity> controller;

    protected void open(Class<? extends Activity> type, String tag) {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds the tab activity from the intent the TabHost holds for that tag.
        controller = Robolectric.buildActivity(type, shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
        // The parent is set before setup, so the tab's onCreate already sees MainActivity.
        shadowOf(controller.get()).setParent(main);
        tab = controller.setup().get();
        list = (EnhancedListView) tab.findViewById(R.id.listview_enhanced);
    }

    /** The list's own adapter (without header and footer). */
    protected ListAdapter rows() {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected int count() {
        // Returns -1 before any adapter is set, so waitRows(0) cannot pass before the list loads.
        return rows() == null ? -1 : rows().getCount();
    }

    protected void waitRows(int n) {
        waitUntil(() -> count() == n);
    }

    /** Clicks a view in the row the list shows at that position. */
    protected void clickRow(int position, int id) {
        rows().getView(position, null, list).findViewById(id).performClick();
        // Runs the click's posted work before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean shown(int id) {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected String footer() {
        return ((TextView) list.getFooterView().findViewById(R.id.tv_text_footer_enhanced_listview)).getText().toString();
    }

    /** Leaves the tab and comes back, and waits for the list it loads again. */
    protected void resume() {
        ListAdapter shown = rows();
        controller.pause().resume();
        // The wait is on a new adapter, not a count, because the reloaded list may have as many
        // rows as before.
        waitUntil(() -> rows() != shown);
    }

    /** Drags the list down from the top and lets go. */
    protected void pull() {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The moves go in 30-pixel steps, then UP at 800 ends a
        // 700-pixel drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y < 800; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
    }
}
