package com.norvivik.doyao.body.i.util;

import com.norvivik.doyao.body.i.model.PaymentConfig;

/**
 * Holds the last payment config the recharge screen loaded.
 */
public class PaymentConfigUtil {

    private static final PaymentConfigUtil INSTANCE = new PaymentConfigUtil();

    public PaymentConfig protectConfig;

    public static PaymentConfigUtil getInstance() {
        return INSTANCE;
    }
}
