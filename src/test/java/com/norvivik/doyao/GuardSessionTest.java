/*
 * Drives the guard screen, PProtectActivity, under Robolectric against the test server held in the
 * inherited server field. It checks the session start, heartbeats, timed and manual ends,
 * shake-for-help, the first-session guide, the alarm, media uploads and failure paths. Each test
 * builds the activity through open or openStarted, which set a fixed GPS fix, granted permissions
 * and a created camera surface. Tests then read the activity's private state through field and the
 * server's request log through request. Clock tests cancel the activity's Timer and run its
 * TimerTask by hand through tickTo, so seconds advance only when the test says. The after-step
 * destroys whichever activity is still alive.
 */
package com.norvivik.doyao;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvivik.doyao.call.R;
import com.norvivik.doyao.call.activity.PProtectActivity;
import com.norvivik.doyao.call.activity.customview.CustomDialogOff;
import com.norvivik.doyao.call.data.prefs.MediaPrefs;
import com.norvivik.doyao.call.model.BodyGuardSession;
import com.norvivik.doyao.call.model.PostInfo;

import net.majorkernelpanic.streaming.Session;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardSessionTest extends AppTestCase {
    /**
     * Base address of the test server; open appends /guard_ws and /guard_fs for the activity, and
     * http() calls it directly to read or change server state.
     */
    private static final String HOST = "http://guard.example:4405";
    private ActivityController<PProtectActivity> controller;
    private PProtectActivity guard;
    private String id;
    /**
     * Written into MediaPrefs by open before the activity starts; a test that sets it to false
     * first gets the first-session guide.
     */
    private boolean guideSeen = true;
    /**
     * Handed to ShadowEnvironment by open, so a test can switch it to MEDIA_REMOVED before
     * opening.
     */
    private String storage = Environment.MEDIA_MOUNTED;

    @After
    public void close() {
        // Skips an activity the test already destroyed itself, as aRefusedStart does with its
        // first controller.
        if (controller != null && !guard.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The guard screen as MainActivity opens it after the login, with a GPS fix and its camera surface up. */
    private void open(String dyId, int surplusTime, String host) {
        loginAtStart();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before setup so the activity's create and resume already see
        // them held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(storage);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The start request later carries lat=31.25 and lng=121.5 from this seeded fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MediaPrefs.getInstance().setShowedCallGuide(guideSeen);
        // With recording_time 1 the session total shows as "1分" and its limit is 60 seconds. With
        // surplusTime 0, a shake shows the not-enough-time dialog instead of calling.
        Intent intent = new Intent(app, PProtectActivity.class).putExtra("dyId", dyId).putExtra("phone", ACCOUNT)
                .putExtra("name", "张三").putExtra("recording_time", 1).putExtra("BASE_URL", host + "/guard_ws")
                .putExtra("FILE_UPLOAD_BASE_URL", host + "/guard_fs").putExtra("isAlarmVoiceOn", false)
                .putExtra("alarmVoiceType", 1).putExtra("isFlashLightOn", false).putExtra("surplusTime", surplusTime);
        controller = Robolectric.buildActivity(PProtectActivity.class, intent).setup();
        guard = controller.get();
        PostInfo post = field(guard, "postInfo");
        // The wait ends once the activity has copied the fix into its postInfo, so the start
        // request can carry the coordinates.
        waitFor("the location fix", () -> post.getLat() != 0);
        // Robolectric never creates a SurfaceView's surface on its own, so the preview's callbacks
        // are fired by hand.
        createSurface(guard.findViewById(R.id.camera_preview));
    }

    private void openStarted(int surplusTime) {
        open(DY_ID, surplusTime, HOST);
        // The count-time layout turning visible marks a started session; only after that is the
        // session id read, which request lookups for heartbeats, ends and uploads use.
        waitFor("the session", () -> guard.findViewById(R.id.layout_count_time).getVisibility() == View.VISIBLE);
        id = ((BodyGuardSession) field(guard, "bodyGuardSession")).getSessionId();
    }

    static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks inside surfaceCreated
        // cannot cause a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first request the server got whose line contains the text, or null (a retry of a past test's may come too). */
    private String request(String text) {
        return server.requests().stream().filter(r -> r.contains(text)).findFirst().orElse(null);
    }

    /**
     * Talks to the test server outside the app; getInputStream throws an IOException on an error
     * status, so a failed call fails the test.
     */
    private static String http(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String text(int id) {
        return ((TextView) guard.findViewById(id)).getText().toString();
    }

    /** The session clock's ticks, one a second, run here instead of on its timer thread. */
    private void tickTo(long seconds) {
        // The loop reads time once and assumes each run of the task adds one second. For example,
        // with time at 2, tickTo(50) runs the task 48 times. If time is already at or past the
        // target, nothing runs.
        TimerTask task = field(guard, "timerTask");
        for (long time = field(guard, "time"); time < seconds; time++) {
            task.run();
        }
    }

    private void stopClock() {
        ((Timer) field(guard, "timer")).cancel();
        settle(100);
    }

    private void shake() {
        SensorManager sensors = (SensorManager) guard.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Two accelerometer readings, x=0 then x=25, with gravity on z, give one sudden jump to
        // the registered listeners. The looper is idled afterwards so work they post runs.
        for (float x : new float[]{0, 25}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, 0, 9.8f}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertClosesAfterTwoSeconds() {
        // Requires that the page is not finishing yet but is finishing after two seconds of looper
        // time, so it closes on a posted delay rather than at once.
        assertFalse(guard.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(guard.isFinishing());
    }

    @Test
    public void startCountsSendsHeartbeatsAndEndsOnItsButtonWithTheServiceSeconds() throws Exception {
        openStarted(30);
        String start = request("POST /guard_ws/session/10001/start");
        assertTrue(start, start.contains("lat=31.25") && start.contains("lng=121.5") && start.contains("phone=" + ACCOUNT));
        // Counts heartbeat lines for this session across the whole request log, so at least two
        // beats must have been sent.
        waitFor("two heartbeats", () -> server.requests().stream().filter(r -> r.contains(id + "/heartbeat")).count() >= 2);
        assertEquals("1分", text(R.id.tv_total_time));
        // The remaining time starts with "0 分 5" because a few seconds have already run off the
        // 60-second limit.
        assertTrue(text(R.id.tv_remaining_time), text(R.id.tv_remaining_time).startsWith("还剩 0 分 5"));

        click(guard.findViewById(R.id.btn_record));
        waitFor("the end", () -> request(id + "/end/0") != null);
        // The regex swaps the whole request line for the digits captured after serviceSeconds=.
        long seconds = Long.parseLong(request(id + "/end/0").replaceAll(".*serviceSeconds=(\\d+).*", "$1"));
        assertTrue(seconds >= 2);
        // The expected text pads with "00:00:0", which matches only while seconds stays below 10.
        assertTrue(lastDialogText(), lastDialogText().contains("服务已结束\n服务时长00:00:0" + seconds));
        // The server's account then reports timeLength 29, and its help record's talkingTime
        // equals the seconds the end request reported.
        assertTrue(http("GET", "/bodyguardWs/account/10001/myServiceDuration").contains("\"timeLength\":29"));
        assertTrue(http("GET", "/bodyguardWs/account/10001/helpRecord").contains("\"talkingTime\":" + seconds));
        assertClosesAfterTwoSeconds();
    }

    @Test
    public void tenSecondsBeforeTheLimitItOffersMoreTimeAndEndsAtTheLimit() {
        openStarted(30);
        stopClock();
        tickTo(49);
        PopupWindow offer = field(guard, "popupWindow_screen_on");
        assertFalse(offer.isShowing());
        // At 50 seconds, 10 seconds before the 60-second limit, the screen-on offer appears with
        // its countdown at "9s"; at 49 it had not.
        tickTo(50);
        assertTrue(offer.isShowing());
        assertEquals("9s", ((TextView) offer.getContentView().findViewById(R.id.tv_popup_count)).getText().toString());
        // Accepting raises the total from 1 to 6 minutes, moving the limit from 60 to 360 seconds.
        // So at 60 seconds, 300 seconds (5 min 0 s) remain and no end is sent.
        click(offer.getContentView().findViewById(R.id.tv_popup_button_ok));
        assertFalse(offer.isShowing());
        tickTo(60);
        assertEquals("6分", text(R.id.tv_total_time));
        assertEquals("还剩 5 分 0 秒", text(R.id.tv_remaining_time));
        assertNull(request(id + "/end/"));

        // At 350, again 10 seconds before the new limit, the offer returns. Cancelling keeps the
        // limit: nothing at 359, then at 360 the end reports serviceSeconds=360, shown as
        // 00:06:00.
        tickTo(350);
        assertTrue(offer.isShowing());
        click(offer.getContentView().findViewById(R.id.tv_popup_button_cancel));
        tickTo(359);
        assertNull(request(id + "/end/"));
        tickTo(360);
        waitFor("the end", () -> request(id + "/end/0") != null);
        assertTrue(request(id + "/end/0"), request(id + "/end/0").contains("serviceSeconds=360"));
        assertTrue(lastDialogText(), lastDialogText().contains("服务时长00:06:00"));
    }

    @Test
    public void theFirstSessionGuidesInThreeStepsThenBlacksOutWithDarkOfferAndEndDialog() {
        guideSeen = false;
        openStarted(30);
        stopClock();
        ViewGroup decor = (ViewGroup) guard.getWindow().getDecorView();
        // Each of the first two guide steps is the newest child of the decor view, checked for its
        // text and clicked away. The third step is the mask_pop popup, closed through its tip
        // image.
        for (String step : new String[]{"网络状态", "黑屏"}) {
            View layer = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(texts(layer), texts(layer).contains(step));
            click(layer);
        }
        PopupWindow last = field(guard, "mask_pop");
        click(last.getContentView().findViewById(R.id.call_iv_tip_04));
        // The guide is marked as shown in MediaPrefs only after its last step.
        assertTrue(MediaPrefs.getInstance().isShowCallGuide());
        // The black layout stays hidden right after the guide and appears after 10 seconds of
        // looper time.
        assertEquals(View.GONE, guard.findViewById(R.id.black_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, guard.findViewById(R.id.black_layout).getVisibility());

        tickTo(50);
        // While the screen is blacked out, the 50-second offer is the screen-off popup rather than
        // the screen-on one.
        assertTrue(((PopupWindow) field(guard, "popupWindow_screen_off")).isShowing());
        // Back ends the session the normal way (end/0) and shows CustomDialogOff with the 50
        // elapsed seconds.
        guard.onBackPressed();
        waitFor("the end", () -> request(id + "/end/0") != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogOff);
        assertTrue(lastDialogText().contains("服务时长00:00:50"));
    }

    @Test
    public void withoutStorageTheAlarmSoundsAndTheGuideEnds() {
        // ShadowMediaPlayer can only prepare a data source that has registered media info; here
        // the alarm tune gets 500 ms of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.doyao.bodyguard/" + R.raw.warn_voice_one),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        storage = Environment.MEDIA_REMOVED;
        guideSeen = false;
        openStarted(30);
        stopClock();
        click(guard.findViewById(R.id.tv_alarm_voice));
        assertTrue(((MediaPlayer) field(guard, "warn_mMediaPlayer")).isPlaying());
        AudioManager audio = guard.getSystemService(AudioManager.class);
        // Sounding the alarm sets the music stream to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ViewGroup decor = (ViewGroup) guard.getWindow().getDecorView();
        // The same two layers and tip image as the guide test still finish the guide when storage
        // is missing.
        for (int step = 0; step < 2; step++) {
            click(decor.getChildAt(decor.getChildCount() - 1));
        }
        click(((PopupWindow) field(guard, "mask_pop")).getContentView().findViewById(R.id.call_iv_tip_04));
        assertTrue(MediaPrefs.getInstance().isShowCallGuide());
    }

    @Test
    public void shakeWithTimeLeftReportsTheEndAndDialsTheDutyPhone() throws Exception {
        openStarted(30);
        shake();
        Intent dial = shadowOf(guard).getNextStartedActivity();
        // The call goes straight out with ACTION_CALL to the duty number rather than through the
        // dialer.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000000001", dial.getDataString());
        // A help end is reported as end/1, unlike the normal end/0.
        waitFor("the end", () -> request(id + "/end/1") != null);
        assertTrue(http("GET", "/bodyguardWs/account/10001/helpRecord").contains("一键求助"));
        // After the pause, no normal end report may appear, and no service-ended dialog may show.
        settle(200);
        assertNull(request(id + "/end/0"));
        assertFalse(lastDialogText().contains("服务已结束"));
        assertClosesAfterTwoSeconds();
    }

    @Test
    public void shakeWithoutTimeLeftShowsTheNotEnoughTimeDialogOnce() {
        openStarted(0);
        shake();
        assertTrue(lastDialogText().contains("您的摇一摇服务时长不足，无法享有客服服务。"));
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, a second shake does not show it again, places no call and
        // reports no end.
        shake();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(guard).getNextStartedActivity());
        settle(200);
        assertNull(request(id + "/end/"));
    }

    @Test
    public void anEndedSessionAnswersHeartbeatsAsExpired() throws Exception {
        // A silent microphone means no audio upload is made, so only the heartbeat can notice the
        // expiry.
        microphone(false);
        openStarted(30);
        // The session is ended on the server directly, so the activity still thinks it is live
        // until its next heartbeat.
        http("POST", "/guard_ws/session/" + id + "/end/0?serviceSeconds=0");
        assertFalse(field(guard, "isSessionExpired"));
        guard.heartbeat();
        waitFor("the expiry", () -> field(guard, "isSessionExpired"));
    }

    @Test
    public void microphoneChunksOf21FramesAndCameraFramesReachTheServer() throws Exception {
        microphone(true);
        openStarted(30);
        Session session = field(guard, "mSession");
        Camera camera = field(session.getVideoTrack(), "camera");
        // A 640x480 buffer at 1.5 bytes per pixel, as YUV 4:2:0 preview frames use: 307200 × 1.5 =
        // 460800 bytes. Seeded random bytes make every run send the same frame.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        new Random(1).nextBytes(frame);
        shadowOf(camera).invokePreviewCallback(frame);
        // The server stores each session's uploads under a folder named for the session id.
        File dir = server.uploads().resolve(id).toFile();
        waitFor("an audio chunk and a photo", () -> uploaded(dir, "adts-") != null && uploaded(dir, "jpeg-") != null);

        byte[] chunk = Files.readAllBytes(uploaded(dir, "adts-").toPath());
        // The chunk must hold exactly 21 frames of 2055 bytes. Each frame starts with the ADTS
        // sync bytes 0xFF 0xF1 (MPEG-4, no CRC, 7-byte header), and offset 7, the first byte after
        // that header, must be the microphone's 0x5A fill.
        assertEquals(21 * 2055, chunk.length);
        for (int i = 0; i < 21 * 2055; i += 2055) {
            assertEquals((byte) 0xFF, chunk[i]);
            assertEquals((byte) 0xF1, chunk[i + 1]);
            assertEquals((byte) 0x5A, chunk[i + 7]);
        }
        // Upload paths carry a numeric stamp and the kind, audio or video.
        assertTrue(request(id + "/upload/").matches("POST /guard_fs/file/" + id + "/upload/\\d+/(audio|video) .*"));
        // All digits are kept from the chunk's file name; they must equal the stamp of an audio
        // upload request.
        String stamp = uploaded(dir, "adts-").getName().replaceAll("\\D", "");
        assertTrue(server.requests().toString(), request("/upload/" + stamp + "/audio ") != null);
        byte[] photo = Files.readAllBytes(uploaded(dir, "jpeg-").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
    }

    /** A microphone that hears 0x5A bytes, or one that gives nothing (so no audio upload sees the expiry). */
    private static void microphone(boolean hears) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read fills the requested range with 0x5A; returning 0 reports no bytes
                // read even though the buffer was filled.
                Arrays.fill(data, offset, offset + size, (byte) 0x5A);
                return hears ? size : 0;
            }
        });
    }

    private static File uploaded(File dir, String prefix) {
        // listFiles returns null for a missing folder, which gives null here. With several
        // matches, which comes first depends on the order listFiles returns.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void aMicrophoneThatCannotRecordAsksForTheRecordPermission() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read reports ERROR_INVALID_OPERATION, the failure after which the test
                // expects the record-permission prompt.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        openStarted(30);
        View prompt = guard.findViewById(R.id.layout_dialog_record_permission);
        waitFor("the record permission prompt", () -> prompt.getVisibility() == View.VISIBLE);
        click(guard.findViewById(R.id.record_ok_btn));
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void aRefusedStartWarnsAndAnUnreachableServiceClosesThePage() {
        // The unknown dy id 99999 is refused with a toast while the page stays open. The page is
        // destroyed by hand because the next open replaces controller.
        open("99999", 30, HOST);
        waitFor("the refusal", () -> "值守中心连接失败".equals(toastText()));
        assertFalse(guard.isFinishing());
        controller.pause().stop().destroy();

        // Port 4406 differs from HOST's 4405. The failure toast differs from the refusal only by
        // its trailing full-width exclamation mark, and here the page ends and closes.
        open(DY_ID, 30, "http://guard.example:4406");
        waitFor("the failure", () -> "值守中心连接失败！".equals(toastText()));
        assertTrue(lastDialogText().contains("服务已结束"));
        assertClosesAfterTwoSeconds();
    }

    private static String toastText() {
        // The app's toasts use a custom view, so the title is read from toast_title. The result is
        // null if there is no toast, no view or no such title.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        TextView title = view == null ? null : view.findViewById(R.id.toast_title);
        return title == null ? null : title.getText().toString();
    }
}
