package com.calleto.yunbiaocontrol.bean;

/**
 * One device group ("menu") of /api/devicemenu/list.html, shown as a cell of the device filter
 * popup with its device count.
 */
public class DeviceItemBean {
    private int id;
    private String menuName;
    /**
     * The count is kept as a String, so any arithmetic needs parsing first.
     */
    private String deviceCount;
    /**
     * Starts false. This class has a setter for it but no getter.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getDeviceCount() {
        return deviceCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setDeviceCount(String deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
