/*
 * Payment contract taking order fields, then reporting through OnPayCallBack as success with a
 * PayLog, failure with a message, or waiting.
 */
package com.norvivik.doyao.skeleton.pay;

import android.app.Activity;

public interface PayFacade {
    void pay(
            Activity activity,
            String subject, String body,
            String totalFee, String outTradeNo,
            String appenv, String notifyUrl,
            PayFacade.OnPayCallBack callBack
    );

    interface OnPayCallBack {
        void onSuccess(PayLog payLog);

        void onFailure(String message);

        void onWaiting();

    }
}
