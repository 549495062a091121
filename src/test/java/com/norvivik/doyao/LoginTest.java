/*
 * Checks login through LoginActivity against the test server. A good login is cached and saved,
 * then MainActivity receives the login's intent and runs its three-step home guide. Empty fields,
 * a wrong password and a stopped server are each refused. Results are read from AccountCache,
 * LoginPrefs, AppPrefs, toasts, dialogs and the window's views.
 */
package com.norvivik.doyao;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.ui.MainActivity;
import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.LoginActivity;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.UrlCommand;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void goodLoginIsKeptAndGoesHomeWhereTheGuideRuns() {
        AppPrefs.getInstance().setAppFirstRun(false);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Without a saved login, the home screen shows the wrong-credentials toast. It is then
        // paused and stopped so the same controller can take the login's intent.
        waitFor("no saved login", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        home.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, ACCOUNT, PASSWORD);
        waitFor("login", () -> AccountCache.getInstance().isAccountLogin());
        assertEquals(DY_ID, AccountCache.getInstance().getAccount().getUser().getDyId());
        assertEquals(ACCOUNT, LoginPrefs.getInstance().getUserName());
        assertEquals(PASSWORD, LoginPrefs.getInstance().getUserPassword());
        // A good login saves the name, the password and the auto-login flag.
        assertTrue(LoginPrefs.getInstance().isAutoLogin());
        assertTrue(login.isFinishing());
        Intent goHome = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), goHome.getComponent().getClassName());

        // The intent LoginActivity started is delivered to the existing home controller, which is
        // then restarted and resumed.
        MainActivity main = home.newIntent(goHome).restart().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After login the WebView cookie store holds a session cookie for BASE_URL.
        assertTrue(CookieManager.getInstance().getCookie(UrlCommand.getInstance().BASE_URL).startsWith("JSESSIONID="));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View step1 = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(texts(step1).contains("选择求助时的录像时长"));
        View hint = ((ViewGroup) step1).getChildAt(0);
        View anchor = main.findViewById(com.norvivik.doyao.body.app.R.id.default_recordingtime_layout);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        // The hint's top margin is the anchor's window y minus the anchor's height; an anchor at
        // y=400 with height 60 gives 340.
        assertEquals(at[1] - anchor.getHeight(), ((FrameLayout.LayoutParams) hint.getLayoutParams()).topMargin);

        click(step1);
        // Clicking a layer step removes it from the decor view. Step two is a popup dismissed
        // through main_mask2, and step three is another layer.
        assertNull(step1.getParent());
        PopupWindow step2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(step2.isShowing() && texts(step2.getContentView()).contains("点击警报声可试听"));
        click(step2.getContentView().findViewById(com.norvivik.doyao.body.app.R.id.main_mask2));
        assertFalse(step2.isShowing());
        View step3 = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(texts(step3).contains("按住启动按钮"));
        // The guide flag stays false until the last step is clicked, then turns true.
        assertFalse(AppPrefs.getInstance().isShowMainGuide());
        click(step3);
        assertNull(step3.getParent());
        assertTrue(AppPrefs.getInstance().isShowMainGuide());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, ACCOUNT, "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // An account of only a space counts as empty, like an empty password, so no request is
        // sent and no wait dialog appears.
        submit(login, " ", PASSWORD);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull("no request, no wait dialog", ShadowDialog.getLatestDialog());

        submit(login, ACCOUNT, "654321");
        // The wait lasts until both the refusal toast is shown and the wait dialog is hidden.
        // Nothing is cached or saved, and the saved name stays "".
        waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AccountCache.getInstance().isAccountLogin());
        assertEquals("", LoginPrefs.getInstance().getUserName());
        assertFalse(login.isFinishing());

        // With the server stopped, the same good credentials get the network-failure toast
        // instead.
        server.stop();
        submit(login, ACCOUNT, PASSWORD);
        waitFor("failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountCache.getInstance().isAccountLogin());
    }

    private static void submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Both fields are filled before the click, so each call replaces whatever the previous
        // submit left.
        click(login.findViewById(R.id.btn_login));
    }
}
