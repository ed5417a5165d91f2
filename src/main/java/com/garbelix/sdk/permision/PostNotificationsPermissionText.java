/*
 * Holds the title, two message texts and four button labels for a game's own notification UI. Each
 * field is null until its setter runs, and nothing here checks or fills it.
 */
package com.garbelix.sdk.permision;

/**
 * The SDK's localized texts for a game that shows its own notification permission UI.
 */
public class PostNotificationsPermissionText {
    private String title;
    /**
     * Message for the step before the system request, the one
     * OnShowPermissionCustomNotificationUI.onShowRequestPermissionUI covers.
     */
    private String requestPermissionText;
    /**
     * Message for a permission refused for good, the case onShowToSettingPageUI covers.
     */
    private String toSettingPageText;
    private String cancelBtn;
    private String grantBtn;
    private String knownBtn;
    private String settingBtn;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRequestPermissionText() {
        return requestPermissionText;
    }

    public void setRequestPermissionText(String requestPermissionText) {
        this.requestPermissionText = requestPermissionText;
    }

    public String getToSettingPageText() {
        return toSettingPageText;
    }

    public void setToSettingPageText(String toSettingPageText) {
        this.toSettingPageText = toSettingPageText;
    }

    public String getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(String cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public String getGrantBtn() {
        return grantBtn;
    }

    public void setGrantBtn(String grantBtn) {
        this.grantBtn = grantBtn;
    }

    public String getKnownBtn() {
        return knownBtn;
    }

    public void setKnownBtn(String knownBtn) {
        this.knownBtn = knownBtn;
    }

    public String getSettingBtn() {
        return settingBtn;
    }

    public void setSettingBtn(String settingBtn) {
        this.settingBtn = settingBtn;
    }
}
