// Stand-in for the Alipay SDK's pay call. It contacts no one and pays nothing: every order is
// answered as not paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers every order with a failure result (resultStatus 4000) and a memo.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
