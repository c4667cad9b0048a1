/*
 * Holds the signed-in user's name, sales address and uid on top of the fields inherited from
 * SimpleSubstance; the accessors store and return values unchanged.
 */
package com.dorrorel.sc.bean;

import com.dorrorel.sc.bean.basic.SimpleSubstance;

/**
 * 登录用户信息
 */
public class UserInfo extends SimpleSubstance {

    private String uName;
    private String saleAddress;
    private String uid;

    /**
     * The accessor names follow the uName field literally, giving getuName and setuName.
     */
    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getSaleAddress() {
        return saleAddress;
    }

    public void setSaleAddress(String saleAddress) {
        this.saleAddress = saleAddress;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
