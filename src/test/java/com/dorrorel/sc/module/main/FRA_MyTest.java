/*
 * Checks that the my tab shows the seller's stored name, company and phone. Clicking the tab again
 * must reread the stored name, so a changed value appears without restarting the screen.
 */
package com.dorrorel.sc.module.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.main.view.ACT_Main;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FRA_MyTest extends LeadTest {

    @Test
    public void myTabShowsTheSellerAndRefreshesAfterAChange() throws Exception {
        leadSignIn();
        ACT_Main main = Robolectric.buildActivity(ACT_Main.class).setup().get();
        idleFor(300);
        click(main, R.id.lnl_my);
        assertEquals("张伟", text(main, R.id.tv_my_mname));
        assertEquals("北京朝阳汽车销售服务有限公司", text(main, R.id.tv_my_coname));
        assertEquals(PHONE, text(main, R.id.tv_my_mobile));
        // Only the stored value changes here; nothing is sent to the server.
        prefs().putString("mname", "李娜");
        click(main, R.id.lnl_my);
        assertEquals("李娜", text(main, R.id.tv_my_mname));
    }

    private static String text(ACT_Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
