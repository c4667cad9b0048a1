package com.dorrorel.sc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.ui.MainActivity;
import com.dorrorel.sc.utils.SessionUtil;
import com.dorrorel.sc.utils.VersionUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the tests: one stub server for the whole run, reached through the JVM proxy settings, and
 * the app's process-wide singletons pointed at each test's fresh application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Seller from stubs/server/seed.json. */
    protected static final String PHONE = "13800138001", PASSWORD = "abc123", UID = "1001", UNBOUND = "13900139000";

    protected StubServer server;

    @Before
    public void setUpApp() throws Exception {
        // Port 0 lets the system pick a free port, so each test gets a new one.
        server = StubServer.start(0);
        // Plain HTTP connections in this JVM go through the stub, whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The singletons outlive each test's application, so they are pointed at this one's
        // preferences.
        Context app = RuntimeEnvironment.getApplication();
        set(SessionUtil.getInstance(), "mPreferences", app.getSharedPreferences(SessionUtil.NAME, Context.MODE_PRIVATE));
        set(VersionUtil.getInstance(), "mPreferences", null);
        // a fresh Volley queue: an answer the last test never took would hold back its URL
        Field queue = MyApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) ((RequestQueue) queue.get(null)).stop();
        queue.set(null, null);
        // Stores the running version code, which freshInstall clears again.
        VersionUtil.getInstance().setVersionCode(MyApplication.getVersionCode());
        // Static fields keep their values across tests in one JVM.
        Constants.ORDER_REQUEST_TYPE = Constants.DRIVE_REQUEST_TYPE = Constants.QUESTION_REQUEST_TYPE = 0;
        MainActivity.mCreated = MainActivity.mPaused = false;
    }

    @After
    public void stopServer() {
        // Each test gets a new server, and setUpApp points the proxy at its port.
        server.stop();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Forgets the stored version code, as on a fresh install. */
    protected static void freshInstall() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_version_name", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Stores a signed-in seller as a login does. */
    protected static void signIn() {
        SessionUtil.getInstance().uid(UID).phone(PHONE).password(PASSWORD).userName("张伟").address("北京朝阳店");
    }

    /** Runs the main looper until the condition holds (the stub answers on Volley's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives Volley's threads time to deliver before the looper runs again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs whatever was posted as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the paused looper's clock, so tasks delayed by up to millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Last code or temporary password the stub "sent" to a phone. */
    protected String lastSms(String phone) {
        // Element 1 holds the text that was sent.
        return server.lastSms(phone)[1];
    }

    /** Waits for the next activity the screen starts and returns its class name. */
    protected static String nextStarted(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so the next call returns the one after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Runs the click listener at once, on this thread.
        activity.findViewById(id).performClick();
    }

    /** Visible texts of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
