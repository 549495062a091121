/*
 * Supplies the app's PackageInfo. Each get() calls the module, which looks the PackageInfo up
 * through AppContext every time, so no result is cached here.
 */
package com.norvivik.doyao.skeleton;

import android.content.pm.PackageInfo;

import dagger.internal.Factory;

/**
 * Delegates to Skeleton.Module.providesPackageInfo() and rejects a null result.
 */
public final class Skeleton$Module_ProvidesPackageInfoFactory implements Factory<PackageInfo> {
  private final Skeleton.Module module;

  public Skeleton$Module_ProvidesPackageInfoFactory(Skeleton.Module module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PackageInfo get() {
    // Each call triggers a fresh lookup in AppContext.getPackageInfo.
    PackageInfo provided = module.providesPackageInfo();
    // A failed lookup that returns null surfaces here as a NullPointerException rather than as a
    // null PackageInfo.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PackageInfo> create(Skeleton.Module module) {
    return new Skeleton$Module_ProvidesPackageInfoFactory(module);
  }
}
