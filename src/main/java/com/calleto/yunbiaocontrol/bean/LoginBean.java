/*
 * Holds a login entry: the login date as an unparsed String and an int type, which default to null
 * and 0.
 */
package com.calleto.yunbiaocontrol.bean;

public class LoginBean {
    private String loginDate;

    private int type;

    public String getLoginDate() {
        return loginDate;
    }

    public int getType() {
        return type;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    public void setType(int type) {
        this.type = type;
    }
}
