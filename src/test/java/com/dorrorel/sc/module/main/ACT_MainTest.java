/*
 * Tests the main screen's shell: the three bottom tabs with their bodies and icons, the info
 * button, the right-hand filter drawer with its tag and status lists, and the double back press
 * that exits. The filter test reads lead ids from the list and compares them as sorted sets with
 * ids computed from the stub server's data, so row order does not matter.
 */
package com.dorrorel.sc.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Club;
import com.dorrorel.sc.module.LeadTest;
import com.dorrorel.sc.module.main.view.ACT_Main;
import com.dorrorel.sc.module.my.view.ACT_SystemInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ACT_MainTest extends LeadTest {

    @Test
    public void tabsSwitchFragmentsAndIconsAndInfoOpensNotices() throws Exception {
        leadSignIn();
        ACT_Main main = startMain();
        int[] bodies = {R.id.list_my_club, R.id.lnl_data_body, R.id.tv_my_mname};
        int[] icons = {R.id.imv_club, R.id.imv_data, R.id.imv_my};
        int[][] drawables = {{R.drawable.ic_main_club_nor, R.drawable.ic_main_club_act},
                {R.drawable.ic_main_data_nor, R.drawable.ic_main_data_act}, {R.drawable.ic_main_my_nor, R.drawable.ic_main_my_act}};
        // The club tab is visited again at the end; t % 3 maps that fourth step back to index 0,
        // so returning to it must restore the first body and icon.
        int[] tabs = {R.id.lnl_club, R.id.lnl_data, R.id.lnl_my, R.id.lnl_club};
        for (int t = 0; t < tabs.length; t++) {
            // The first step clicks nothing, so it checks the state right after start.
            if (t > 0) click(main, tabs[t]);
            idleFor(10);
            for (int i = 0; i < 3; i++) {
                boolean on = i == t % 3;
                assertEquals(on, main.findViewById(bodies[i]).isShown());
                ImageView icon = main.findViewById(icons[i]);
                // Each icon must come from its active drawable when its tab is on and from its
                // normal one otherwise; at t = 1, for example, only the data icon uses
                // ic_main_data_act.
                assertEquals(drawables[i][on ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        click(main, R.id.btn_right);
        assertEquals(ACT_SystemInfo.class.getName(), nextStarted(main));
    }

    /**
     * Collects the tv_tag text of each row of a list container in order; used for both the label
     * list and the status list.
     */
    private static List<String> names(ACT_Main main, int id) {
        ViewGroup rows = main.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString());
        }
        return out;
    }

    /**
     * A TreeSet makes two lead lists compare equal whatever their order, and repeated ids count
     * once.
     */
    private static Set<String> ids(List<Club> leads) {
        Set<String> out = new TreeSet<>();
        for (Club c : leads) out.add(c.getId());
        return out;
    }

    @Test
    public void filterDrawerAppliesTheChosenTagAndStatusAndResetGoesBack() throws Exception {
        leadSignIn();
        ACT_Main main = startMain();
        // Ten leads is the first page, and its ids are the unfiltered baseline.
        waitUntil(() -> leads(main).size() == 10);
        Set<String> all = ids(leads(main));
        // swiped open before the menu button has filled it, the drawer's buttons only close it
        ((DrawerLayout) main.findViewById(R.id.id_drawerlayout)).openDrawer(Gravity.RIGHT);
        click(main, R.id.tv_reset);
        click(main, R.id.tv_check);
        // Reset and check have only closed the drawer here; the list still holds the baseline ids.
        assertFalse(main.findViewById(R.id.id_drawer).isShown());
        assertEquals(all, ids(leads(main)));
        idleFor(600);
        click(main, R.id.btn_left_main);
        assertTrue(main.findViewById(R.id.id_drawer).isShown());
        // Each list begins with an all entry, so child 1 is the first real choice: the H level
        // (within 7 days) and uncontacted.
        assertEquals(Arrays.asList("全部", "H级(7天内)", "A级(15天内)", "B级(30天内)", "C级(其他)"), names(main, R.id.rec_label));
        assertEquals(Arrays.asList("全部", "未联系", "已联系"), names(main, R.id.rec_status));
        ((ViewGroup) main.findViewById(R.id.rec_label)).getChildAt(1).performClick();
        ((ViewGroup) main.findViewById(R.id.rec_status)).getChildAt(1).performClick();
        idleFor(600);
        click(main, R.id.tv_check);
        // The expected set is built from the server data as the seller's leads with tag 1 and
        // iscontact 0, which ties the H level to tag 1 and uncontacted to 0.
        Set<String> chosen = new TreeSet<>();
        for (JsonElement e : server.data().getAsJsonArray("leads")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("phone").getAsString().equals(PHONE) && l.get("tag").getAsString().equals("1") && l.get("iscontact").getAsString().equals("0")) {
                chosen.add(l.get("id").getAsString());
            }
        }
        waitUntil(() -> ids(leads(main)).equals(chosen));
        assertFalse(main.findViewById(R.id.id_drawer).isShown());

        idleFor(600);
        click(main, R.id.btn_left_main);
        // Reset followed by check must bring back the full baseline set.
        click(main, R.id.tv_reset);
        idleFor(600);
        click(main, R.id.tv_check);
        waitUntil(() -> ids(leads(main)).equals(all));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        leadSignIn();
        ACT_Main main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.out_warn), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3200);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
