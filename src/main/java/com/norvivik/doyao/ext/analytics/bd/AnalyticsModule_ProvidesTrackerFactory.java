/*
 * Serves AnalyticsFacade to Dagger by calling providesTracker() on each get(). That method returns
 * the module's single PageTracker field, so every get() on one module yields the same tracker, and
 * resume and pause times share one map.
 */
package com.norvivik.doyao.ext.analytics.bd;

import com.norvivik.doyao.skeleton.analytics.AnalyticsFacade;

import dagger.internal.Factory;

/**
 * Delegates to AnalyticsModule.providesTracker() and rejects a null result.
 */
public final class AnalyticsModule_ProvidesTrackerFactory implements Factory<AnalyticsFacade> {
  private final AnalyticsModule module;

  public AnalyticsModule_ProvidesTrackerFactory(AnalyticsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AnalyticsFacade get() {
    AnalyticsFacade provided = module.providesTracker();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AnalyticsFacade> create(AnalyticsModule module) {
    return new AnalyticsModule_ProvidesTrackerFactory(module);
  }
}
