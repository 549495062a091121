/*
 * Serves ShareFacade: each get() returns the NorvivikShareModule instance itself, since the module
 * implements ShareFacade, so every call on one factory yields the same object. A null result would
 * raise NullPointerException, and the assert runs only with assertions enabled.
 */
package com.norvivik.doyao.ext.share;

import com.norvivik.doyao.skeleton.share.ShareFacade;

import dagger.internal.Factory;

/**
 * Delegates to NorvivikShareModule.providesShareNavigator() and rejects a null result.
 */
public final class NorvivikShareModule_ProvidesShareNavigatorFactory implements Factory<ShareFacade> {
  private final NorvivikShareModule module;

  public NorvivikShareModule_ProvidesShareNavigatorFactory(NorvivikShareModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ShareFacade get() {
    ShareFacade provided = module.providesShareNavigator();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ShareFacade> create(NorvivikShareModule module) {
    return new NorvivikShareModule_ProvidesShareNavigatorFactory(module);
  }
}
