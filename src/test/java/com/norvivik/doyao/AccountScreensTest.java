/*
 * Robolectric tests that drive the account screens against a test server and check what the user
 * sees through toasts, dialogs, view texts and started intents. Each test builds activities, acts
 * by clicking or setting text, then polls with waitFor until the asynchronous result shows up.
 * Some tests also read the signed-in user from AccountCache or capture Timber messages with
 * plantLog, and uprootLogs removes every planted tree after each test.
 */
package com.norvivik.doyao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvivik.doyao.body.app.BuildConfig;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.app.ui.SeekHelpRecoderActivity;
import com.norvivik.doyao.body.app.ui.TeachVideoPlayActivity;
import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.AboutUsActivity;
import com.norvivik.doyao.body.i.activities.ImageViewActivity;
import com.norvivik.doyao.body.i.activities.MySecurityInfoActivity;
import com.norvivik.doyao.body.i.activities.PersonalInfoActivity;
import com.norvivik.doyao.body.i.activities.SettingActivity;
import com.norvivik.doyao.body.i.activities.VerificaPhoneActivity;
import com.norvivik.doyao.body.i.activities.WebViewActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.DownLoad;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.body.i.util.VersionUtil;
import com.norvivik.doyao.call.data.prefs.MediaPrefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends AppTestCase {
    /**
     * The same image serves two tests: the download test treats it as an update file, and the
     * photo-viewer test expects its bitmap to be 120 pixels wide.
     */
    private static final String AD_PNG = BuildConfig.BODYGUARD_APP_BASE_URL + "/static/ad.png";

    @After
    public void uprootLogs() {
        // Removes the trees planted by plantLog so that a later test's log list does not also
        // receive messages from earlier trees.
        Timber.uprootAll();
    }

    @Test
    public void theSavedEmergencyContactEndsTheMainScreensPrompt() {
        // Set before loginAtStart so that MainActivity already starts with the call-guide flag set
        // to true.
        MediaPrefs.getInstance().setShowedCallGuide(true);
        ActivityController<MainActivity> main = loginAtStart();
        // Captures log messages from this point on; the resume step below waits for one that
        // contains the saved emergencyPhone JSON.
        List<String> log = plantLog();
        // The main screen is paused before the save and resumed after it, so the resume sees the
        // updated account.
        main.pause();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertTrue(texts(info).contains("小张\n"));
        click(info.findViewById(R.id.btn_save));
        // Saving with an empty emergency phone is rejected with a missing-parameter toast, and the
        // cached user keeps a null emergencyPhone.
        waitFor("refusal", () -> "缺少参数emergencyPhone".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user().getEmergencyPhone());
        // With a number filled in, the same save succeeds, and the cache holds the new value by
        // the time the success toast appears.
        setText(info, R.id.et_emergency_phone, "13900000001");
        click(info.findViewById(R.id.btn_save));
        waitFor("save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000001", user().getEmergencyPhone());

        main.resume();
        // Waits for a log message carrying the emergency phone in JSON, which shows that the
        // resumed main screen fetched the updated account.
        waitFor("account view", () -> log.stream().anyMatch(l -> l.contains("\"emergencyPhone\":\"13900000001\"")));
        // Once the emergency contact is set, none of the dialogs shown may contain the 紧急联系人 text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(dialog.getWindow().getDecorView()).contains("紧急联系人"));
        }
    }

    @Test
    public void aPhoneIsBoundWithTheSentCodeOnly() throws Exception {
        loginAtStart();
        VerificaPhoneActivity bind = Robolectric.buildActivity(VerificaPhoneActivity.class).setup().get();
        // Sending with an empty phone fails locally, so the toast is checked at once without
        // waitFor.
        click(bind.findViewById(R.id.btn_send_code));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        setText(bind, R.id.et_phone, "13911112222");
        click(bind.findViewById(R.id.btn_send_code));
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the test server issued from its private smsCodes map by reflection; the
        // map is keyed by phone number.
        Field field = server.getClass().getDeclaredField("smsCodes");
        field.setAccessible(true);
        String code = ((Map<?, ?>) field.get(server)).get("13911112222").toString();

        click(bind.findViewById(R.id.btn_bind));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code that is certain to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        setText(bind, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(bind.findViewById(R.id.btn_bind));
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open and leaves the user's phone at the login account,
        // ACCOUNT.
        assertFalse(bind.isFinishing());
        assertEquals(ACCOUNT, user().getPhone());

        setText(bind, R.id.et_code, code);
        click(bind.findViewById(R.id.btn_bind));
        // The bind only counts as done once the screen finishes, and the cached phone changes at
        // the same time.
        waitFor("binding", bind::isFinishing);
        assertEquals("13911112222", user().getPhone());
    }

    @Test
    public void securityInfoShowsTheStatesAndItsRowsOpenTheirScreens() {
        loginAtStart();
        ActivityController<MySecurityInfoActivity> controller =
                Robolectric.buildActivity(MySecurityInfoActivity.class).setup();
        MySecurityInfoActivity security = controller.get();
        // Passing the text as the first argument prints the whole screen on failure; the expected
        // block lists the rows in screen order.
        assertTrue(texts(security), texts(security).contains("80分\n手机绑定\n已绑定\n紧急联系人\n未设置"));
        click(security.findViewById(R.id.layout_phone));
        // nextStarted consumes one started intent, so each click is checked before the next click.
        assertEquals(VerificaPhoneActivity.class.getName(), nextStarted(security));
        click(security.findViewById(R.id.layout_emergency));
        assertEquals(PersonalInfoActivity.class.getName(), nextStarted(security));

        user().setPhone(null);
        user().setEmergencyPhone("13900000001");
        // After the cached user is changed, a pause and resume is enough for the screen to show
        // the new states without being rebuilt.
        controller.pause().resume();
        assertTrue(texts(security).contains("未绑定\n紧急联系人\n已设置"));
    }

    @Test
    public void settingsOpenAboutUsAndLogOut() {
        loginAtStart();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_about_us));
        assertEquals(AboutUsActivity.class.getName(), nextStarted(setting));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(texts(about).contains("版本 1.3.2"));

        assertEquals(View.VISIBLE, setting.findViewById(R.id.tv_logout).getVisibility());
        click(setting.findViewById(R.id.tv_logout));
        // Logout clears the cached account and the auto-login flag and finishes the settings
        // screen, with no waiting involved.
        assertNull(AccountCache.getInstance().getAccount());
        assertFalse(LoginPrefs.getInstance().isAutoLogin());
        assertTrue(setting.isFinishing());
        // A fresh settings screen built with no signed-in account hides the logout row.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.tv_logout).getVisibility());
    }

    @Test
    public void theUpdateCheckPromptsOnlyForANewerVersion() {
        // Runs without loginAtStart; the update check needs no account.
        List<String> log = plantLog();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_check_update));
        // With the unchanged package info, the check only logs the up-to-date message and opens no
        // dialog.
        waitFor("version", () -> log.stream().anyMatch(l -> l.contains("已经是最新版本")));
        assertNull(ShadowDialog.getLatestDialog());

        PackageManager pm = setting.getPackageManager();
        // Setting the versionCode in the shadow package manager to 6 makes the next check open the
        // update dialog.
        shadowOf(pm).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 6;
        click(setting.findViewById(R.id.tv_check_update));
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("检测到新版本\n是否从旧版本（1.3.2）升级到新版本（1.3.2）？"));
        click(dialog.findViewById(R.id.dialog_positive));
        // Confirming leads to a second dialog warning about a non-Wi-Fi connection. Confirming
        // that one ends in a toast saying the download address could not be fetched.
        Dialog mobile = ShadowDialog.getLatestDialog();
        assertTrue(texts(mobile.getWindow().getDecorView()).contains("非WIFI网络连接，是否继续更新？"));
        click(mobile.findViewById(R.id.dialog_positive));
        assertEquals("获取服务端下载地址出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadedUpdateIsInstalledOnlyWithItsSha1() throws Exception {
        // Downloads the PNG as if it were an update and polls until the installer intent starts.
        new DownLoad().startDownLoad(AD_PNG, RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] install = new Intent[1];
        waitFor("installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(VersionUtil.IS_DOWNLOADED);
        byte[] apk = Files.readAllBytes(Paths.get(VersionUtil.APK_PATH));
        // Recomputes the file's SHA-1 as lowercase hex, two digits per byte, and expects it to
        // equal the digest VersionUtil recorded.
        StringBuilder sha1 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(apk)) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), VersionUtil.APK_SHA1);

        // Appending one byte makes the file's digest stop matching the recorded APK_SHA1.
        Files.write(Paths.get(VersionUtil.APK_PATH), new byte[]{1}, StandardOpenOption.APPEND);
        new DownLoad.InstallDownloadedApkTask(RuntimeEnvironment.getApplication(), VersionUtil.APK_SHA1)
                .execute(VersionUtil.APK_PATH);
        // The install task refuses the file with a toast, clears IS_DOWNLOADED and starts no
        // activity.
        waitFor("refusal", () -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VersionUtil.IS_DOWNLOADED);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoViewerShowsTheImageAndATapClosesIt() {
        Activity viewer = Robolectric.buildActivity(ImageViewActivity.class,
                ImageViewActivity.actionView(RuntimeEnvironment.getApplication(), AD_PNG)).setup().get();
        ImageView image = viewer.findViewById(R.id.iv_image);
        // The image arrives asynchronously, so this polls until a BitmapDrawable 120 pixels wide
        // is set.
        waitFor("image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);
        click(image);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void thePointsPageIsLoadedWithTheLoginCookie() {
        loginAtStart();
        WebViewActivity points = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Reads the URL that the WebView was last asked to load.
        String url = shadowOf((WebView) points.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(BuildConfig.BODYGUARD_APP_BASE_URL + "/account/10001/integral", url);
        String cookie = CookieManager.getInstance().getCookie(url);
        // The page's URL must carry the cached account token as its JSESSIONID cookie.
        assertTrue(cookie, cookie.contains("JSESSIONID=" + AccountCache.getInstance().getAccount().getToken()));
    }

    @Test
    public void theIntroVideoPlaysAndCloses() {
        String video = UrlCommand.getInstance().VIDEO_PPROTECT_GUARD_INTRUDUCE_URL;
        // Runs twice, once with normal completion and once through the error listener; both paths
        // must finish the activity.
        for (boolean fails : new boolean[]{false, true}) {
            Activity play = Robolectric.buildActivity(TeachVideoPlayActivity.class,
                    new Intent().putExtra("spurl", video)).setup().get();
            ShadowVideoView view = shadowOf((VideoView) play.findViewById(R.id.video_view));
            assertEquals(video, view.getVideoURIString());
            assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
            assertFalse(play.isFinishing());
            if (fails) {
                // Calls the listener directly with a null player, what 1 and extra 0.
                view.getOnErrorListener().onError(null, 1, 0);
            } else {
                view.getOnCompletionListener().onCompletion(null);
            }
            assertTrue(play.isFinishing());
        }
    }

    @Test
    public void serviceRecordsListTheFinishedSession() throws Exception {
        loginAtStart();
        SeekHelpRecoderActivity none = Robolectric.buildActivity(SeekHelpRecoderActivity.class).setup().get();
        // With no sessions yet, the empty-state view must become visible.
        waitFor("no records", () -> none.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        assertTrue(texts(none).contains("暂无服务记录"));

        // Starts a session directly on the test server and extracts the sessionId from the JSON
        // reply with a regex.
        String session = post("/guard_ws/session/10001/start", "").replaceAll(".*\"sessionId\":\"(\\w+)\".*", "$1");
        // Ends the session with 65 seconds of service; the reply must carry result 0.
        assertTrue(post("/guard_ws/session/" + session + "/end/1", "serviceSeconds=65").contains("\"result\":0"));
        SeekHelpRecoderActivity records = Robolectric.buildActivity(SeekHelpRecoderActivity.class).setup().get();
        ListView list = records.findViewById(R.id.lv_record);
        // Two adapter rows are expected: a date row first, then the session row.
        waitFor("records", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, records.findViewById(R.id.tv_no_record).getVisibility());
        assertEquals(LocalDate.now() + "\n", texts(list.getAdapter().getView(0, null, list)));
        String row = texts(list.getAdapter().getView(1, null, list));
        // 65 seconds shows as a two-minute charge, so a partial minute counts as a whole one.
        assertTrue(row, row.startsWith("一键求助\n") && row.contains("通话65秒\n扣费2分钟"));
    }

    /**
     * Posts a URL-encoded form straight to the test server and returns the body decoded as UTF-8.
     * HttpURLConnection throws IOException on an error status, which fails the test.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.guard.example:4405" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Throws NullPointerException if no account is cached, so it is only used after loginAtStart.
     */
    private static Account.User user() {
        return AccountCache.getInstance().getAccount().getUser();
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws NullPointerException if no activity was started since the last call.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Collects Timber's log messages until the test ends. */
    private static List<String> plantLog() {
        // The planted tree fills this list, so a test can poll it while the app logs; uprootLogs
        // later removes the tree.
        List<String> log = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                log.add(message);
            }
        });
        return log;
    }
}
