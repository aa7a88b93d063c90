/*
 * Holds a consumption record with the same eight fields, types and accessors as ConsumeBean, plus
 * a userName String. It is a separate class, not a subclass, so a SubConsumeBean cannot be passed
 * where a ConsumeBean is expected, and changes to one class do not carry over to the other.
 */
package com.calleto.yunbiaocontrol.bean;

public class SubConsumeBean {

    private int consumptionType;
    /**
     * cost is a double as in ConsumeBean, so totals can carry binary rounding.
     */
    private double cost;
    private int expireDate;
    private int id;
    private String payTime;
    private int payType;
    private int payWay;
    private String serialNumber;
    /**
     * userName is the only field absent from ConsumeBean; it stays null until setUserName is
     * called.
     */
    private String userName;


    public int getConsumptionType() {
        return consumptionType;
    }

    public double getCost() {
        return cost;
    }

    public int getExpireDate() {
        return expireDate;
    }

    public int getId() {
        return id;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setConsumptionType(int consumptionType) {
        this.consumptionType = consumptionType;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setExpireDate(int expireDate) {
        this.expireDate = expireDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
