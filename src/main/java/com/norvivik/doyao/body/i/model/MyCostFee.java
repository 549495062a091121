package com.norvivik.doyao.body.i.model;

/**
 * 剩余服务时长 (Gson): remaining minutes and membership (1 = VIP).
 */
public class MyCostFee {

    private int timeLength;
    private int vip;

    public int getTimeLength() {
        return timeLength;
    }

    public int getVip() {
        return vip;
    }
}
