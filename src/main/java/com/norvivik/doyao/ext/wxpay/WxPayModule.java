/*
 * Dagger module binding WxPayFacade to WxFacade, created anew per provision because the provider
 * is unscoped.
 */
package com.norvivik.doyao.ext.wxpay;

import com.norvivik.doyao.skeleton.pay.WxPayFacade;

import dagger.Module;
import dagger.Provides;

@Module
public class WxPayModule {

    @Provides
    WxPayFacade providesWxPayFacade() {
        return new WxFacade();
    }
}
