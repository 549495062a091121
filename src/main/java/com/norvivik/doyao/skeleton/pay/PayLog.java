/*
 * Read-only view over a map of Alipay order fields. Each getter looks up one fixed key and returns
 * the raw string without parsing, so total_fee, for example, stays text. A key that is missing, or
 * mapped to null, reads as null.
 */
package com.norvivik.doyao.skeleton.pay;

import java.util.Map;

/**
 * The fields of a paid Alipay order, keyed by their Alipay names; a field never set reads null.
 */
public class PayLog {
    /**
     * The map is kept by reference and not copied, so later changes by the caller show through the
     * getters. A null map makes every getter throw NullPointerException.
     */
    private final Map<String, String> fields;

    public PayLog(Map<String, String> fields) {
        this.fields = fields;
    }

    public String getAppCaller() {
        return fields.get("app_caller");
    }

    public String getModuleCaller() {
        return fields.get("module_caller");
    }

    public String getService() {
        return fields.get("service");
    }

    public String getPartner() {
        return fields.get("partner");
    }

    /**
     * The leading underscore is part of the key and must match exactly; "input_charset" would read
     * null.
     */
    public String getInputCharset() {
        return fields.get("_input_charset");
    }

    public String getSignType() {
        return fields.get("sign_type");
    }

    public String getSign() {
        return fields.get("sign");
    }

    public String getNotifyUrl() {
        return fields.get("notify_url");
    }

    public String getAppId() {
        return fields.get("app_id");
    }

    public String getAppenv() {
        return fields.get("appenv");
    }

    public String getOutTradeNo() {
        return fields.get("out_trade_no");
    }

    public String getSubject() {
        return fields.get("subject");
    }

    public String getPaymentType() {
        return fields.get("payment_type");
    }

    /**
     * Returned as the raw string from the map; callers convert it to a number themselves.
     */
    public String getTotalFee() {
        return fields.get("total_fee");
    }

    public String getBody() {
        return fields.get("body");
    }

    public String getItBPay() {
        return fields.get("it_b_pay");
    }

    public String getShowUrl() {
        return fields.get("show_url");
    }

    public String getExternToken() {
        return fields.get("extern_token");
    }

    public String getPayMethod() {
        return fields.get("pay_method");
    }

    public String getSellerId() {
        return fields.get("seller_id");
    }
}
