package com.norvivik.doyao;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.util.AccountCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.GuardServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the real app (TestApp runs AppMain) talking over the hosts setting to
 * a fresh backend stand-in on 4405 for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestCase {
    protected static final String ACCOUNT = "13800000000";
    protected static final String PASSWORD = "123456";
    protected static final String DY_ID = "10001";

    protected GuardServer server;

    @Before
    public void startServer() throws Exception {
        server = GuardServer.start(4405);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails. */
    protected static void waitFor(String what, BooleanSupplier done) {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets answers in flight arrive for a while, for checks that something did not happen. */
    protected static void settle(long millis) {
        for (long end = System.nanoTime() + millis * 1_000_000L; System.nanoTime() < end; sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded account in the way the app does at its start: the saved login. */
    protected static ActivityController<MainActivity> loginAtStart() {
        AppPrefs.getInstance().setAppFirstRun(false);
        LoginPrefs.getInstance().setUserName(ACCOUNT);
        LoginPrefs.getInstance().setUserPassword(PASSWORD);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("login", () -> AccountCache.getInstance().isAccountLogin());
        return main;
    }

    /** A user's tap: the app drops taps within 500 ms of the last one, so the clock is moved on. */
    protected static void click(View view) {
        try {
            Field last = Class.forName("com.norvivik.doyao.body.i.util.ItemClickUtils")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views under the root, one per line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
