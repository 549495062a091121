package com.norvivik.doyao.body.app.dispatcher;

import com.norvivik.doyao.skeleton.location.LocationObserver;

import dagger.Provides;

/**
 * Provides the location dispatcher, which is this module itself.
 */
@dagger.Module
public class LocationDispatcherModule implements LocationObserver {

    @Provides
    LocationObserver dispatcher() {
        return this;
    }
}
