/*
 * Dagger factory that hands out the LocationObserver bound by LocationDispatcherModule. Each get()
 * calls the module's dispatcher() method, which returns the module instance itself. A null result
 * is turned into a NullPointerException instead of being passed to the caller.
 */
package com.norvivik.doyao.body.app.dispatcher;

import com.norvivik.doyao.skeleton.location.LocationObserver;

import dagger.internal.Factory;

/**
 * Delegates to LocationDispatcherModule.dispatcher() and rejects a null result.
 */
public final class LocationDispatcherModule_DispatcherFactory implements Factory<LocationObserver> {
  private final LocationDispatcherModule module;

  public LocationDispatcherModule_DispatcherFactory(LocationDispatcherModule module) {
    // The assert only runs when assertions are enabled, so a null module may be stored and fail
    // later, on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationObserver get() {
    LocationObserver provided = module.dispatcher();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationObserver> create(LocationDispatcherModule module) {
    return new LocationDispatcherModule_DispatcherFactory(module);
  }
}
