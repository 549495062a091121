/*
 * Runs a recharge end to end against a graph whose Alipay facade reports success at once. It then
 * checks the effects: the success toast, the cleared no-time notice, the bill marked paid on the
 * server, the account's minutes and the bill list. The test sits in the facade's package because
 * providesAliPayFacade is package-private, and only a subclass in that package can override it.
 */
package com.norvivik.doyao.ext.alipay;

import android.widget.EditText;
import android.widget.TextView;

import com.norvivik.doyao.AppTestCase;
import com.norvivik.doyao.TestApp;
import com.norvivik.doyao.body.app.AppComponent;
import com.norvivik.doyao.body.app.DaggerAppComponent;
import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.BillInfoActivity;
import com.norvivik.doyao.body.i.activities.MyselfActivity;
import com.norvivik.doyao.body.i.activities.PaySelectActivity;
import com.norvivik.doyao.body.i.activities.RechargeActivity;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.pay.PayFacade;
import com.norvivik.doyao.skeleton.pay.PayLog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid Alipay answer, which only this test's own app graph gives. */
@Config(application = PaidAlipayTest.PaidApp.class)
public class PaidAlipayTest extends AppTestCase {

    /** The real app whose Alipay answers paid. */
    public static class PaidApp extends TestApp {
        /**
         * This keeps the real Skeleton module and replaces only the pay module, so every other
         * binding is the app's own.
         */
        @Override
        protected AppComponent createComponent() {
            return DaggerAppComponent.builder().module(new Skeleton.Module(this)).payModule(new PayModule() {
                @Override
                PayFacade providesAliPayFacade() {
                    // The facade calls onSuccess synchronously on the caller's thread, with a
                    // PayLog built from the order's trade number, fee and subject. Map.of rejects
                    // nulls, so a null value among these would throw instead of paying.
                    return (activity, subject, body, fee, tradeNo, appenv, notifyUrl, callBack) -> callBack.onSuccess(
                            new PayLog(Map.of("out_trade_no", tradeNo, "total_fee", fee, "subject", subject)));
                }
            }).build();
        }
    }

    /**
     * The first entry of the server's "data" array is taken as the newest bill. An empty array
     * throws a JSONException.
     */
    private static JSONObject lastBill() throws Exception {
        try (InputStream in = new URL("http://api.guard.example:4405/bodyguardWs/order/list?dyId=" + DY_ID).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data").getJSONObject(0);
        }
    }

    @Test
    public void aPaidRechargeAddsTheMinutesAndMarksTheBillPaid() throws Exception {
        loginAtStart();
        AppPrefs.getInstance().setShowNoSurplusTimeNotice(true);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                RechargeActivity.actionViewType(RuntimeEnvironment.getApplication(), 0)).setup().get();
        // The total cost is filled only once the payment config has loaded, so the person count is
        // entered after that.
        waitFor("payment config", () -> ((TextView) recharge.findViewById(R.id.tv_bodyguard_totalcost)).length() > 0);
        ((EditText) recharge.findViewById(R.id.et_recharge_person)).setText("2");
        click(recharge.findViewById(R.id.bodyguard_btn_submit_order));
        // The order is created asynchronously. The test peeks without consuming the intent, then
        // takes it to build PaySelectActivity.
        waitFor("order", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class,
                shadowOf(recharge).getNextStartedActivity()).setup().get();

        click(pay.findViewById(R.id.bodyguard_btn_enter_pay));
        waitFor("payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
        // A successful payment clears the notice flag that was set to true before the recharge.
        assertFalse(AppPrefs.getInstance().isShowNoSurplusTimeNotice());
        // Any read or parse error becomes an AssertionError, not a false poll result.
        waitFor("pay log", () -> {
            try {
                return lastBill().getInt("payStateOrder") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        MyselfActivity my = Robolectric.buildActivity(MyselfActivity.class).setup().get();
        waitFor("account refresh", () -> "38 分钟".equals(((TextView) my.findViewById(R.id.surplusTime)).getText().toString()));
        BillInfoActivity bills = Robolectric.buildActivity(BillInfoActivity.class).setup().get();
        // For two persons the bill reads 8 minutes of service for 4.0 yuan, and its status reads
        // 已付款.
        waitFor("bills", () -> texts(bills).contains("摇一摇服务时长8分钟\n4.0元"));
        assertTrue(texts(bills).contains("已付款"));
    }
}
