package com.norvivik.doyao.skeleton.analytics;

import android.app.Activity;

/**
 * Page tracking: told when each screen is resumed and paused.
 */
public interface AnalyticsFacade {
    void trackResume(Activity activity);

    void trackPause(Activity activity);
}
