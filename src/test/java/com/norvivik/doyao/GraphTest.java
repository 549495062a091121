/*
 * Checks the dependency graph the app builds at start and the services it hands out: the app
 * object, URL setup, per-graph singletons, the HTTP client's headers and callback thread, the
 * location facade and page-time logging through Timber. ObservedApp builds the graph from module
 * subclasses that append to a static events list, so a test run under it can check the order of
 * module start, account change and shutdown calls. Every test gets a fresh server from
 * AppTestCase.
 */
package com.norvivik.doyao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.asyn.android.http.AsyncHttpClient;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.norvivik.doyao.body.app.AppComponent;
import com.norvivik.doyao.body.app.AppModule;
import com.norvivik.doyao.body.app.BuildConfig;
import com.norvivik.doyao.body.app.DaggerAppComponent;
import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.i.UserModule;
import com.norvivik.doyao.body.i.activities.AboutUsActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.ext.bdloc.BaiduLocationModule;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.location.Geolocation;
import com.norvivik.doyao.skeleton.location.LocationFacade;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GraphTest extends AppTestCase {

    /** The real app whose graph gets modules that also note the calls they receive. */
    public static class ObservedApp extends TestApp {
        /**
         * Static so tests can read what the graph's modules recorded; createComponent clears it,
         * so it holds only calls made since the component was built.
         */
        static final List<String> events = new ArrayList<>();

        @Override
        protected AppComponent createComponent() {
            events.clear();
            // The account module records and then calls super, keeping its real behaviour, while
            // the user and location modules only record, so their real start and stop work never
            // runs here.
            return DaggerAppComponent.builder().module(new Skeleton.Module(this))
                    .appModule(new AppModule() {
                        @Override
                        public void onAccountChanged(String dyId, String token, FireType type) {
                            events.add(type + " " + dyId + " " + token);
                            super.onAccountChanged(dyId, token, type);
                        }
                    })
                    .userModule(new UserModule() {
                        @Override
                        public void initialize(Application app, boolean main) {
                            events.add("user init " + main);
                        }

                        @Override
                        public void shutdown(Application app, boolean main) {
                            events.add("user shutdown " + main);
                        }
                    })
                    .baiduLocationModule(new BaiduLocationModule() {
                        @Override
                        public void initialize(Application app, boolean main) {
                            events.add("location init " + main);
                        }

                        @Override
                        public void shutdown(Application app, boolean main) {
                            events.add("location shutdown " + main);
                        }
                    })
                    .build();
        }
    }

    @Test
    public void theStartBuildsTheGraph() {
        // The component is the generated Dagger class, the login URL is the built base URL plus
        // /login, and location and analytics return one instance on every call.
        assertTrue(Skeleton.component() instanceof DaggerAppComponent);
        assertSame(RuntimeEnvironment.getApplication(), Skeleton.app());
        assertEquals(BuildConfig.BODYGUARD_APP_BASE_URL + "/login", UrlCommand.getInstance().POST_LOGIN);
        assertSame(Skeleton.component().location(), Skeleton.component().location());
        assertSame(Skeleton.component().analytics(), Skeleton.component().analytics());
        assertEquals(3, Skeleton.component().appLifecycleCallbacks().size());
    }

    @Test
    @Config(application = ObservedApp.class)
    public void callbacksAndAccountObserversAreJoined() {
        // At app creation location is initialized before the user module, both with main true.
        assertEquals("[location init true, user init true]", ObservedApp.events.toString());
        ObservedApp.events.clear();
        // The prompt flag is cleared first, so seeing it true afterwards can only come from this
        // login.
        AppPrefs.getInstance().setPromptedModifyUserInfo(DY_ID, false);

        Activity main = loginAtStart().get();
        Account account = AccountCache.getInstance().getAccount();
        // Logging in at start fires one ACCOUNT_LOGIN carrying the dyId and token, sets the prompt
        // flag and counts one login for this dyId.
        assertEquals("[ACCOUNT_LOGIN 10001 " + account.getToken() + "]", ObservedApp.events.toString());
        assertTrue(AppPrefs.getInstance().isPromptedModifyUserInfo(DY_ID));
        assertEquals(1, LoginPrefs.getInstance().getLoginCount(DY_ID));

        AppPrefs.getInstance().setPromptedModifyUserInfo(DY_ID, false);
        AccountCache.getInstance().logout();
        assertNull(AccountCache.getInstance().getAccount());
        // ACCOUNT_LOGOUT lands at index 1, after the login; the flag cleared just before stays
        // false through logout.
        assertEquals("ACCOUNT_LOGOUT 10001 " + account.getToken(), ObservedApp.events.get(1));
        assertFalse(AppPrefs.getInstance().isPromptedModifyUserInfo(DY_ID));
        AccountCache.getInstance().loginAccount(account);
        // Logging the same account in again raises its count to 2 while another dyId stays at 0,
        // so counts are kept per dyId.
        assertEquals(2, LoginPrefs.getInstance().getLoginCount(DY_ID));
        assertEquals(0, LoginPrefs.getInstance().getLoginCount("10002"));

        ObservedApp.events.clear();
        Skeleton.shutdown();
        // Shutdown calls the modules in the same order as start, not reversed, finishes the open
        // activity and kills the process, which ShadowProcess records.
        assertEquals("[location shutdown true, user shutdown true]", ObservedApp.events.toString());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theClientSendsTheHeadersAndCallsBackOnTheMainThread() {
        AsyncHttpClient client = Skeleton.component().asyncAndroidHttpClient();
        // The client is a single instance per graph, with 15-second connect and response timeouts.
        assertSame(client, Skeleton.component().asyncAndroidHttpClient());
        assertEquals(15000, client.getConnectTimeout());
        assertEquals(15000, client.getResponseTimeout());
        Map<String, String> sent = new HashMap<>();
        ((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor((request, context) -> {
            for (org.apache.http.Header h : request.getAllHeaders()) {
                sent.put(h.getName(), h.getValue());
            }
        });
        String base = UrlCommand.getInstance().BASE_URL;

        List<String> got = new ArrayList<>();
        client.get(base + "/account/10001/view", recorder(got));
        waitFor("GET", () -> got.contains("finish"));
        // The first entry is the success callback, run on the main looper with status 200 and the
        // JSON body.
        assertTrue(got.get(0), got.get(0).startsWith("success 200 main {\"result\":0"));
        assertEquals("application/json", sent.get("Accept"));
        assertEquals("1.3.2", sent.get("NorvivikClientVersion"));
        assertTrue(sent.get("User-Agent"), sent.get("User-Agent").startsWith("DoyaoBodyguard/1.3.2 (App) "));

        got.clear();
        RequestParams params = new RequestParams();
        params.put("phone", "13911112222");
        client.post(base + "/sendSms", params, recorder(got));
        waitFor("POST", () -> got.contains("finish"));
        assertTrue(got.get(0), got.get(0).contains("验证码已发送"));

        got.clear();
        client.get(base + "/nowhere", recorder(got));
        waitFor("404", () -> got.contains("finish"));
        // An unknown path calls onFailure on the main thread with the server's JSON body; size 2
        // proves only failure and finish were called.
        assertTrue(got.get(0), got.get(0).startsWith("failure main {\"result\":-1,\"message\":\"接口不存在"));
        assertEquals(2, got.size());
    }

    private static AsyncHttpResponseHandler recorder(List<String> got) {
        // Each callback appends one line tagged with its thread; finish is the marker waitFor
        // checks, and it comes after success or failure.
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                got.add("success " + statusCode + " " + thread() + " " + content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                got.add("failure " + thread() + " " + content);
            }

            @Override
            public void onFinish() {
                got.add("finish");
            }
        };
    }

    private static String thread() {
        // myLooper() is null on a thread without a looper, which also counts as other.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    @Test
    public void aFixReachesTheLocationCallbackOnTheMainThread() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's LocationManager shadow supplies the last known fix per provider; at first
        // only GPS has one.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
        LocationFacade location = Skeleton.component().location();
        List<String> got = new ArrayList<>();
        Timer timer = new Timer();
        // Delay 0 and a 60-second period make the timer fire soon after the request; it is
        // cancelled after the first fix so no later run adds to got.
        location.requestPeriodically(timer, 0, 60_000, g -> got.add(g.getLatitude() + "," + g.getLongitude() + " " + thread()));
        waitFor("fix", () -> !got.isEmpty());
        timer.cancel();
        assertEquals("31.25,121.5 main", got.get(0));

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(30.0, 120.0));
        // With no GPS fix the network provider's fix is returned, and with neither,
        // lastKnownLocation gives null.
        Geolocation network = location.lastKnownLocation();
        assertEquals(30.0, network.getLatitude(), 0);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        assertNull(location.lastKnownLocation());
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void pagesAreTrackedFromResumeToPause() {
        List<String> log = new ArrayList<>();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                log.add(message);
            }
        };
        // Timber's planted trees are global, so this one is uprooted in finally to keep it from
        // collecting logs after this test.
        Timber.plant(tree);
        try {
            ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
            // Advancing the paused main looper by 1500 ms also moves SystemClock; the regex
            // accepts 1500 to 1999 ms between resume and pause.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            about.pause();
            assertTrue(log.toString(), log.stream().anyMatch(l -> l.matches("page AboutUsActivity shown for 1[5-9]\\d\\d ms")));
            Skeleton.component().analytics().trackPause(about.get());
            // A second trackPause with no resume in between logs nothing, leaving exactly one page
            // line.
            assertEquals(1, log.stream().filter(l -> l.startsWith("page ")).count());
        } finally {
            Timber.uproot(tree);
        }
    }
}
