/*
 * Puts the module itself into the AppLifecycleCallback multibinding. Each get() calls
 * lifecycleCallback() and wraps its result in a one-element set, so this factory contributes
 * exactly one entry.
 */
package com.norvivik.doyao.skeleton;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

/**
 * Wraps Skeleton.Module.lifecycleCallback() in a one-element set for the AppLifecycleCallback multibinding.
 */
public final class Skeleton$Module_LifecycleCallbackFactory implements Factory<Set<AppLifecycleCallback>> {
  private final Skeleton.Module module;

  public Skeleton$Module_LifecycleCallbackFactory(Skeleton.Module module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AppLifecycleCallback> get() {
    // Collections.singleton returns an immutable set. A null from the module would be wrapped
    // rather than rejected.
    return Collections.singleton(module.lifecycleCallback());
  }

  public static Factory<Set<AppLifecycleCallback>> create(Skeleton.Module module) {
    return new Skeleton$Module_LifecycleCallbackFactory(module);
  }
}
