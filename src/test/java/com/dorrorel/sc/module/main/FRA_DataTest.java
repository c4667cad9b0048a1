/*
 * Checks that the data tab hosts a web view with file access off and a JavaScript interface named
 * android. Its hot-sales and history buttons must each load a page whose URL ends in the stored
 * token.
 */
package com.dorrorel.sc.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.common.api.ApiClient;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.main.view.ACT_Main;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FRA_DataTest extends LeadTest {

    @Test
    public void dataTabLoadsHotSalesThenHistoryWithTheToken() throws Exception {
        leadSignIn();
        ACT_Main main = Robolectric.buildActivity(ACT_Main.class).setup().get();
        idleFor(300);
        click(main, R.id.lnl_data);
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.lnl_data_body)).getChildAt(0);
        assertFalse(web.getSettings().getAllowFileAccess());
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        // %s takes the page name, hotsell or history, and the current token follows /token/.
        String url = ApiClient.BASE_URL + "sell/%s/token/" + prefs().getString("token");
        assertEquals(String.format(url, "hotsell"), shadowOf(web).getLastLoadedUrl());
        click(main, R.id.lnl_history);
        assertEquals(String.format(url, "history"), shadowOf(web).getLastLoadedUrl());
        // Going back to hot sales loads its URL again.
        click(main, R.id.lnl_hot);
        assertEquals(String.format(url, "hotsell"), shadowOf(web).getLastLoadedUrl());
    }
}
