/*
 * Hands out the Application that the module was constructed with. Each get() asks the module
 * again, so every caller receives the same instance the module holds.
 */
package com.norvivik.doyao.skeleton;

import android.app.Application;

import dagger.internal.Factory;

/**
 * Delegates to Skeleton.Module.providesApplication() and rejects a null result.
 */
public final class Skeleton$Module_ProvidesApplicationFactory implements Factory<Application> {
  private final Skeleton.Module module;

  public Skeleton$Module_ProvidesApplicationFactory(Skeleton.Module module) {
    // The assert only runs with assertions enabled; a null module would otherwise fail later in
    // get() with a NullPointerException.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    Application provided = module.providesApplication();
    // This fires when the module was built with a null Application.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Application> create(Skeleton.Module module) {
    return new Skeleton$Module_ProvidesApplicationFactory(module);
  }
}
