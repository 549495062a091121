/*
 * Holds one entry of the user's spending bills as a Serializable bean. Each private field has one
 * getter and one setter that only read or write that field, with no checks or conversion. Every
 * numeric field uses a boxed type, so any value not yet set stays null.
 */
package com.norvivik.doyao.body.i.model;

import java.io.Serializable;

/**
 * 功能描述：我的消费账单
 */

public class BillInfo implements Serializable {

    private String dyId;
    /**
     * Boxed Double, so it is null until set; a caller that unboxes it into a double before
     * setTotalAmount has run gets a NullPointerException.
     */
    private Double totalAmount;
    private Integer payStateOrder;
    /**
     * Kept as a String even though guardOrderId beside it is an Integer, and orderNo is held
     * separately as well.
     */
    private String orderId;
    private String orderDesc;
    private Integer payType;
    private Integer timeLength;
    /**
     * Held as text, unlike the Double totalAmount, so any arithmetic on it needs parsing first.
     */
    private String everyPrice;
    /**
     * The date arrives already formatted as text; this class neither parses nor checks it.
     */
    private String orderDateString;
    private String orderNo;
    private Integer guardOrderId;
    private Integer payOrderType;

    public String getDyId() {
        return dyId;
    }

    public void setDyId(String dyId) {
        this.dyId = dyId;
    }

    /**
     * May return null, as the getters for all the boxed fields may.
     */
    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Integer getPayStateOrder() {
        return payStateOrder;
    }

    public void setPayStateOrder(Integer payStateOrder) {
        this.payStateOrder = payStateOrder;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Integer getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }

    public String getEveryPrice() {
        return everyPrice;
    }

    public void setEveryPrice(String everyPrice) {
        this.everyPrice = everyPrice;
    }

    public String getOrderDateString() {
        return orderDateString;
    }

    public void setOrderDateString(String orderDateString) {
        this.orderDateString = orderDateString;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getGuardOrderId() {
        return guardOrderId;
    }

    public void setGuardOrderId(Integer guardOrderId) {
        this.guardOrderId = guardOrderId;
    }

    public Integer getPayOrderType() {
        return payOrderType;
    }

    public void setPayOrderType(Integer payOrderType) {
        this.payOrderType = payOrderType;
    }
}
