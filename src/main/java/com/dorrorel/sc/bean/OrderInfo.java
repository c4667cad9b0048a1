/*
 * Carries one inquiry or test-drive order for the OrderAdapter and DriverAdapter rows, adding its
 * own fields to those inherited from SimpleSubstance. The accessors only store and return values,
 * with no checks.
 */
package com.dorrorel.sc.bean;

import com.dorrorel.sc.bean.basic.SimpleSubstance;

/**
 * 订单(询价/试驾)信息
 */
public class OrderInfo extends SimpleSubstance {

    private String orderId;
    private String carName;
    private String customAddr;
    private String customName;
    private String submitTime;
    /**
     * Stored as given; OrderAdapter does not display it and only reports the row position, so a
     * handler that dials or texts must fetch this value from the item itself.
     */
    private String tel;
    /**
     * OrderAdapter treats 1 as male (text_mr) and any other value, including the default 0, as
     * female (text_ms).
     */
    private int gender;
    /**
     * OrderAdapter shows the expired marker only when this is 1; the default 0 and every other
     * value hide it.
     */
    private int orderStatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCustomAddr() {
        return customAddr;
    }

    public void setCustomAddr(String customAddr) {
        this.customAddr = customAddr;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
