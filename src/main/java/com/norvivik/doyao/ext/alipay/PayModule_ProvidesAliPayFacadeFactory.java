/*
 * Serves PayFacade to Dagger: each get() calls providesAliPayFacade(), which builds a new
 * AliPayFacade, so no two calls share an instance. A null result becomes a NullPointerException,
 * and the assert runs only with assertions enabled.
 */
package com.norvivik.doyao.ext.alipay;

import com.norvivik.doyao.skeleton.pay.PayFacade;

import dagger.internal.Factory;

/**
 * Delegates to PayModule.providesAliPayFacade() and rejects a null result.
 */
public final class PayModule_ProvidesAliPayFacadeFactory implements Factory<PayFacade> {
  private final PayModule module;

  public PayModule_ProvidesAliPayFacadeFactory(PayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PayFacade get() {
    PayFacade provided = module.providesAliPayFacade();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PayFacade> create(PayModule module) {
    return new PayModule_ProvidesAliPayFacadeFactory(module);
  }
}
