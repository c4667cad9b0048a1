/*
 * Tests the help list and the help page. The list's rows come from the server's help entries, and
 * a clicked row opens the help page showing its link in a web view. An empty help array hides the
 * list and shows the empty view instead.
 */
package com.dorrorel.sc.module.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.my.view.ACT_Help;
import com.dorrorel.sc.module.my.view.ACT_HelpList;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ACT_HelpTest extends LeadTest {

    @Test
    public void rowOpensItsLinkInTheHelpPage() throws Exception {
        leadSignIn();
        ACT_HelpList list = Robolectric.buildActivity(ACT_HelpList.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rec_help);
        waitUntil(() -> rows.getChildCount() > 0);
        // The stub serves three entries, and row 1, the second one, opens page 2.
        assertEquals(3, rows.getChildCount());
        View row = rows.getChildAt(1);
        assertEquals("如何联系客户？", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        ACT_Help help = Robolectric.buildActivity(ACT_Help.class, next).setup().get();
        assertEquals("帮助详情", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.lnl_body)).getChildAt(0);
        assertEquals("http://dealer-api.example/app/help/2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noHelpShowsTheEmptyView() throws Exception {
        // The help array is replaced before signing in, so the first load already finds it empty.
        server.data().add("help", new JsonArray());
        leadSignIn();
        ACT_HelpList list = Robolectric.buildActivity(ACT_HelpList.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.lnl_help_empty).getVisibility() == View.VISIBLE);
        // The list itself is GONE, not just left with no rows.
        assertEquals(View.GONE, list.findViewById(R.id.rec_help).getVisibility());
    }
}
