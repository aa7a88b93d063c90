/*
 * Holds one consumption record as eight private fields, each read and written through its own
 * getter and setter with no checks, so a fresh instance has 0 in the int fields, 0.0 in cost and
 * null in payTime and serialNumber.
 */
package com.calleto.yunbiaocontrol.bean;

public class ConsumeBean {
    private int consumptionType;
    /**
     * cost is a double, so sums of many records can show binary rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double cost;
    /**
     * expireDate is an int here, while DeviceBean keeps its expireDate as a String.
     */
    private int expireDate;
    private int id;
    private String payTime;
    private int payType;
    private int payWay;
    private String serialNumber;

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
}
