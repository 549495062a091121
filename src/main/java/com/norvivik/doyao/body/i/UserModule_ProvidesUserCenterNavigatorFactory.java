/*
 * A Dagger factory that gets the navigator by calling providesUserCenterNavigator on the module
 * each time get runs. A null result throws NullPointerException, so no null is handed on. create
 * is the static way to wrap a module.
 */
package com.norvivik.doyao.body.i;

import dagger.internal.Factory;

public final class UserModule_ProvidesUserCenterNavigatorFactory implements
    Factory<com.norvivik.doyao.skeleton.account.UserCenterNavigator> {
  private final UserModule module;

  public UserModule_ProvidesUserCenterNavigatorFactory(UserModule module) {
    // This check runs only when JVM assertions are enabled; otherwise a null module fails at the
    // first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public com.norvivik.doyao.skeleton.account.UserCenterNavigator get() {
    com.norvivik.doyao.skeleton.account.UserCenterNavigator provided =
        module.providesUserCenterNavigator();
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<com.norvivik.doyao.skeleton.account.UserCenterNavigator> create(
      UserModule module) {
    return new UserModule_ProvidesUserCenterNavigatorFactory(module);
  }
}
