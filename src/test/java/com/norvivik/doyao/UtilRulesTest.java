/*
 * Pins small rules of the utility classes: the MD5 hex of a password, parsing and formatting of
 * the API's date strings, the connection type read from ConnectivityManager, and the time window
 * of the fast double-click guard.
 */
package com.norvivik.doyao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvivik.doyao.body.i.util.DateFormats;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.MD5Util;
import com.norvivik.doyao.body.i.util.NetStateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilRulesTest extends AppTestCase {

    @Test
    public void md5AndDateRules() {
        // The digest comes back as 32 lowercase hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.string2MD5("123456"));

        Date fallback = new Date(0);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so March reads as 2. The other fields read as written.
        c.setTime(DateFormats.api().fromDatetime("2024-03-05 08:09:10", fallback));
        assertEquals("2024 2 5 8 9 10", c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " "
                + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + " "
                + c.get(Calendar.MINUTE) + " " + c.get(Calendar.SECOND));
        // Text in another format, or null, gives back the very fallback object, as assertSame
        // checks, rather than a copy.
        assertSame(fallback, DateFormats.api().fromDatetime("05/03/2024", fallback));
        assertSame(fallback, DateFormats.api().fromDatetime(null, fallback));
        // The UI form drops the seconds, and empty input gives the placeholder that was passed in.
        assertEquals("2024-03-05 08:09", DateFormats.api().toUiDateTime("2024-03-05 08:09:10", "-"));
        assertEquals("-", DateFormats.api().toUiDateTime("", "-"));
    }

    @Test
    public void netTypeAndFastDoubleClick() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getConnType maps a connected Wi-Fi network to 1 and a connected mobile one to 2. A
        // network that is not connected gives 0, and so does no network at all.
        shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED));
        assertEquals(1, NetStateUtil.getNetType(app).getConnType());
        shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED));
        assertEquals(2, NetStateUtil.getNetType(app).getConnType());
        shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED));
        assertEquals(0, NetStateUtil.getNetType(app).getConnType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetStateUtil.getNetType(app).getConnType());

        // The calls run on the real clock. A repeat 100 ms later counts as a double click, but one
        // 450 ms after that does not, so the window is over 100 ms and at most about 450 ms.
        assertFalse(ItemClickUtils.isFastDoubleClick());
        Thread.sleep(100);
        assertTrue(ItemClickUtils.isFastDoubleClick());
        Thread.sleep(450);
        assertFalse(ItemClickUtils.isFastDoubleClick());
    }

    /**
     * Both the available and the connected flags follow the state, so a DISCONNECTED network is
     * neither.
     */
    private static NetworkInfo net(int type, NetworkInfo.DetailedState state) {
        boolean up = state == NetworkInfo.DetailedState.CONNECTED;
        return ShadowNetworkInfo.newInstance(state, type, 0, up, up);
    }
}
