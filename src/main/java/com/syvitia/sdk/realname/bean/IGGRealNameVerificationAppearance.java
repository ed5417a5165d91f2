/*
 * Holds two styling options for the real-name verification screen: a header background color kept
 * as a string, and a back-button icon as an int that stays 0 unless set.
 */
package com.syvitia.sdk.realname.bean;

public class IGGRealNameVerificationAppearance {
    private String headerBackgroundColor;
    private int backBtnIcon = 0;

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }
}
