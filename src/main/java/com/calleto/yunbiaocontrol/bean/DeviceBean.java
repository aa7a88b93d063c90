/*
 * Holds one device's descriptive and state fields, fifteen in all, as a mutable record with a
 * plain getter and setter for each. Every field but one is a String, so numeric-looking values
 * such as volume or expireDate are kept as text, and nothing here parses or checks them.
 */
package com.calleto.yunbiaocontrol.bean;

public class DeviceBean {

    private String id;
    private String serialNumber;
    private String deviceNo;
    private String deviceName;
    private String deviceType;
    private String menuId;
    private String softwareVersion;
    /**
     * type sits beside deviceType as a separate field; the two are set independently and nothing
     * ties their values together.
     */
    private String type;
    private String deviceRunState;
    private String expireDate;
    private String serviceState;
    /**
     * isShowControl is the only primitive field, so it defaults to false while the String fields
     * default to null.
     */
    private boolean isShowControl;
    private String renewalControl;
    private String layoutControl;
    /**
     * volume is a String like the rest, so a caller wanting a number must parse it; it is null
     * until setVolume is called.
     */
    private String volume;


    public String getId() {
        return id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getType() {
        return type;
    }

    public String getDeviceRunState() {
        return deviceRunState;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceRunState(String deviceRunState) {
        this.deviceRunState = deviceRunState;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    /**
     * The getter is named after the field, so under JavaBeans naming this pair exposes a property
     * called showControl rather than isShowControl.
     */
    public boolean isShowControl() {
        return isShowControl;
    }

    /**
     * The assignment needs no this. prefix because the parameter name showControl differs from the
     * field name isShowControl.
     */
    public void setShowControl(boolean showControl) {
        isShowControl = showControl;
    }

    public String getRenewalControl() {
        return renewalControl;
    }

    public void setRenewalControl(String renewalControl) {
        this.renewalControl = renewalControl;
    }

    public String getLayoutControl() {
        return layoutControl;
    }

    public void setLayoutControl(String layoutControl) {
        this.layoutControl = layoutControl;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
