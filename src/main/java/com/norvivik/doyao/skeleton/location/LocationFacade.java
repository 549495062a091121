package com.norvivik.doyao.skeleton.location;

import android.support.annotation.Nullable;

import java.util.Timer;

/**
 * The device's position.
 */
public interface LocationFacade {
    /**
     * Hands the current fix (or null) to the callback on the main thread, after delay ms and then
     * every period ms, on the caller's timer.
     */
    void requestPeriodically(Timer timer, long delay, long period, ResultCallback callback);

    /**
     * The last known fix, or null.
     */
    @Nullable
    Geolocation lastKnownLocation();

    interface ResultCallback {
        void onReceiveLocation(@Nullable Geolocation geolocation);
    }
}
