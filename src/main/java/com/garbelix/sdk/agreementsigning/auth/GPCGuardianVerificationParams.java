/*
 * Holds the settings a guardian panel opens with: the page address, the header look, the back icon
 * and a listener for show and close.
 */
package com.garbelix.sdk.agreementsigning.auth;

/**
 * What the guardian panel opens (url) and how its header looks; a backBtnIcon of 0 means no icon
 * is set.
 */
public class GPCGuardianVerificationParams {
    /**
     * The fields are public and also have setters; either way sets the same value.
     */
    public String url;
    public String headerBackgroundColor;
    public int backBtnIcon = 0;
    /**
     * Gets onShow and onClosed from the panel; it stays null unless set.
     */
    public GPCGuardianVerificationPanelListener listener;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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

    public GPCGuardianVerificationPanelListener getListener() {
        return listener;
    }

    public void setListener(GPCGuardianVerificationPanelListener listener) {
        this.listener = listener;
    }
}
