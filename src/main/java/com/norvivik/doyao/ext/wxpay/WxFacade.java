/*
 * Implements WxPayFacade by passing every pay argument unchanged to the shared WXPay singleton,
 * which builds and sends the request and keeps the callback.
 */
package com.norvivik.doyao.ext.wxpay;

import android.app.Activity;

import com.norvivik.doyao.ext.wxpay.util.WXPay;
import com.norvivik.doyao.skeleton.pay.WxPayFacade;

public class WxFacade implements WxPayFacade {
    @Override
    public void pay(Activity activity, String prepayid, String packageValue, String noncestr, String timestamp, String sign, OnPayCallBack callBack) {
        WXPay.getInstance().pay(activity, prepayid, packageValue, noncestr, timestamp, sign, callBack);
    }
}
