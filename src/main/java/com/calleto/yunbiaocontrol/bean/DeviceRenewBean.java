/*
 * Holds a renewal record as an int expireDate, an int money and a String openDate, each with a
 * plain getter and setter; because money is an int it holds no fractional part.
 */
package com.calleto.yunbiaocontrol.bean;

public class DeviceRenewBean {
    private int expireDate;
    private int money;
    private String openDate;

    public int getExpireDate() {
        return expireDate;
    }

    public int getMoney() {
        return money;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setExpireDate(int expireDate) {
        this.expireDate = expireDate;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }
}
