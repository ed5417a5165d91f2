/*
 * Holds display options for a verification panel: a drawable resource id for the back button,
 * defaulting to 0, and a header background color string.
 */
package com.garbelix.sdk.agreementsigning.bean;

public class GPCCOPPAVerificationParams {
    public int backBtnIcon = 0;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public String headerBackgroundColor;

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
