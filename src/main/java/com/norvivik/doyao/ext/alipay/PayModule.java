/*
 * Gives Dagger a new, unscoped AliPayFacade each time PayFacade is requested.
 */
package com.norvivik.doyao.ext.alipay;

import com.norvivik.doyao.skeleton.pay.PayFacade;

import dagger.Provides;

/**
 * Provides the Alipay payment facade.
 */
@dagger.Module
public class PayModule {

    @Provides
    PayFacade providesAliPayFacade() {
        return new AliPayFacade();
    }
}
