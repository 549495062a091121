/*
 * Tests the hold-to-start button on MainActivity. press() sends a touch-down and advances the main
 * looper, so how long the button is held is set by virtual time. The tests check the ring views,
 * the vibration, and whether PProtectActivity is started for a result with the chosen settings as
 * extras. grant() and mediaParams() supply camera and audio permission and stored media
 * parameters; holdUntilDialog() confirms that a missing permission, too few minutes or an expired
 * membership stops the start with a dialog. A cancelled result or a closed dialog always leaves
 * the button visible again.
 */
package com.norvivik.doyao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.i.activities.RechargeActivity;
import com.norvivik.doyao.body.i.data.prefs.AlarmSettingPrefs;
import com.norvivik.doyao.call.activity.GetMediaParamActivity;
import com.norvivik.doyao.call.activity.PProtectActivity;

import net.majorkernelpanic.streaming.data.prefs.StreamPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartButtonTest extends AppTestCase {

    @Test
    public void holdingStartOpensTheGuardWithTheChosenSettings() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mediaParams();
        AlarmSettingPrefs.getInstance().saveIsFlashLight(true);
        MainActivity main = loginAtStart().get();
        // Picks 5 minutes, turns the sound off and chooses the second voice; the extras below
        // carry these choices.
        click(main.findViewById(R.id.tv_5_min));
        click(main.findViewById(R.id.sound_switch));
        click(main.findViewById(R.id.iv_main_voice_two_choice));

        // After 1000 ms of holding, the button is hidden and the starting view shown, but nothing
        // has vibrated yet.
        View start = press(main, 1000);
        assertEquals(View.INVISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_main_starting).getVisibility());
        assertNull(shadowOf(vibrator(main)).getPattern());
        idle(600);
        // At 1600 ms in all the vibration has begun, and its pattern's second element is 600.
        assertEquals(600, shadowOf(vibrator(main)).getPattern()[1]);
        // The guard is started for a result; peek leaves the entry for
        // getNextStartedActivityForResult below.
        waitFor("guard", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Lifting the finger once the guard has started does not bring the button back.
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.INVISIBLE, start.getVisibility());

        ShadowActivity.IntentForResult guard = shadowOf(main).getNextStartedActivityForResult();
        Intent i = guard.intent;
        assertEquals(PProtectActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(DY_ID, i.getStringExtra("dyId"));
        assertEquals(ACCOUNT, i.getStringExtra("phone"));
        assertEquals("张三", i.getStringExtra("name"));
        assertEquals(5, i.getIntExtra("recording_time", 0));
        assertFalse(i.getBooleanExtra("isAlarmVoiceOn", true));
        assertEquals(2, i.getIntExtra("alarmVoiceType", 0));
        assertTrue(i.getBooleanExtra("isFlashLightOn", false));
        // The seeded 30 minutes of the account.
        assertEquals(30, i.getIntExtra("surplusTime", 0));
        assertEquals("http://guard.example:4405/guard_ws", i.getStringExtra("BASE_URL"));
        assertEquals("http://guard.example:4405/guard_fs", i.getStringExtra("FILE_UPLOAD_BASE_URL"));
        // No emergency phone extra is sent for this account.
        assertFalse(i.hasExtra("emegencyPhone"));

        // A cancelled result from the guard shows the button again.
        shadowOf(main).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, start.getVisibility());
    }

    @Test
    public void releasedEarlyTheRingIsCancelledAndNothingIsAsked() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mediaParams();
        MainActivity main = loginAtStart().get();
        // Released after 1000 ms, before the ring is full: the screen returns to its idle layout
        // at once.
        View start = press(main, 1000);
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_main_starting).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_bottom).getVisibility());
        // Two more seconds pass with no vibration, no started activity and no dialog left showing.
        idle(2000);
        settle(500);
        assertNull(shadowOf(vibrator(main)).getPattern());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingPermissionsMediaParametersMinutesOrNetworkStopTheStart() throws Exception {
        MainActivity main = loginAtStart().get();
        // Each missing permission is reported in turn: the camera first, then audio once the
        // camera is granted.
        holdUntilDialog(main, "请在设置-权限管理-摄像头中，允许随身保镖使用摄像头");
        grant(Manifest.permission.CAMERA);
        holdUntilDialog(main, "请在设置-权限管理-录音中");
        grant(Manifest.permission.RECORD_AUDIO);

        // With permissions but no stored media parameters, holding starts GetMediaParamActivity
        // instead; cancelling it shows the button again.
        View start = press(main, 1600);
        waitFor("probe", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent probe = shadowOf(main).getNextStartedActivity();
        assertEquals(GetMediaParamActivity.class.getName(), probe.getComponent().getClassName());
        shadowOf(main).receiveResult(probe, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, start.getVisibility());

        mediaParams();
        // Using all 30 minutes leaves none, so the start is refused by dialog.
        useMinutes(30);
        holdUntilDialog(main, "您的摇一摇服务时长不足，无法享有客服服务。");

        // With the test server stopped, the start's request fails with a network toast and starts
        // nothing.
        server.stop();
        press(main, 1600);
        waitFor("failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, start.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anExpiredMembershipIsPromptedOnceAndRefusesTheStart() throws Exception {
        // Zero vipDays makes the membership expired.
        reseed("\"vipDays\": 180", "\"vipDays\": 0");
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mediaParams();
        AppPrefs.getInstance().setShowedMainGuide(true);
        ActivityController<MainActivity> controller = loginAtStart();
        MainActivity main = controller.get();
        controller.pause().resume();
        waitFor("prompt", () -> lastDialogText().contains("您的会员已过期"));
        assertTrue(lastDialogText().contains("您的会员已过期，开通会员后才可使用。"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        settle(800);
        // Counted over all dialogs shown: the resume did not repeat the prompt, but holding start
        // still shows it and starts nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d.getWindow().getDecorView()).contains("您的会员已过期")).count());

        holdUntilDialog(main, "您的会员已过期，开通会员后才可使用。");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Holds the start button until the ring is full and a dialog says the text; its button restores the screen. */
    private static void holdUntilDialog(MainActivity main, String text) {
        // The last dialog is kept, so the wait ends only on a newer one that is showing.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        View start = press(main, 1600);
        waitFor(text, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(lastDialogText().contains(text));
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative);
        // The negative button closes the dialog when it is visible, otherwise the positive one.
        click(button.getVisibility() == View.VISIBLE ? button : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertEquals(View.VISIBLE, start.getVisibility());
    }

    /** Puts a finger on the start button and keeps it there. */
    private static View press(MainActivity main, long millis) {
        forgetLastTap();
        View start = main.findViewById(R.id.progress_layout);
        // No ACTION_UP is sent here; the finger stays down until a caller sends one.
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor advances the main looper's clock and runs everything due, which is how the hold
        // lasts the given time.
        idle(millis);
        return start;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The media parameters GetMediaParamActivity stores once measured. */
    private static void mediaParams() {
        // Writes the two keys the probe test shows GetMediaParamActivity storing, so a start goes
        // on without starting the probe.
        StreamPrefs.getInstance().getPrefs().edit().putString("libstreaming-h264-mr-15,640,480", "x")
                .putString("libstreaming-aac-8000", "x").apply();
    }

    private static Vibrator vibrator(Activity main) {
        return (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
