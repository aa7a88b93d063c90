/*
 * Holds member data as ten mutable fields with plain getters and setters and no validation. Limits
 * and counts are ints, price is a double, and expireDate, defaultSpace and name are Strings.
 */
package com.calleto.yunbiaocontrol.bean;

public class MemberBean {
    private int buyTimeLength;
    /**
     * defaultSpace is kept as text; this class does not parse it into a number.
     */
    private String defaultSpace;
    /**
     * expireDate is a String here, whereas ConsumeBean and DeviceRenewBean keep expireDate as an
     * int.
     */
    private String expireDate;
    private int freeDeviceCount;
    /**
     * id and memberId are two separate int fields; neither setter touches the other, so the two
     * can hold different values.
     */
    private int id;
    private int imgLimit;
    private int memberId;
    private String name;
    /**
     * price is a double, so a value such as 0.1 is stored only approximately.
     */
    private double price;
    private int videoLimit;

    public int getBuyTimeLength() {
        return buyTimeLength;
    }

    public String getDefaultSpace() {
        return defaultSpace;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getFreeDeviceCount() {
        return freeDeviceCount;
    }

    public int getId() {
        return id;
    }

    public int getImgLimit() {
        return imgLimit;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getVideoLimit() {
        return videoLimit;
    }

    public void setBuyTimeLength(int buyTimeLength) {
        this.buyTimeLength = buyTimeLength;
    }

    public void setDefaultSpace(String defaultSpace) {
        this.defaultSpace = defaultSpace;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setFreeDeviceCount(int freeDeviceCount) {
        this.freeDeviceCount = freeDeviceCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgLimit(int imgLimit) {
        this.imgLimit = imgLimit;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVideoLimit(int videoLimit) {
        this.videoLimit = videoLimit;
    }
}
