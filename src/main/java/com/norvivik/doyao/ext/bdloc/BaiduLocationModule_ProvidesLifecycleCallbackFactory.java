/*
 * Serves this module's part of the AppLifecycleCallback set. Each get() wraps the module instance
 * from providesLifecycleCallback() in an immutable one-element set, which Dagger merges with the
 * other contributions. Callers cannot add to the returned set.
 */
package com.norvivik.doyao.ext.bdloc;

import com.norvivik.doyao.skeleton.AppLifecycleCallback;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

/**
 * Wraps BaiduLocationModule.providesLifecycleCallback() in a one-element set for the AppLifecycleCallback multibinding.
 */
public final class BaiduLocationModule_ProvidesLifecycleCallbackFactory implements Factory<Set<AppLifecycleCallback>> {
  private final BaiduLocationModule module;

  public BaiduLocationModule_ProvidesLifecycleCallbackFactory(BaiduLocationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AppLifecycleCallback> get() {
    return Collections.singleton(module.providesLifecycleCallback());
  }

  public static Factory<Set<AppLifecycleCallback>> create(BaiduLocationModule module) {
    return new BaiduLocationModule_ProvidesLifecycleCallbackFactory(module);
  }
}
