/*
 * Holds a layout summary in six fields with plain getters and setters. direction and id are
 * Strings here, unlike the int fields of the same names in EditLayoutBean.LayoutBean, so values
 * cannot pass between the two types without conversion.
 */
package com.calleto.yunbiaocontrol.bean;

public class LayoutBean {
    private String direction;
    private String id;
    private String layoutImg;
    private int layoutType;
    private String name;
    /**
     * usecount is an int that stays 0 until setUsecount is called.
     */
    private int usecount;

    public String getDirection() {
        return direction;
    }

    public String getId() {
        return id;
    }

    public String getLayoutImg() {
        return layoutImg;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getName() {
        return name;
    }

    public int getUsecount() {
        return usecount;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayoutImg(String layoutImg) {
        this.layoutImg = layoutImg;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsecount(int usecount) {
        this.usecount = usecount;
    }
}
