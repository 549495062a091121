/*
 * Drives the recharge and pay-select screens against the test server. recharge(type) opens
 * RechargeActivity for a product type and waits until its total is filled in. Type 0 is the
 * minutes pack and type 1 is membership, as the titles show. submit() places the order, checks
 * that the recharge screen finishes, and builds PaySelectActivity from the intent it started. The
 * tests cover the count's range and price, unpaid and unavailable payments, pay screens rebuilt
 * after their static fields are reset, and refused expired orders.
 */
package com.norvivik.doyao;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.PaySelectActivity;
import com.norvivik.doyao.body.i.activities.RechargeActivity;
import com.norvivik.doyao.body.i.model.BillInfo;
import com.norvivik.doyao.body.i.model.SubmitOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargePayTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RechargeActivity recharge(int type) {
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class,
                RechargeActivity.actionViewType(RuntimeEnvironment.getApplication(), type)).setup().get();
        // The total is empty until the payment config arrives, so a non-empty total marks it
        // loaded.
        waitFor("payment config", () -> !text(page, R.id.tv_bodyguard_totalcost).isEmpty());
        return page;
    }

    /** Submits the order and opens the pay screen with the intent the recharge screen started. */
    private static PaySelectActivity submit(RechargeActivity page) {
        click(page.findViewById(R.id.bodyguard_btn_submit_order));
        // peek leaves the intent queued for the getNextStartedActivity that builds the pay screen.
        waitFor("order", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertTrue(page.isFinishing());
        return Robolectric.buildActivity(PaySelectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    private static void assertToast(String expected, Runnable action) {
        // Reset first, so an older toast cannot satisfy the check; if the action shows no toast,
        // the latest text is null and the check fails.
        ShadowToast.reset();
        action.run();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeRechargeKeepsTheCountWithinRangeAndSubmits() {
        loginAtStart();
        RechargeActivity page = recharge(0);
        EditText count = page.findViewById(R.id.et_recharge_person);
        View add = page.findViewById(R.id.btn_recharge_person_add), minus = page.findViewById(R.id.btn_recharge_person_minus);
        View submit = page.findViewById(R.id.bodyguard_btn_submit_order);
        assertEquals("摇一摇充值", text(page, R.id.topbar_title));
        assertEquals("4分钟礼包", text(page, R.id.tv_recharge_name));
        // One 4-minute pack costs 2.00.
        assertEquals("2.00元", text(page, R.id.tv_bodyguard_totalcost));
        assertEquals("一键求助时长礼包，每份4分钟", text(page, R.id.tv_protect_product_des));

        // The count starts at 1; minus at that bound only shows the range toast.
        assertToast("输入的数量为1～99999之间", () -> click(minus));
        assertEquals("1", count.getText().toString());
        click(add);
        assertEquals("2", count.getText().toString());
        // 2 × 2.00 = 4.00.
        assertEquals("4.00元", text(page, R.id.tv_bodyguard_totalcost));
        count.setText("99999");
        // Typed text updates the total too: 99999 × 2.00 = 199998.00; add at the upper bound only
        // toasts.
        assertEquals("199998.00元", text(page, R.id.tv_bodyguard_totalcost));
        assertToast("输入的数量为1～99999之间", () -> click(add));
        assertEquals("99999", count.getText().toString());
        count.setText("12345678901");
        // An 11-digit entry is cut to its first five digits, so the field never holds more than
        // 99999.
        assertEquals("12345", count.getText().toString());

        count.setText("");
        // With an empty field, add shows the range toast, while submit, like a count of 0, shows
        // the minimum toast and starts nothing.
        assertToast("输入的数量为1～99999之间", () -> click(add));
        assertToast("请输入1以上的数量", () -> click(submit));
        count.setText("0");
        assertToast("请输入1以上的数量", () -> click(submit));
        assertNull(shadowOf(page).getNextStartedActivity());

        count.setText("3");
        ConnectivityManager net = page.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network, submit toasts instead of ordering; the saved network info is put
        // back before the real submit.
        shadowOf(net).setActiveNetworkInfo(null);
        assertToast("请先开启网络!", () -> click(submit));
        shadowOf(net).setActiveNetworkInfo(online);
        PaySelectActivity pay = submit(page);
        SubmitOrder order = (SubmitOrder) pay.getIntent().getSerializableExtra("order");
        // 3 packs × 4 minutes = 12 minutes, and 3 × 2.00 shows as 6.0 on the pay screen, which
        // prints one decimal.
        assertEquals(12, order.getTimeLength());
        assertTrue(order.getGuardOrderId() > 1);
        assertEquals("12分钟", text(pay, R.id.bodyguard_time_length));
        assertEquals("6.0元", text(pay, R.id.bodyguard_pay_price));
    }

    @Test
    public void alipayAnswersUnpaidAndWechatIsNotInstalled() throws Exception {
        loginAtStart();
        RechargeActivity page = recharge(1);
        assertEquals("开通会员", text(page, R.id.topbar_title));
        assertEquals("99.00元", text(page, R.id.tv_bodyguard_totalcost));
        // Membership has no count controls.
        assertEquals(View.GONE, page.findViewById(R.id.layout_modify_recharge_times).getVisibility());
        PaySelectActivity pay = submit(page);
        assertEquals("成为随身保镖会员", text(pay, R.id.bodyguard_recharge_desc));
        assertEquals("99.0元", text(pay, R.id.bodyguard_pay_price));

        click(pay.findViewById(R.id.bodyguard_btn_enter_pay));
        // The default payment answers unpaid; after settling, the pay screen is still open.
        waitFor("Alipay's answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        settle(300);
        assertFalse(pay.isFinishing());
        JSONObject bill;
        // The first order on the server's list is read directly, to check how the unpaid attempt
        // was stored.
        try (InputStream in = new URL("http://api.guard.example:4405/bodyguardWs/order/list?dyId=" + DY_ID).openStream()) {
            bill = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data").getJSONObject(0);
        }
        assertEquals(1, bill.getInt("payType"));
        assertEquals(0, bill.getInt("payStateOrder"));

        // Tapping the other option's layout checks its radio button and unchecks the default one.
        click(pay.findViewById(R.id.bodyguard_weixin_layout));
        assertTrue(((RadioButton) pay.findViewById(R.id.bodyguard_pay_select_weixin)).isChecked());
        assertFalse(((RadioButton) pay.findViewById(R.id.bodyguard_pay_select_zhifubao)).isChecked());
        click(pay.findViewById(R.id.bodyguard_btn_enter_pay));
        // That client is not installed, so paying only toasts and the screen stays open.
        waitFor("WeChat's answer", () -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payScreensRecreatedInANewProcessKeepTheirBillAndType() {
        loginAtStart();
        Gson gson = new Gson();
        BillInfo bill = gson.fromJson("{\"guardOrderId\":1,\"payOrderType\":0,\"timeLength\":4,\"totalAmount\":2.0}", BillInfo.class);
        SubmitOrder vip = gson.fromJson("{\"guardOrderId\":2,\"timeLength\":0,\"totalPayPrice\":99.0}", SubmitOrder.class);
        // Both intents are built while the static fields hold these orders; the callback does
        // nothing here.
        Intent topUp = PaySelectActivity.actionViewOrderList(RuntimeEnvironment.getApplication(), bill, () -> { });
        Intent recharge = PaySelectActivity.actionViewType(RuntimeEnvironment.getApplication(), vip, 1);
        // A new process: the screen's static fields are back at their defaults.
        PaySelectActivity.actionViewType(RuntimeEnvironment.getApplication(), null, 0);
        // After the reset, the bill's 4 minutes and 2.0 can only come from the intent.
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, topUp).setup().get();
        assertEquals("4分钟", text(pay, R.id.bodyguard_time_length));
        assertEquals("2.0元", text(pay, R.id.bodyguard_pay_price));
        // Reset again, so the second screen cannot reuse what the first one set.
        PaySelectActivity.actionViewType(RuntimeEnvironment.getApplication(), null, 0);
        pay = Robolectric.buildActivity(PaySelectActivity.class, recharge).setup().get();
        assertEquals("开通会员", text(pay, R.id.topbar_title));
        assertEquals("成为随身保镖会员", text(pay, R.id.bodyguard_recharge_desc));
    }

    @Test
    public void expiredOrdersAreRefused() {
        loginAtStart();
        Gson gson = new Gson();
        SubmitOrder seeded = gson.fromJson("{\"guardOrderId\":1,\"timeLength\":4,\"totalPayPrice\":2.0}", SubmitOrder.class);
        Intent intent = PaySelectActivity.actionViewType(RuntimeEnvironment.getApplication(), seeded, 0);
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
        click(pay.findViewById(R.id.bodyguard_btn_enter_pay));
        // The seeded order is refused by the server, and the pay screen shows the expired-order
        // dialog.
        waitFor("the server's 1611", () -> lastDialogText().contains("订单已失效，\n请重新下单。"));

        ShadowDialog.reset();
        // This bill's order date is far in the past, and the dialog is checked at once after the
        // click, with no wait.
        BillInfo old = gson.fromJson("{\"guardOrderId\":1,\"payOrderType\":0,\"timeLength\":4,\"totalAmount\":2.0,"
                + "\"orderDateString\":\"2000-01-01 00:00:00\"}", BillInfo.class);
        intent = PaySelectActivity.actionViewOrderList(RuntimeEnvironment.getApplication(), old, () -> { });
        pay = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
        click(pay.findViewById(R.id.bodyguard_btn_enter_pay));
        assertTrue(lastDialogText().contains("订单已失效，\n请重新下单。"));
    }
}
