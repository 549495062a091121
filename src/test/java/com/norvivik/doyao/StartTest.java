/*
 * Drives the app's start screens: a first run routed from MainActivity to the guide, the guide's
 * pages and its intro video, and a saved login that the server refuses. Each test builds its
 * activities directly and reads the intent each one starts through
 * shadowOf(...).getNextStartedActivity(). Because that call consumes the intent, a null afterwards
 * proves that a click started nothing. Where the UI posts work, the main looper is idled before
 * the next step.
 */
package com.norvivik.doyao;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.VideoView;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.GuideActivity;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.app.ui.TeachVideoPlayActivity;
import com.norvivik.doyao.body.i.activities.LoginActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunOpensTheGuideThenTheSavedLoginLogsIn() {
        // Only create() is driven here. The assertions check that with fresh prefs, onCreate alone
        // already finishes MainActivity and queues GuideActivity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        assertEquals(GuideActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The saved login is checked through the shared AccountCache, which must now hold the user
        // whose dyId is DY_ID.
        loginAtStart();
        assertEquals(DY_ID, AccountCache.getInstance().getAccount().getUser().getDyId());
    }

    @Test
    public void theGuideShowsItsPagesItsVideoAndLeadsHome() {
        // A first-run guide has four pages. The button that leads home sits on the last one, index
        // 3.
        GuideActivity firstRun = guide(true);
        ViewPager pages = firstRun.findViewById(R.id.viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        // The false argument jumps to the page without smooth scrolling. Idling the main looper
        // then lets the pager settle before the button is clicked.
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(firstRun.findViewById(R.id.btn_activate));
        assertTrue(firstRun.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(firstRun).getNextStartedActivity().getComponent().getClassName());

        // A guide opened when it is not the first run has a single page, which holds the intro
        // video entry.
        GuideActivity guide = guide(false);
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        String video = UrlCommand.getInstance().VIDEO_PPROTECT_GUARD_INTRUDUCE_URL;
        // With Robolectric's default active network, which is not Wi-Fi, the click first asks
        // whether to play over a non-Wi-Fi connection. Confirming it starts the player with the
        // URL in the "spurl" extra.
        click(guide.findViewById(R.id.intruduction_view));
        assertTrue(lastDialogText().contains("非WIFI网络连接，是否继续播放视频？"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        // This intent is kept so that the player can be built from it further down.
        Intent play = shadowOf(guide).getNextStartedActivity();
        assertEquals(video, play.getStringExtra("spurl"));

        ConnectivityManager cm = (ConnectivityManager) guide.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a connected Wi-Fi network the same click skips the dialog and starts
        // TeachVideoPlayActivity directly.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(guide.findViewById(R.id.intruduction_view));
        Intent direct = shadowOf(guide).getNextStartedActivity();
        assertEquals(TeachVideoPlayActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(video, direct.getStringExtra("spurl"));
        // With no active network the click shows the no-network dialog and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(guide.findViewById(R.id.intruduction_view));
        assertTrue(lastDialogText().contains("无可用网络"));
        assertNull(shadowOf(guide).getNextStartedActivity());

        // The player is built from the intent the confirmed dialog produced, so it reads the same
        // "spurl".
        TeachVideoPlayActivity player = Robolectric.buildActivity(TeachVideoPlayActivity.class, play).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(video, view.getVideoURIString());
        // START shows that the player set the URI and then called start() during setup.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // The shadow plays nothing, so completion is fired by hand. The player is expected to
        // close itself when it comes.
        view.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aRefusedSavedLoginLeavesTheMainScreenAskingToLogIn() {
        // Not a first run, and the saved password is wrong, so MainActivity's automatic login is
        // refused. The refusal shows as a toast, and the account stays logged out.
        AppPrefs.getInstance().setAppFirstRun(false);
        LoginPrefs.getInstance().setUserName(ACCOUNT);
        LoginPrefs.getInstance().setUserPassword("654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountCache.getInstance().isAccountLogin());

        forgetLastTap();
        // A raw ACTION_DOWN on the progress layout while logged out brings up the login prompt.
        main.findViewById(R.id.progress_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(lastDialogText().contains("您现在尚未登录，马上登录？"));
        // Two seconds of idling must leave the progress layout on screen behind the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.findViewById(R.id.progress_layout).isShown());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative));

        // The menu popup's record entry also asks a logged-out user to log in. Its positive
        // button, labelled 登录, starts LoginActivity.
        click(main.findViewById(R.id.menu_img));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.for_record_layout));
        Button login = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive);
        assertEquals("登录", login.getText().toString());
        click(login);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a fully set-up GuideActivity from the app's own actionView intent, which carries the
     * firstRun flag.
     */
    private static GuideActivity guide(boolean firstRun) {
        return Robolectric.buildActivity(GuideActivity.class,
                GuideActivity.actionView(RuntimeEnvironment.getApplication(), firstRun)).setup().get();
    }
}
