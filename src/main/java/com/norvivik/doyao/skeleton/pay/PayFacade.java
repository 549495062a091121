package com.norvivik.doyao.skeleton.pay;

import android.app.Activity;

public interface PayFacade {
    /**
     * Argument order differs from WxPayFacade.pay, which takes prepayid first and no partnerId.
     */
    void pay(
            Activity activity,
            String noncestr, String timestamp,
            String partnerId, String sign,
            String prepayId, String packageValue,
            PayFacade.OnPayCallBack callBack
    );

    interface OnPayCallBack {
        void onSuccess(PayLog payLog);

        void onFailure(String message);

        void onWaiting();

    }
}
