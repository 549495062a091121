/*
 * Supplies a WxPayFacade on demand: each get() calls the module's provider method again and keeps
 * no instance of its own. create() is the static equivalent of the constructor.
 */
package com.norvivik.doyao.ext.wxpay;

import com.norvivik.doyao.skeleton.pay.WxPayFacade;

import dagger.internal.Factory;

/**
 * Delegates to WxPayModule.providesWxPayFacade() and rejects a null result.
 */
public final class WxPayModule_ProvidesWxPayFacadeFactory implements Factory<WxPayFacade> {
  private final WxPayModule module;

  public WxPayModule_ProvidesWxPayFacadeFactory(WxPayModule module) {
    // The assert checks only when assertions are enabled; otherwise a null module shows up later
    // as a NullPointerException inside get().
    assert module != null;
    this.module = module;
  }

  @Override
  public WxPayFacade get() {
    WxPayFacade provided = module.providesWxPayFacade();
    // A null from the module fails here, at the point of injection, rather than later where the
    // facade is used.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WxPayFacade> create(WxPayModule module) {
    return new WxPayModule_ProvidesWxPayFacadeFactory(module);
  }
}
