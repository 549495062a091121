/*
 * Stores login details in the private preferences file "bodyguard_login" behind a lazily built
 * singleton tied to the application context. Each setter writes with apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.norvivik.doyao.body.i.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvivik.doyao.skeleton.Skeleton;

/**
 * 登录信息缓存: user name, plain password, auto-login flag and a login count per dyId.
 */
public class LoginPrefs {

    private static final String PREF_NAME = "bodyguard_login";
    private static final String USER_NAME = "user_name";
    private static final String USER_PASSWORD = "user_password";
    private static final String AUTO_LOGIN = "auto_login";
    /**
     * Only a prefix: the key is this plus the dyId, e.g. "login_count_42" for dyId "42".
     */
    private static final String LOGIN_COUNT = "login_count_";

    private static LoginPrefs instance;

    private SharedPreferences prefs;

    /**
     * synchronized so that two threads calling at once still build one instance.
     */
    public static synchronized LoginPrefs getInstance() {
        if (instance == null) {
            instance = new LoginPrefs(Skeleton.app());
        }
        return instance;
    }

    private LoginPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getUserName() {
        // An empty string, not null, when nothing has been saved.
        return prefs.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        prefs.edit().putString(USER_NAME, userName).apply();
    }

    public String getUserPassword() {
        return prefs.getString(USER_PASSWORD, "");
    }

    public void setUserPassword(String password) {
        prefs.edit().putString(USER_PASSWORD, password).apply();
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs.edit().putBoolean(AUTO_LOGIN, autoLogin).apply();
    }

    public int getLoginCount(String dyId) {
        return prefs.getInt(LOGIN_COUNT + dyId, 0);
    }

    /**
     * Reads the current count, 0 when none is stored, and stores it plus one, so 3 becomes 4.
     */
    public void addLoginCount(String dyId) {
        prefs.edit().putInt(LOGIN_COUNT + dyId, getLoginCount(dyId) + 1).apply();
    }
}
