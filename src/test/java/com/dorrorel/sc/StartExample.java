package com.dorrorel.sc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorrorel.sc.module.login.view.ACT_Login;
import com.dorrorel.sc.ui.EntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example (not part of the test run): the host's part of starting the app. It
 * launches the launcher activity and the lead screens' login, lets the main looper run, and prints
 * the screen each one reaches.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        // The launcher then starts with no stored version code.
        freshInstall();
        show(Robolectric.buildActivity(EntryActivity.class).setup().get());
        show(Robolectric.buildActivity(ACT_Login.class,
                new Intent(RuntimeEnvironment.getApplication(), ACT_Login.class)).setup().get());
    }

    /** Follows the activities each screen starts until one stays, and prints it. */
    private static void show(Activity activity) {
        // 3 s of looper time covers delayed starts before the next intent is read.
        idleFor(3000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Follows only while the screen is finishing, so a screen that starts another but stays is
        // the one printed.
        while (next != null && activity.isFinishing()) {
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            idleFor(3000);
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The target class must be on the test classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
