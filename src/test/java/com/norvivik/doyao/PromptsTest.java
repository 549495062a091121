/*
 * Logs in through the app's start flow and checks the dialogs and banner MainActivity shows, based
 * on remaining minutes, membership days, phone number, emergency contact and login count. shown()
 * counts every dialog shown so far whose view tree holds a text. A count still at 1 after another
 * pause and resume proves that a prompt was not repeated. Guide flags are set beforehand where the
 * shown-dialog counts depend on them.
 */
package com.norvivik.doyao;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.i.activities.LoginActivity;
import com.norvivik.doyao.body.i.activities.MySecurityInfoActivity;
import com.norvivik.doyao.body.i.activities.PersonalInfoActivity;
import com.norvivik.doyao.body.i.activities.VerificaPhoneActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.call.data.prefs.MediaPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's prompts after a login, by the account's state on the server. */
public class PromptsTest extends AppTestCase {

    @Test
    public void oneMinuteLeftAndNoEmergencyContactArePromptedOnce() throws Exception {
        // Using 29 of the seeded 30 minutes leaves 1, the case for the one-minute prompt.
        useMinutes(29);
        AppPrefs.getInstance().setShowedMainGuide(true);
        MediaPrefs.getInstance().setShowedCallGuide(true);
        ActivityController<MainActivity> controller = loginAtStart();
        // The prompts are awaited after a pause and resume of the logged-in main screen.
        controller.pause().resume();
        waitFor("prompts", () -> shown("填写紧急联系人后") == 1);
        assertEquals(1, shown("您的摇一摇服务时长还剩1分钟，请及时充值。"));
        assertEquals(0, shown("过期"));
        // With these prompts showing, the top banner stays hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.view_top_metion).getVisibility());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertEquals(PersonalInfoActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // A further resume must not repeat either prompt, so both counts stay at 1.
        controller.pause().resume();
        settle(800);
        assertEquals(1, shown("填写紧急联系人后"));
        assertEquals(1, shown("还剩1分钟"));
    }

    @Test
    public void theSafetyPromptComesOnEveryFifthLogin() {
        // Three recorded logins plus the one in loginAtStart make four; the manual login below is
        // the fifth, when the tip is due.
        for (int i = 0; i < 3; i++) {
            LoginPrefs.getInstance().addLoginCount(DY_ID);
        }
        ActivityController<MainActivity> main = loginAtStart();
        main.pause().resume();
        // Waits for the flag to read false before checking that no tip is shown at the fourth
        // login.
        waitFor("check", () -> !AppPrefs.getInstance().isPromptedModifyUserInfo(DY_ID));
        View tip = main.get().findViewById(R.id.view_top_metion);
        assertEquals(View.GONE, tip.getVisibility());

        main.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        click(login.findViewById(R.id.btn_login));
        waitFor("fifth login", () -> LoginPrefs.getInstance().getLoginCount(DY_ID) == 5);
        // The intent LoginActivity started is delivered to the existing main screen, which
        // restarts and resumes with it.
        main.newIntent(shadowOf(login).getNextStartedActivity()).restart().resume();
        waitFor("safety prompt", () -> tip.getVisibility() == View.VISIBLE);
        // While the tip shows, the personal center is hidden; following the tip hides the tip and
        // brings the center back.
        assertEquals(View.GONE, main.get().findViewById(R.id.personal_center_layout).getVisibility());
        click(tip.findViewById(R.id.metion_tv_jump));
        assertEquals(MySecurityInfoActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.personal_center_layout).getVisibility());

        // Another resume after the tip was followed must not show it again.
        main.pause().resume();
        settle(800);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void anEndingMembershipAndAMissingPhoneArePrompted() throws Exception {
        // Twenty membership days and a null phone make both prompts due.
        reseed("\"vipDays\": 180", "\"vipDays\": 20", "\"phone\": \"13800000000\"", "\"phone\": null");
        AppPrefs.getInstance().setShowedMainGuide(true);
        MainActivity start = loginAtStart().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, MainActivity.actionView(start)).setup().get();
        // The bind-phone prompt is shown at once when the second main screen is created.
        assertEquals(1, shown("为了给您正常提供服务,请绑定手机号码!"));
        waitFor("ending", () -> shown("您的会员还有1个月即将过期，请及时续费。") == 1);
        assertFalse(MainActivity.isLogin);

        forgetLastTap();
        View startButton = home.findViewById(R.id.progress_layout);
        // Holding the start button for 1600 ms with no phone shows the bind prompt a second time.
        startButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor("bind prompt", () -> shown("请绑定手机号码") == 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertEquals(VerificaPhoneActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, startButton.getVisibility());
    }

    /**
     * Counts all dialogs shown so far, not just those still showing.
     */
    private static long shown(String text) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d.getWindow().getDecorView()).contains(text)).count();
    }
}
