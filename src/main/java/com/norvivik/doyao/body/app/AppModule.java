/*
 * Supplies the app's own navigator and registers this module as an account observer, while pulling
 * in the skeleton, share, location, user, pay, analytics and Wx pay modules.
 */
package com.norvivik.doyao.body.app;

import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.i.UserModule;
import com.norvivik.doyao.ext.alipay.PayModule;
import com.norvivik.doyao.ext.analytics.bd.AnalyticsModule;
import com.norvivik.doyao.ext.bdloc.BaiduLocationModule;
import com.norvivik.doyao.ext.share.NorvivikShareModule;
import com.norvivik.doyao.ext.wxpay.WxPayModule;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.account.AccountObserver;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(includes = {Skeleton.Module.class,
            NorvivikShareModule.class,
            BaiduLocationModule.class,
            UserModule.class,
            PayModule.class,
            AnalyticsModule.class,
            WxPayModule.class})
public class AppModule implements AccountObserver {

    // Singleton scope makes the component wrap this in a ScopedProvider, so every request gets the
    // same navigator instance.
    @Provides
    @Singleton
    com.norvivik.doyao.skeleton.app.AppNavigator appNavigator() {
        return new com.norvivik.doyao.body.app.AppNavigator();
    }

    // Only a login event marks the given dyId as already prompted to modify user info; logout or
    // any other type leaves prefs untouched.
    @Override public void onAccountChanged(String dyId, String token, FireType type) {
        if (type == FireType.ACCOUNT_LOGIN) {
            AppPrefs.getInstance().setPromptedModifyUserInfo(dyId, true);
        }
    }

    // SET type contributes this very module instance as one element of the account-observer set,
    // which the component merges with the user module's contribution.
    @Provides(type = Provides.Type.SET) @Singleton
    AccountObserver accountObserver() {
        return this;
    }
}
