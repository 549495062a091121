/*
 * Serves LocationFacade: each get() calls providesLocationRequest(), which builds a new
 * LocationManagerFacade, and throws NullPointerException on null. The factory caches nothing, so
 * singleton sharing is left to the component that holds it.
 */
package com.norvivik.doyao.ext.bdloc;

import com.norvivik.doyao.skeleton.location.LocationFacade;

import dagger.internal.Factory;

/**
 * Delegates to BaiduLocationModule.providesLocationRequest() and rejects a null result.
 */
public final class BaiduLocationModule_ProvidesLocationRequestFactory implements Factory<LocationFacade> {
  private final BaiduLocationModule module;

  public BaiduLocationModule_ProvidesLocationRequestFactory(BaiduLocationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationFacade get() {
    LocationFacade provided = module.providesLocationRequest();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationFacade> create(BaiduLocationModule module) {
    return new BaiduLocationModule_ProvidesLocationRequestFactory(module);
  }
}
