package com.norvivik.doyao.body.i.model;

/**
 * 支付订单 (Gson): what Alipay or WeChat needs to pay a submitted order.
 */
public class BodyGuardPayOrder {

    public String totalPayPrice;
    public String orderId;
    public ExtraInfo extraInfo;

    /**
     * WeChat prepay fields.
     */
    public static class ExtraInfo {
        public String prepayid;
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
