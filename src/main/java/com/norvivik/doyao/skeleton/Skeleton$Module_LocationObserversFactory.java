/*
 * Contributes one LocationObserver, taken from the module, to the LocationObserver multibinding.
 * Each get() calls locationObservers() afresh and wraps its result in a one-element set.
 */
package com.norvivik.doyao.skeleton;

import com.norvivik.doyao.skeleton.location.LocationObserver;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

/**
 * Wraps Skeleton.Module.locationObservers() in a one-element set for the LocationObserver multibinding.
 */
public final class Skeleton$Module_LocationObserversFactory implements Factory<Set<LocationObserver>> {
  private final Skeleton.Module module;

  public Skeleton$Module_LocationObserversFactory(Skeleton.Module module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<LocationObserver> get() {
    // The set is immutable and holds whatever the module returned. That is currently the
    // Skeleton.Module instance itself, because its method returns this.
    return Collections.singleton(module.locationObservers());
  }

  public static Factory<Set<LocationObserver>> create(Skeleton.Module module) {
    return new Skeleton$Module_LocationObserversFactory(module);
  }
}
