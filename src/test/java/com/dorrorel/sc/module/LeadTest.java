package com.dorrorel.sc.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.MyApplication;
import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Club;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.Preferences;
import com.dorrorel.sc.module.main.view.ACT_Main;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the lead screens' tests: the seed seller signed in by SMS code through the stub. */
public abstract class LeadTest extends AppTest {

    /** Each test's clock starts anew: forget the last guarded click of the test before. */
    @Before
    public void resetFastClick() throws Exception {
        Field last = NoFastClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, -500L);
    }

    /** The first-start version checks (ACT_Login's, FRA_Club's) run again in each test. */
    @Before
    public void resetVersionChecks() {
        MyApplication.loginState = MyApplication.versionCheckFlag = 0;
    }

    /** Logs PHONE in by SMS code and stores the login (token, mname, coname, mobile) as ACT_Login does. */
    protected void leadSignIn() throws Exception {
        // Goes straight to the stub through the proxy, not through the login screen.
        post("sms/send", "mobile=" + PHONE);
        JSONObject data = JSON.parseObject(post("user/login", "mobile=" + PHONE + "&code=" + lastSms(PHONE))).getJSONObject("data");
        for (String key : new String[]{"token", "mname", "coname", "mobile"}) {
            // These are the same keys showError clears.
            prefs().putString(key, data.getString(key));
        }
    }

    protected static Preferences prefs() {
        // Each call opens the same "club_login" file, so values written here reach the app.
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /** Starts ACT_Main as the login does; its tabs' fragments are added 200 ms later. */
    protected static ACT_Main startMain() {
        ACT_Main main = Robolectric.buildActivity(ACT_Main.class).setup().get();
        // Waits past the 200 ms delay.
        idleFor(300);
        return main;
    }

    /** The leads the main screen's list shows. */
    protected static List<Club> leads(ACT_Main main) {
        ListAdapter adapter = ((PullToRefreshListView) main.findViewById(R.id.list_my_club)).getRefreshableView().getAdapter();
        List<Club> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Header or footer rows of the pull-to-refresh list are not Club and are skipped. With
            // no adapter the list is empty.
            if (adapter.getItem(i) instanceof Club) out.add((Club) adapter.getItem(i));
        }
        return out;
    }

    /** The stub's stored lead (name, mobile, tag, iscontact, way, remark, how ...) of that id. */
    protected JsonObject lead(String id) {
        for (JsonElement e : server.data().getAsJsonArray("leads")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        // null when no lead has that id.
        return null;
    }

    /** Waits for a shown dialog other than the loading dialog (a ProgressDialog) and returns it. */
    protected static AlertDialog dialog() {
        // Runs tasks already due, so a dialog shown right after the last action is up.
        idleFor(0);
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so it has to be ruled out by type.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Gives the app the system download manager, which the host lacks (DownloadUtil then finds it). */
    protected static void downloadManagerAvailable() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // With the package installed, canDownloadState no longer hits an exception.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    /** The address of the update download the app last queued (its id is kept in "downloadplato"), or null. */
    protected static String queuedDownload() {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 when nothing was queued, and getRequest then returns null.
        DownloadManager.Request request = shadowOf(manager).getRequest(app.getSharedPreferences("downloadplato", 0).getLong("plato", -1));
        return request == null ? null : shadowOf(request).getUri().toString();
    }

    protected static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.BASE_URL + endpoint).openConnection();
        // Asking for output turns the request into a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // An HTTP error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
