package com.norvivik.doyao.ext.analytics.bd;

import com.norvivik.doyao.skeleton.analytics.AnalyticsFacade;

import dagger.Provides;

/**
 * Provides the page tracker; every call hands out the same one, so a pause meets its resume.
 */
@dagger.Module
public class AnalyticsModule {
    private final PageTracker tracker = new PageTracker();

    @Provides
    AnalyticsFacade providesTracker() {
        return tracker;
    }
}
