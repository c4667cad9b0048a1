/*
 * Robolectric tests for how PushReceiver handles JPush broadcasts: a received push posts a
 * notification when the app is closed or in the background, an opened push starts EntryActivity or
 * MainActivity, a test-drive push selects the driver tab, and a push received while the app is in
 * front asks in a dialog and sends a reload. Every push comes through the push() helpers, which
 * call onReceive directly with notification id 7 and a JSON extra that holds the type. Tests set
 * MainActivity's static mCreated and mPaused flags to pick the branch the receiver takes.
 */
package com.dorrorel.sc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.ui.ConfigActivity;
import com.dorrorel.sc.ui.ConfigFragmentTest;
import com.dorrorel.sc.ui.MainActivity;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushReceiverTest extends AppTest {

    /**
     * Notifications are read from this manager's shadow, so it is taken from the same application
     * that is passed to onReceive.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(String action) {
        // Pushes default to type 1, and only the test-drive test sends 2.
        push(action, 1);
    }

    private void push(String action, int type) {
        // The extra is built as JSON text, so type 2 gives {"type":2}; id 7 is the key that
        // notified() looks up later.
        new PushReceiver().onReceive(app, new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + "}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_ALERT, "您有新的询价")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "询价"));
    }

    /** Target and action of the notification built for the last push. */
    private String notified() {
        // getNotification(7) matches the id set in push(), and the saved intent of the
        // contentIntent shows what a tap on the notification would start.
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("您有新的询价", shadowOf(n).getContentText());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        // Returns the short class name and the action extra, for example ".ui.MainActivity 1"; the
        // action reads 0 when the extra is absent.
        return target.getComponent().getShortClassName() + " " + target.getIntExtra("action", 0);
    }

    private String started() {
        // Reads the application's start queue, because onReceive is handed the application as its
        // context.
        Intent target = shadowOf(app).getNextStartedActivity();
        return target.getComponent().getShortClassName() + " " + target.getIntExtra("action", 0);
    }

    @Test
    public void receivedWithAppClosedOrInBackgroundNotifies() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // With neither flag set, the notification opens EntryActivity.
        assertEquals(".ui.EntryActivity 1", notified());
        // Created and paused counts as running in the background, so the notification targets
        // MainActivity.
        MainActivity.mCreated = MainActivity.mPaused = true;
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        assertEquals(".ui.MainActivity 1", notified());
    }

    @Test
    public void openedStartsTheAppOrMainWithTheType() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        assertEquals(".ui.EntryActivity 1", started());
        // For an opened push, setting mCreated alone is enough to go straight to MainActivity.
        MainActivity.mCreated = true;
        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        assertEquals(".ui.MainActivity 1", started());
    }

    @Test
    public void openedTestDrivePushShowsTheTestDriveTab() {
        signIn();
        MainActivity.mCreated = true;
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 2);
        // MainActivity is built from the intent the receiver started, so that intent's extras
        // choose the tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("driver", main.getTabHost().getCurrentTabTag());
        assertTrue(main.findViewById(R.id.main_drive).isSelected());
    }

    @Test
    public void receivedInFrontAsksAndOkReloads() {
        signIn();
        // MainActivity is running and resumed with the config tab attached as its child, so the
        // push takes the in-app path.
        ConfigActivity tab = ConfigFragmentTest.tab(Robolectric.buildActivity(MainActivity.class).setup().get()).get();
        List<Bundle> confirmed = new ArrayList<>();
        tab.registerListener(confirmed::add);
        List<Intent> reloads = new ArrayList<>();
        // Listens for the local broadcast action the reload is sent on; exactly one reload is
        // expected after OK.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads.add(intent);
            }
        }, new IntentFilter("BaseRequestFragment.LocalBroadcastReceiver"));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // In front, no system notification is posted.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有新的询价", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) delivers the local broadcast, which LocalBroadcastManager posts to the main
        // looper.
        idleFor(0);
        // The registered listener receives the push's extras Bundle, which carries the alert text.
        assertEquals("您有新的询价", confirmed.get(0).getString(JPushInterface.EXTRA_ALERT));
        assertEquals(1, reloads.size());
    }
}
