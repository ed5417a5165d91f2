package com.garbelix.sdk.agreementsigning.bean;

/**
 * COPPA check result: popUp 1 asks the game to show the COPPA panel at popUpUrl, opened with the
 * web SSO token the check was made with.
 */
public class GPCCOPPAStatus {
    public String ssoToken;
    /**
     * Defaults to 0 when never set, which is not the value 1 that asks for the COPPA panel.
     */
    public int popUp;
    public String popUpUrl;

    public String getSSOToken() {
        return ssoToken;
    }

    public void setSSOToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public int getPopUp() {
        return popUp;
    }

    public void setPopUp(int popUp) {
        this.popUp = popUp;
    }

    public String getPopUpUrl() {
        return popUpUrl;
    }

    public void setPopUpUrl(String popUpUrl) {
        this.popUpUrl = popUpUrl;
    }
}
