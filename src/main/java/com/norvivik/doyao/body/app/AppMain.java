/*
 * Boots the application: builds the component and hands it to Skeleton, sets the user module's
 * three URLs from build constants, then runs Skeleton's post-initialization.
 */
package com.norvivik.doyao.body.app;

import android.support.multidex.MultiDexApplication;

import com.norvivik.doyao.body.i.UserModule;
import com.norvivik.doyao.skeleton.Skeleton;

public class AppMain extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Skeleton.initialize(createComponent());
        UserModule.initUrl(BuildConfig.BODYGUARD_APP_BASE_URL,
                BuildConfig.BODYGUARD_APP_VIDEO_INTRO_URL,
                BuildConfig.BODYGUARD_NOTIFY_URL);
        // Runs only after the URLs are set, so post-initialization sees them in place.
        Skeleton.postInitialize(this);
    }

    protected AppComponent createComponent() {
        return DaggerAppComponent.builder()
                .module(new Skeleton.Module(this))
                .build();
    }
}
