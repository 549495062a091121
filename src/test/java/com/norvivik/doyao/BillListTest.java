/*
 * Drives the bill list page against the local server. Orders are created by direct POSTs, the page
 * is opened on a logged-in account, and scrolling to the last row or dragging the list down
 * triggers loads whose row counts are checked. The tests cover paging in tens, stopping after a
 * short page, refreshing back to page one, recovery after a failed load or a refused refresh, row
 * texts and colours per bill state, the pay button's check and the retry dialog.
 */
package com.norvivik.doyao;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.BillInfoActivity;
import com.norvivik.doyao.body.i.activities.PaySelectActivity;
import com.norvivik.doyao.body.i.activities.adapter.BillInfoAdapter;
import com.norvivik.doyao.body.i.activities.customview.pullreflash.PullToRefreshListView;
import com.norvivik.doyao.body.i.model.BillInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import server.GuardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillListTest extends AppTestCase {

    /**
     * Each round creates one order for the seeded dyId without going through the app, and fails
     * the test unless the server answers 200.
     */
    private static void submitOrders(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.guard.example:4405/bodyguardWs/order/" + DY_ID
                    + "/submitOrder").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("type=0&times=1".getBytes());
            assertEquals(200, c.getResponseCode());
        }
    }

    private static ListView list(BillInfoActivity page) {
        return ((PullToRefreshListView) page.findViewById(R.id.my_order_list_view)).getRefreshableView();
    }

    /**
     * Waits for exactly rows rows, so a page showing more or fewer ends in the ten-second timeout.
     */
    private static BillInfoActivity billsShowing(int rows) {
        BillInfoActivity page = Robolectric.buildActivity(BillInfoActivity.class).setup().get();
        waitFor(rows + " bills", () -> list(page).getCount() == rows);
        return page;
    }

    /**
     * Selecting the last row is what makes the list ask for the next page; the looper clock moves
     * 100 ms, then real time is given for the answer.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle(300);
    }

    private static void pullDown(View view) {
        // At x 100, a press at y 20 is dragged 180 pixels down to y 200 and released there, which
        // the list treats as a pull to refresh.
        float[] ys = {20, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void pagesOfTenLoadOnScrollUntilTheEndAndRefreshStartsAgain() throws Exception {
        loginAtStart();
        // With the one seeded bill this makes 25, so pages arrive as 10, 10 and 5.
        submitOrders(24);
        BillInfoActivity page = billsShowing(10);
        ListView list = list(page);
        scrollToEnd(list);
        assertEquals(20, list.getCount());
        scrollToEnd(list);
        assertEquals(25, list.getCount());
        // The five-row page was short, so the list stops asking, and these ten new orders must not
        // appear by scrolling.
        submitOrders(10);
        scrollToEnd(list);
        assertEquals(25, list.getCount());

        list.setSelection(0);
        settle(100);
        // The refresh starts again from the first page, after which scrolling loads the second
        // page again.
        pullDown(page.findViewById(R.id.my_order_list_view));
        waitFor("refresh", () -> list.getCount() == 10);
        scrollToEnd(list);
        assertEquals(20, list.getCount());
    }

    @Test
    public void aFailedScrollLoadAsksForTheSamePageOnTheNextScroll() throws Exception {
        loginAtStart();
        submitOrders(24);
        BillInfoActivity page = billsShowing(10);
        ListView list = list(page);
        // With the server down the scroll load fails and shows a toast; the restarted server is
        // then given 24 orders again.
        server.stop();
        ShadowToast.reset();
        list.setSelection(list.getCount() - 1);
        waitFor("the failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        server = GuardServer.start(4405);
        submitOrders(24);
        scrollToEnd(list);
        assertEquals(20, list.getCount());
        // Row 10 is the first row of the page loaded after the failure; order 15 there shows the
        // failed try did not move the page on.
        assertEquals(Integer.valueOf(15), ((BillInfo) list.getItemAtPosition(10)).getGuardOrderId());
    }

    @Test
    public void aRefreshTheServerRefusesCanBePulledAgain() throws Exception {
        loginAtStart();
        BillInfoActivity page = billsShowing(1);
        // The account's dyId is swapped in a reseeded copy, so the server refuses the pull with a
        // toast; reseed() with no pairs restarts on the unchanged seed.
        reseed("\"dyId\": \"10001\", \"phone\"", "\"dyId\": \"10002\", \"phone\"");
        settle(100);
        pullDown(page.findViewById(R.id.my_order_list_view));
        waitFor("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        reseed();
        submitOrders(1);
        pullDown(page.findViewById(R.id.my_order_list_view));
        waitFor("the second pull", () -> list(page).getCount() == 2);
    }

    @Test
    public void statusesShowTheirTextsAndColours() {
        loginAtStart();
        BillInfoActivity page = billsShowing(1);
        // Gson accepts these unquoted keys; only the first bill has an order time, so the others
        // show the time label alone.
        List<BillInfo> bills = new Gson().fromJson("[{payOrderType:0,payStateOrder:0,timeLength:4,totalAmount:2.0,orderDateString:'2026-01-02 03:04:05'},"
                + "{payOrderType:1,payStateOrder:1,timeLength:0,totalAmount:99.0},{payOrderType:2,payStateOrder:3,timeLength:8},"
                + "{payOrderType:2,payStateOrder:-11,timeLength:4},{payOrderType:2,payStateOrder:-12,timeLength:4}]",
                new TypeToken<List<BillInfo>>() { }.getType());
        BillInfoAdapter adapter = new BillInfoAdapter(page, bills, () -> { });
        View row = null;
        String[][] expected = {
                {"摇一摇服务时长4分钟", "未付款", "FA7882", "去付款"},
                {"1年会员", "已付款", "999999", null},
                {"兑换时长:  8分钟", "已使用优惠券", "999999", "优惠券兑换"},
                {"充值时长:  4分钟", "已取消", "50B1FF", "去付款"},
                {"充值时长:  4分钟", "已退款", "999999", null},
        };
        for (int i = 0; i < expected.length; i++) {
            // Each row is bound on the view of the one before, as the list recycles them.
            row = adapter.getView(i, row, list(page));
            TextView status = row.findViewById(R.id.btn_bill_info_status);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tv_bill_info_total_time)).getText().toString());
            assertEquals(expected[i][1], status.getText().toString());
            assertEquals(i == 0 ? "下单时间：2026-01-02 03:04" : "下单时间：", ((TextView) row.findViewById(R.id.tv_bill_info_time)).getText().toString());
            // Colours are given as six hex digits; ORing in 0xFF000000 makes them opaque, so
            // FA7882 becomes 0xFFFA7882, the form getCurrentTextColor returns.
            assertEquals(Integer.parseInt(expected[i][2], 16) | 0xFF000000, status.getCurrentTextColor());
            // Everything up to and including the status line is cut off, leaving the visible
            // action texts; since rows are reused, an empty remainder proves an earlier row's
            // button was hidden.
            String actions = texts(row).replaceFirst("(?s).*" + expected[i][1] + "\n", "");
            assertEquals(expected[i][3] == null ? "" : expected[i][3] + "\n", actions);
        }
    }

    @Test
    public void onlyBillsWithin48HoursCanBePaid() throws Exception {
        loginAtStart();
        submitOrders(1);
        BillInfoActivity page = billsShowing(2);
        BillInfoAdapter adapter = (BillInfoAdapter) list(page).getAdapter();
        // Row 1 is the seeded bill and row 0 the order just submitted; the seeded one gets the
        // expired dialog and starts nothing.
        click(adapter.getView(1, null, list(page)).findViewById(R.id.btn_bill_info_goto_pay));
        assertTrue(lastDialogText().contains("订单已失效，\n请重新下单。"));
        assertNull(shadowOf(page).getNextStartedActivity());

        click(adapter.getView(0, null, list(page)).findViewById(R.id.btn_bill_info_goto_pay));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(2), ((BillInfo) next.getSerializableExtra("orderInfo")).getGuardOrderId());
    }

    @Test
    public void aFailedFirstPageOffersARetry() {
        loginAtStart();
        server.stop();
        BillInfoActivity page = Robolectric.buildActivity(BillInfoActivity.class).setup().get();
        waitFor("retry dialog", () -> lastDialogText().contains("网络异常,是否重新获取?"));
        server = GuardServer.start(4405);
        // The positive button id comes from the app module's R, not the R used for the list views.
        click(ShadowDialog.getLatestDialog().findViewById(com.norvivik.doyao.body.app.R.id.dialog_positive));
        waitFor("bills", () -> list(page).getCount() == 1);
    }
}
