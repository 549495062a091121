/*
 * Exercises MainActivity after a login: recording-time seek bar snapping, the alarm switch and
 * stored voice choice, and tune preview players. It also covers the flashlight's permission flow
 * and torch, the server's ad, the menu and the exit dialog. Most tests start from loginAtStart,
 * then read private fields by reflection and image resources through Robolectric shadows. Created
 * media players are captured with a ShadowMediaPlayer listener, and popups and dialogs are found
 * as the latest ones Robolectric recorded.
 */
package com.norvivik.doyao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.ui.GuideActivity;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.app.ui.SeekHelpRecoderActivity;
import com.norvivik.doyao.body.i.data.prefs.AlarmSettingPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    @Test
    public void recordingTimeAlarmSoundAndVoiceChoice() {
        // A saved 20 must show as progress 20 when the screen opens.
        AlarmSettingPrefs.getInstance().saveRecordingTime(20);
        MainActivity main = loginAtStart().get();
        SeekBar bar = main.findViewById(R.id.seekbar_recording_time);
        assertEquals(20, bar.getProgress());
        // Each row holds a label, the progress it sets and the minutes stored. The 5-minute label
        // puts the bar at 0, not 5.
        int[][] labels = {{R.id.tv_5_min, 0, 5}, {R.id.tv_10_min, 10, 10}, {R.id.tv_20_min, 20, 20}};
        for (int[] l : labels) {
            click(main.findViewById(l[0]));
            assertEquals(l[1], bar.getProgress());
            assertEquals(l[2], field(main, "recordingTime"));
        }
        // Each row holds the dragged progress, the snapped progress and the minutes. Progress up
        // to 5 snaps to 0 (5 minutes), 6 through 14 snap to 10, and 15 snaps to 20.
        int[][] drags = {{5, 0, 5}, {6, 10, 10}, {14, 10, 10}, {15, 20, 20}, {3, 0, 5}};
        for (int[] d : drags) {
            bar.setProgress(d[0]);
            // setProgress alone is not a touch, so the listener's stop-tracking call, where
            // snapping happens, is made by hand.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals("dragged to " + d[0], d[1], bar.getProgress());
            assertEquals(d[2], field(main, "recordingTime"));
        }

        View voices = main.findViewById(R.id.layout_voice_type_choice);
        // The sound switch flips isAlarmVoiceOn and hides or shows the voice choices with it.
        click(main.findViewById(R.id.sound_switch));
        assertEquals(false, field(main, "isAlarmVoiceOn"));
        assertEquals(View.GONE, voices.getVisibility());
        click(main.findViewById(R.id.sound_switch));
        assertEquals(true, field(main, "isAlarmVoiceOn"));
        assertEquals(View.VISIBLE, voices.getVisibility());

        assertEquals(R.drawable.app__voice_choice_select, res(main, R.id.iv_main_voice_one_choice));
        click(main.findViewById(R.id.iv_main_voice_two_choice));
        assertEquals("warn_notice_two", AlarmSettingPrefs.getInstance().getVoiceType());
        assertEquals(R.drawable.app__voice_choice_normal, res(main, R.id.iv_main_voice_one_choice));
        // A second MainActivity must read the stored choice and mark voice two as selected.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.app__voice_choice_select, res(again, R.id.iv_main_voice_two_choice));
        assertEquals(R.drawable.app__voice_choice_normal, res(again, R.id.iv_main_voice_one_choice));
        click(again.findViewById(R.id.iv_main_voice_one_choice));
        assertEquals("warn_notice_one", AlarmSettingPrefs.getInstance().getVoiceType());
    }

    @Test
    public void voicePreviewPlaysOneTuneAtATime() {
        // Both tunes get media info so ShadowMediaPlayer can prepare them. The listener keeps
        // every created player in order, so players.get(n) is the n-th preview started.
        for (int raw : new int[]{R.raw.warn_voice_one, R.raw.warn_voice_two}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.doyao.bodyguard/" + raw),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<MainActivity> controller = loginAtStart();
        MainActivity main = controller.get();

        click(main.findViewById(R.id.layout_voice_one_state));
        assertEquals(1, players.size());
        assertEquals(R.raw.warn_voice_one, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
        assertEquals(R.drawable.app__player_started, res(main, R.id.iv_main_voice_one_state));

        click(main.findViewById(R.id.layout_voice_two_state));
        // Starting tune two puts player one in END, the state after release, and plays on a new
        // player. Each preview uses its own player.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.raw.warn_voice_two, shadowOf(players.get(1)).getSourceResId());
        assertTrue(players.get(1).isPlaying());
        assertEquals(R.drawable.app__player_stopped, res(main, R.id.iv_main_voice_one_state));
        assertEquals(R.drawable.app__player_started, res(main, R.id.iv_main_voice_two_state));

        // Clicking the playing tune again stops and releases its player.
        click(main.findViewById(R.id.layout_voice_two_state));
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        assertEquals(R.drawable.app__player_stopped, res(main, R.id.iv_main_voice_two_state));

        click(main.findViewById(R.id.layout_voice_one_state));
        controller.pause();
        // The third preview's player is released when the activity pauses, and its icon returns to
        // stopped.
        assertEquals(State.END, shadowOf(players.get(2)).getState());
        assertEquals(R.drawable.app__player_stopped, res(main, R.id.iv_main_voice_one_state));
    }

    @Test
    public void flashlightAsksForPermissionsThenSwitchesTheTorch() {
        MainActivity main = loginAtStart().get();
        click(main.findViewById(R.id.iv_flashlight));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        // Asking for permissions opens no camera yet.
        assertNull(field(main, "mCamera"));

        // With camera denied, a dialog points to the permission settings and still no camera is
        // opened.
        main.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(lastDialogText().contains("请在设置-权限管理中"));
        assertNull(field(main, "mCamera"));

        String[] granted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // new int[3] is all zeros, which equals PERMISSION_GRANTED. The app is granted the same
        // permissions first, so the activity's own checks agree.
        main.onRequestPermissionsResult(asked.requestCode, granted, new int[3]);
        Camera torch = (Camera) field(main, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        assertTrue(shadowOf(torch).isPreviewing());

        // Switching the torch off releases the camera; switching it on again opens a new Camera
        // rather than reusing the released one.
        click(main.findViewById(R.id.iv_flashlight));
        assertTrue(shadowOf(torch).isReleased());
        assertEquals(R.drawable.app__flashlight_dusky, res(main, R.id.iv_flashlight));
        click(main.findViewById(R.id.iv_flashlight));
        assertEquals(R.drawable.app__flashlight_light, res(main, R.id.iv_flashlight));
        Camera second = (Camera) field(main, "mCamera");
        assertTrue(second != torch && shadowOf(second).isPreviewing());
    }

    @Test
    public void theServersAdIsShownWithItsButton() throws Exception {
        // The server fixture is reseeded so findUrl2 holds a URL before the ad is fetched. The
        // ad's button must open that URL with ACTION_VIEW and dismiss the popup.
        reseed("\"findUrl2\": \"\"", "\"findUrl2\": \"http://www.guard.example/find\"");
        MainActivity main = loginAtStart().get();
        waitFor("ad", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow ad = latestPopup();
        click(ad.getContentView().findViewById(R.id.ad_btn));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.guard.example/find", view.getDataString());
        assertFalse(ad.isShowing());
    }

    @Test
    public void menuOpensTheGuideAndServiceRecordsAndBackExits() {
        MainActivity main = loginAtStart().get();
        // The ad is closed first, so the menu becomes the latest popup.
        waitFor("ad", () -> latestPopup() != null);
        click(latestPopup().getContentView().findViewById(R.id.ad_close_icon));

        click(main.findViewById(R.id.menu_img));
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        click(menu.getContentView().findViewById(R.id.product_presentation_layout));
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the extra must be present and false.
        assertFalse(guide.getBooleanExtra("isAppFirstRun", true));
        assertFalse(menu.isShowing());

        click(main.findViewById(R.id.menu_img));
        // The menu popup object is reused, so the one captured earlier is clicked again.
        click(menu.getContentView().findViewById(R.id.for_record_layout));
        assertEquals(SeekHelpRecoderActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main.findViewById(R.id.menu_img));
        // With the menu open, back only closes the menu and shows no dialog.
        main.onBackPressed();
        assertFalse(menu.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        assertTrue(lastDialogText().contains("您确定要退出随身保镖？"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Another activity is built before confirming, so the positive button is seen to finish it
        // as well as the home screen and kill the process.
        Activity other = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertTrue(main.isFinishing() && other.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int res(Activity activity, int imageId) {
        // Compares by the resource id the drawable was created from, which Robolectric's shadow
        // records.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns Object so assertEquals compares boxed values with equals; for example, Integer 5
     * against a boxed int field holding 5 passes.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
