/*
 * Answers location queries from the system's cached fixes and never starts a new fix.
 * lastKnownLocation asks the GPS provider, falls back to the network provider and converts the fix
 * to a Geolocation. requestPeriodically calls it on the caller's Timer thread and posts each
 * result, null included, to the main looper, so callbacks run on the UI thread.
 */
package com.norvivik.doyao.ext.bdloc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.location.Geolocation;
import com.norvivik.doyao.skeleton.location.LocationFacade;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LocationFacade over Android's LocationManager: the last known GPS fix, else the network one.
 */
class LocationManagerFacade implements LocationFacade {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void requestPeriodically(Timer timer, long delay, long period, final ResultCallback callback) {
        // The caller owns the Timer: cancelling it stops the updates, and scheduling on a
        // cancelled Timer throws IllegalStateException.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Geolocation geolocation = lastKnownLocation();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceiveLocation(geolocation);
                    }
                });
            }
        }, delay, period);
    }

    /**
     * Null when there is no fix or no location permission.
     */
    @Override
    public Geolocation lastKnownLocation() {
        LocationManager manager = (LocationManager) Skeleton.app().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network fix is used only when GPS has none, even if the network fix is newer.
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return fix == null ? null : new Geolocation(fix.getLatitude(), fix.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }
}
