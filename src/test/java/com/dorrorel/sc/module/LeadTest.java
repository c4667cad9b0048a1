package com.dorrorel.sc.module;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.common.util.NoFastClickUtils;
import com.dorrorel.sc.common.util.Preferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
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

    /** Logs PHONE in by SMS code and stores the login (token, mname, coname, mobile) as ACT_Login does. */
    protected void leadSignIn() throws Exception {
        post("sms/send", "mobile=" + PHONE);
        JSONObject data = JSON.parseObject(post("user/login", "mobile=" + PHONE + "&code=" + lastSms(PHONE))).getJSONObject("data");
        for (String key : new String[]{"token", "mname", "coname", "mobile"}) {
            prefs().putString(key, data.getString(key));
        }
    }

    protected static Preferences prefs() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /** Waits for a shown dialog other than the loading dialog (a ProgressDialog) and returns it. */
    protected static AlertDialog dialog() {
        idleFor(0);
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.BASE_URL + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
