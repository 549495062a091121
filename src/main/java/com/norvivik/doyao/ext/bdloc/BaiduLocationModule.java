/*
 * Binds LocationFacade to one LocationManagerFacade in the singleton scope and adds this module to
 * the set of AppLifecycleCallback bindings. Its initialize and shutdown do nothing.
 */
package com.norvivik.doyao.ext.bdloc;

import android.app.Application;

import com.norvivik.doyao.skeleton.AppLifecycleCallback;
import com.norvivik.doyao.skeleton.location.LocationFacade;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the location facade, and itself as a lifecycle callback.
 */
@dagger.Module
public class BaiduLocationModule implements AppLifecycleCallback {

    @Provides
    @Singleton
    LocationFacade providesLocationRequest() {
        return new LocationManagerFacade();
    }

    /**
     * Type SET adds one element to a Set<AppLifecycleCallback> instead of making a single binding.
     */
    @Provides(type = Provides.Type.SET)
    @Singleton
    AppLifecycleCallback providesLifecycleCallback() {
        return this;
    }

    @Override
    public void initialize(Application application, boolean isMainProcess) {
    }

    @Override
    public void shutdown(Application application, boolean isMainProcess) {
    }
}
