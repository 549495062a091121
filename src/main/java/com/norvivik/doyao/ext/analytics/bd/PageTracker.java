/*
 * Stores the elapsed-realtime reading when an activity resumes, keyed by that activity. On pause
 * it removes the entry and logs the difference in milliseconds.
 */
package com.norvivik.doyao.ext.analytics.bd;

import android.app.Activity;
import android.os.SystemClock;

import com.norvivik.doyao.skeleton.analytics.AnalyticsFacade;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Times each page from resume to pause and logs the time with Timber.
 */
class PageTracker implements AnalyticsFacade {
    private final Map<Activity, Long> resumedAt = new HashMap<>();

    @Override
    public void trackResume(Activity activity) {
        resumedAt.put(activity, SystemClock.elapsedRealtime());
    }

    @Override
    public void trackPause(Activity activity) {
        // Removing the entry means a pause with no earlier resume logs nothing, and paused
        // activities are not kept in the map.
        Long start = resumedAt.remove(activity);
        if (start != null) {
            Timber.i("page %s shown for %d ms", activity.getClass().getSimpleName(),
                    SystemClock.elapsedRealtime() - start);
        }
    }
}
