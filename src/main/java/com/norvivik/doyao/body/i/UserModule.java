/*
 * A Dagger module that offers itself to the app twice, as a lifecycle callback and as an account
 * observer, adding itself to each multibound set. It also binds a new UserCenterNavigator as the
 * singleton skeleton navigator. Its lifecycle and account callbacks have empty bodies. initUrl is
 * static, so the three URLs can reach the UrlCommand singleton before any module instance exists.
 */
package com.norvivik.doyao.body.i;

import android.app.Application;

import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.skeleton.AppLifecycleCallback;
import com.norvivik.doyao.skeleton.account.AccountObserver;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UserModule implements AppLifecycleCallback, AccountObserver {

    public static void initUrl(String baseUrl, String videoUrl, String notifyUrl) {
        UrlCommand.getInstance().initUrl(baseUrl, videoUrl, notifyUrl);
    }

    /**
     * Type.SET adds this instance to a set of callbacks, so other modules can add their own to the
     * same set.
     */
    @Provides(type = Provides.Type.SET)
    @Singleton
    public AppLifecycleCallback providesLifecycleCallback() {
        return this;
    }

    @Override
    public void initialize(Application application,
                           boolean isMainProcess) {

    }

    @Override
    public void shutdown(Application application,
                         boolean isMainProcess) {
    }

    @Override
    public void onAccountChanged(String dyId,
                                 String token,
                                 FireType action) {

    }

    @Provides(type = Provides.Type.SET)
    @Singleton
    AccountObserver accountObserver() {
        return this;
    }

    @Provides @Singleton
    com.norvivik.doyao.skeleton.account.UserCenterNavigator providesUserCenterNavigator() {
        return new UserCenterNavigator();
    }

}
