package com.norvivik.doyao.body.i.model;

/**
 * 支付配置 (Gson): product text, unit price and money unit.
 */
public class PaymentConfig {

    private String productDesc;
    private double everyPrice;
    private String moneyUnit;

    public String getProductDesc() {
        return productDesc;
    }

    public double getEveryPrice() {
        return everyPrice;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }
}
