package com.garbelix.sdk.agreementsigning.bean;

/**
 * The signed policies shown on the settings page, with the label of the refuse button (optional,
 * null when the server sends none).
 */
public class GPCAgreementSignedFile extends GPCAgreementSigningFile {
    /** 拒绝按钮文案 */
    public String localizedActionRefuse;

    /**
     * The inherited createFromJson builds a plain GPCAgreementSigningFile and never fills this
     * field.
     */
    public String getLocalizedActionRefuse() {
        return localizedActionRefuse;
    }

    public void setLocalizedActionRefuse(String localizedActionRefuse) {
        this.localizedActionRefuse = localizedActionRefuse;
    }
}
