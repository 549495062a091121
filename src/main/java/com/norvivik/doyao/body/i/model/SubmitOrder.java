/*
 * Order data Gson fills from the submission reply; being Serializable it can go into an Intent or
 * Bundle extra, and its fields are all primitives.
 */
package com.norvivik.doyao.body.i.model;

import java.io.Serializable;

/**
 * 已提交的订单 (Gson), passed on to the pay screen.
 */
public class SubmitOrder implements Serializable {

    private int timeLength;
    private double totalPayPrice;
    private int guardOrderId;

    public int getTimeLength() {
        return timeLength;
    }

    public double getTotalPayPrice() {
        return totalPayPrice;
    }

    public int getGuardOrderId() {
        return guardOrderId;
    }
}
