package com.norvivik.doyao.ext.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.norvivik.doyao.skeleton.R;
import com.norvivik.doyao.skeleton.pay.PayFacade;
import com.norvivik.doyao.skeleton.pay.PayLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Alipay payment: builds the order from the call and the configured partner and seller ids, hands
 * it to the Alipay SDK off the main thread and reports its answer to the callback.
 */
class AliPayFacade implements PayFacade {

    /**
     * The callers pass subject, body, total fee, order id, app version and notify URL, in this
     * order.
     */
    @Override
    public void pay(final Activity activity, String subject, String body, String totalFee,
                    String outTradeNo, String appenv, String notifyUrl, final OnPayCallBack callBack) {
        final Map<String, String> order = new LinkedHashMap<>();
        order.put("partner", activity.getString(R.string.config_alipay_partner));
        order.put("seller_id", activity.getString(R.string.config_alipay_seller_id));
        order.put("out_trade_no", outTradeNo);
        order.put("subject", subject);
        order.put("body", body);
        order.put("total_fee", totalFee);
        order.put("notify_url", notifyUrl);
        order.put("service", "mobile.securitypay.pay");
        order.put("payment_type", "1");
        order.put("_input_charset", "utf-8");
        order.put("it_b_pay", "30m");
        order.put("appenv", appenv);
        StringBuilder orderInfo = new StringBuilder();
        for (Map.Entry<String, String> field : order.entrySet()) {
            if (orderInfo.length() > 0) {
                orderInfo.append('&');
            }
            orderInfo.append(field.getKey()).append("=\"").append(field.getValue()).append('"');
        }
        final String orderString = orderInfo.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderString, true);
                String status = result.get("resultStatus");
                if ("9000".equals(status)) {
                    callBack.onSuccess(new PayLog(order));
                } else if ("8000".equals(status)) {
                    callBack.onWaiting();
                } else {
                    callBack.onFailure(result.get("memo"));
                }
            }
        }).start();
    }
}
