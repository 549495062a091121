/*
 * Dagger set factory that contributes the AppLifecycleCallback from
 * UserModule.providesLifecycleCallback() to the Set<AppLifecycleCallback> multibinding. Each get()
 * calls the module method again and returns a new immutable one-element set.
 */
package com.norvivik.doyao.body.i;

import com.norvivik.doyao.skeleton.AppLifecycleCallback;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

/**
 * Wraps UserModule.providesLifecycleCallback() in a one-element set for the AppLifecycleCallback multibinding.
 */
public final class UserModule_ProvidesLifecycleCallbackFactory implements Factory<Set<AppLifecycleCallback>> {
  private final UserModule module;

  public UserModule_ProvidesLifecycleCallbackFactory(UserModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AppLifecycleCallback> get() {
    return Collections.singleton(module.providesLifecycleCallback());
  }

  public static Factory<Set<AppLifecycleCallback>> create(UserModule module) {
    return new UserModule_ProvidesLifecycleCallbackFactory(module);
  }
}
