/*
 * Obtains the app navigator from AppModule and refuses a null result, so every caller of get
 * receives a non-null navigator.
 */
package com.norvivik.doyao.body.app;

import dagger.internal.Factory;

public final class AppModule_AppNavigatorFactory implements Factory<com.norvivik.doyao.skeleton.app.AppNavigator> {
  private final AppModule module;

  public AppModule_AppNavigatorFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public com.norvivik.doyao.skeleton.app.AppNavigator get() {  
    com.norvivik.doyao.skeleton.app.AppNavigator result = module.appNavigator();
    // The provides method is not marked @Nullable, so a null here is treated as a wiring error and
    // thrown at once rather than handed on.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<com.norvivik.doyao.skeleton.app.AppNavigator> create(AppModule module) {  
    return new AppModule_AppNavigatorFactory(module);
  }
}
