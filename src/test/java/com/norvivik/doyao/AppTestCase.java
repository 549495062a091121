package com.norvivik.doyao;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.util.AccountCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.GuardServer;

import static org.junit.Assert.assertTrue;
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

    /** Restarts the stand-in on a copy of its seed (the -Dguard.seed setting) with texts replaced: from, to, ... */
    protected void reseed(String... fromTo) throws IOException {
        String seed = Files.readString(Paths.get("stubs/server/seed.json"));
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(fromTo[i], seed.contains(fromTo[i]));
            seed = seed.replace(fromTo[i], fromTo[i + 1]);
        }
        Path copy = Files.createTempFile("seed", ".json");
        Files.writeString(copy, seed);
        server.stop();
        System.setProperty("guard.seed", copy.toString());
        try {
            server = GuardServer.start(4405);
        } finally {
            System.clearProperty("guard.seed");
            Files.delete(copy);
        }
    }

    /** Spends minutes of the seeded account by a guard session through the stand-in's own requests. */
    protected static void useMinutes(int minutes) throws Exception {
        String id = new JSONObject(post("/guard_ws/session/" + DY_ID + "/start", ""))
                .getJSONObject("data").getString("sessionId");
        post("/guard_ws/session/" + id + "/end/0", "serviceSeconds=" + minutes * 60);
    }

    private static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://guard.example:4405" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
        forgetLastTap();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next tap or touch through the app's 500 ms double-tap guard. */
    protected static void forgetLastTap() {
        try {
            Field last = Class.forName("com.norvivik.doyao.body.i.util.ItemClickUtils")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The texts of the latest dialog shown ("" when none). */
    protected static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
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
