/*
 * Opens the set-password screen with the extras the phone-code screen hands over, with the current
 * password passed as the code. Matching passwords must be saved in the session along with the uid
 * and must open MainActivity. A mismatch shows a hint, and an unfit password recolours the rule
 * text with color_FF0033.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrorel.sc.AppTest;
import com.dorrorel.sc.R;
import com.dorrorel.sc.utils.SessionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ResetActivityTest extends AppTest {

    /**
     * old is sent as the code extra, and both tests pass the stored password.
     */
    private ResetActivity start(String old) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetActivity.class)
                .putExtra("isFirst", true).putExtra("uid", UID).putExtra("phone", PHONE)
                .putExtra("code", old).putExtra("name", "张伟").putExtra("address", "北京朝阳汽车4S店");
        return Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
    }

    /**
     * Types both fields and submits; a second call in the same test reuses the same activity with
     * both fields retyped.
     */
    private void enter(ResetActivity activity, String first, String second) {
        type(activity, R.id.et_set_pwd_name, first);
        type(activity, R.id.et_set_pwd_password, second);
        click(activity, R.id.tv_set_pwd_submit);
    }

    @Test
    public void newPasswordIsStoredAndMainOpens() {
        ResetActivity activity = start(PASSWORD);
        enter(activity, "newpw123", "newpw123");
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertEquals("newpw123", SessionUtil.getInstance().getPassword());
        assertEquals(UID, SessionUtil.getInstance().getUid());
    }

    @Test
    public void mismatchAndUnfitPasswordsShowTheirHints() {
        ResetActivity activity = start(PASSWORD);
        enter(activity, "newpw123", "newpw124");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_compile_pwd).getVisibility());
        // a1 matches itself, so only the password rule can reject it, which shows as the check
        // text's colour.
        enter(activity, "a1", "a1");
        assertEquals(activity.getResources().getColor(R.color.color_FF0033),
                ((TextView) activity.findViewById(R.id.text_check_pwd)).getCurrentTextColor());
    }
}
