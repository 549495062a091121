/*
 * Exercises MyselfActivity, the account page, against the account the test server seeds. myPage()
 * builds the page and waits until AccountCache holds a different Account object, which marks the
 * refresh as arrived. The tests read the page's TextViews, click its entries and use opened() to
 * see which activity a click started. They also check sign-in across two pages and the login
 * prompt shown when no one is logged in.
 */
package com.norvivik.doyao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.SeekHelpRecoderActivity;
import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.AlarmSettingActivity;
import com.norvivik.doyao.body.i.activities.BillInfoActivity;
import com.norvivik.doyao.body.i.activities.LoginActivity;
import com.norvivik.doyao.body.i.activities.MySecurityInfoActivity;
import com.norvivik.doyao.body.i.activities.MyselfActivity;
import com.norvivik.doyao.body.i.activities.PersonalInfoActivity;
import com.norvivik.doyao.body.i.activities.RechargeActivity;
import com.norvivik.doyao.body.i.activities.SettingActivity;
import com.norvivik.doyao.body.i.activities.WebViewActivity;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyselfTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String opened(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only what was started since the last call; null means nothing was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The My page once its refresh of the account has arrived. */
    private static MyselfActivity myPage() {
        Account cached = AccountCache.getInstance().getAccount();
        MyselfActivity page = Robolectric.buildActivity(MyselfActivity.class).setup().get();
        // The comparison is by reference: the wait ends only when the refresh puts a new Account
        // object in the cache.
        waitFor("account refresh", () -> AccountCache.getInstance().getAccount() != cached);
        return page;
    }

    @Test
    public void showsTheAccountAndSignsInOncePerDay() {
        loginAtStart();
        // Two pages are built, so the second sign-in comes from a page that has not shown the
        // first.
        MyselfActivity other = myPage();
        MyselfActivity page = myPage();
        assertEquals("小张", text(page, R.id.tv_user_name));
        assertEquals("积分 20", text(page, R.id.tv_integral));
        assertEquals("30 分钟", text(page, R.id.surplusTime));
        assertEquals("1", text(page, R.id.order_quantity));
        assertEquals("80 分", text(page, R.id.security_degree));
        // The membership ends 180 days from today, the seeded vipDays value.
        assertEquals("有效期：" + LocalDate.now().plusDays(180), text(page, R.id.tv_member_time));
        assertEquals("签到", text(page, R.id.tv_sign));

        click(page.findViewById(R.id.layout_sign));
        waitFor("sign-in", () -> "积分 +5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到", text(page, R.id.tv_sign));
        // The seeded 20 points plus 5 from signing in make 25.
        assertEquals("积分 25", text(page, R.id.tv_integral));

        // The other page still shows the sign label, yet the second attempt is refused by toast,
        // its label stays unchanged, and no dialog is left showing.
        click(other.findViewById(R.id.layout_sign));
        waitFor("second sign-in", () -> "一个自然日内只能签到一次".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("签到", text(other, R.id.tv_sign));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        loginAtStart();
        MyselfActivity page = myPage();
        // Each row is a view id, the activity its click must start, and the rechargeType the click
        // must leave; null means the value stays at -1.
        Object[][] entries = {
                {R.id.layout_user, PersonalInfoActivity.class, null},
                {R.id.btn_integral_link, WebViewActivity.class, null},
                {R.id.bill_layout, BillInfoActivity.class, null},
                {R.id.layout_my_security_degree, MySecurityInfoActivity.class, null},
                {R.id.layout_set, SettingActivity.class, null},
                {R.id.layout_alarmset, AlarmSettingActivity.class, null},
                {R.id.tv_member_recharge, RechargeActivity.class, 1},
                {R.id.tv_shake_recharge, RechargeActivity.class, 0},
                {R.id.get_member, RechargeActivity.class, 1},
                {R.id.recharge, RechargeActivity.class, null},
                {R.id.seek_record_layout, SeekHelpRecoderActivity.class, null},
        };
        for (Object[] e : entries) {
            // Reset before every click, so a value set by an earlier row cannot pass the check for
            // a later one.
            RechargeActivity.rechargeType = -1;
            click(page.findViewById((Integer) e[0]));
            // The failure message is the view's resource entry name, which tells which entry
            // opened the wrong screen.
            assertEquals(page.getResources().getResourceEntryName((Integer) e[0]), ((Class<?>) e[1]).getName(), opened(page));
            assertEquals(e[2] == null ? -1 : e[2], RechargeActivity.rechargeType);
        }
        // The ad entry becomes visible only after a wait, while the other ad view stays gone.
        waitFor("ad entry", () -> page.findViewById(R.id.tv_get_free_shake_time).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.tv_open_ad).getVisibility());
        click(page.findViewById(R.id.tv_get_free_shake_time));
        waitFor("ad popup", () -> shadowOf(page.getApplication()).getLatestPopupWindow() != null);
    }

    @Test
    public void loggedOutEntriesAskForALogin() {
        // Clears the first-run flag without logging anyone in, so the page is built logged out.
        AppPrefs.getInstance().setAppFirstRun(false);
        MyselfActivity page = Robolectric.buildActivity(MyselfActivity.class).setup().get();
        settle(300);
        assertEquals("未登录", text(page, R.id.tv_user_name));
        assertEquals("", text(page, R.id.surplusTime));
        int[] guarded = {R.id.layout_sign, R.id.layout_user, R.id.recharge, R.id.bill_layout,
                R.id.layout_my_security_degree, R.id.get_member, R.id.tv_shake_recharge, R.id.seek_record_layout};
        // The dialog record is reset before each click, so lastDialogText reads only this click's
        // prompt; opened() returning null shows the click started nothing.
        for (int id : guarded) {
            ShadowDialog.reset();
            click(page.findViewById(id));
            assertTrue(lastDialogText().contains("您现在尚未登录，马上登录？"));
            assertNull(opened(page));
        }
        // The last prompt's positive button leads to LoginActivity, while the settings entry opens
        // without a login.
        click(ShadowDialog.getLatestDialog().findViewById(com.norvivik.doyao.body.app.R.id.dialog_positive));
        assertEquals(LoginActivity.class.getName(), opened(page));
        click(page.findViewById(R.id.layout_set));
        assertEquals(SettingActivity.class.getName(), opened(page));
    }
}
