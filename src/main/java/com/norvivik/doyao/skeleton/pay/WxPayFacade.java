package com.norvivik.doyao.skeleton.pay;

import android.app.Activity;

/**
 * WeChat payment of a prepaid order that the server has issued.
 */
public interface WxPayFacade {
    void pay(Activity activity, String prepayid, String packageValue, String noncestr,
             String timestamp, String sign, OnPayCallBack callBack);

    interface OnPayCallBack {
        void onSuccess();

        void onFailure();

        void onCancel();
    }
}
