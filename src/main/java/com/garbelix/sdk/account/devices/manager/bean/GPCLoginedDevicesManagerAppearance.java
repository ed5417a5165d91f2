package com.garbelix.sdk.account.devices.manager.bean;

/**
 * Look of the logged-in devices panel. Icons apply only for resource ids above zero and the header
 * colour only when it starts with "#".
 */
public class GPCLoginedDevicesManagerAppearance {
    /**
     * The default 0 leaves the panel's own icon in place, because only ids above zero are applied.
     */
    private int backBtnIcon;
    private int closeBtnIcon;
    /**
     * Null by default. A value such as "222222" without the leading "#" is ignored.
     */
    private String headerBackgroundColor;

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }

    public int getCloseBtnIcon() {
        return closeBtnIcon;
    }

    public void setCloseBtnIcon(int closeBtnIcon) {
        this.closeBtnIcon = closeBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }
}
