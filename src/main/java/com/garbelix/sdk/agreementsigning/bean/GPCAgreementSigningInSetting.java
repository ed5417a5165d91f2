/*
 * Data holder for what the settings page shows about the signed policies. It has only accessors
 * and a toString, with no parsing or checks.
 */
package com.garbelix.sdk.agreementsigning.bean;

import java.util.List;

/**
 * What the settings page shows for the signed policies: pop-up type (2 with checkboxes), the
 * user's region, the policies with their texts and the label of the entry button.
 */
public class GPCAgreementSigningInSetting {
    /**
     * Defaults to 1 until a caller sets another type.
     */
    public int type = 1;
    public String userRegion;
    public String localizedForEntryBtn;
    public GPCAgreementSigningFile agreementSigningFile;
    /**
     * Kept apart from the policies in agreementSigningFile; null until set.
     */
    public List<GPCAgreementSigningOption> agreementOptions;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getLocalizedForEntryBtn() {
        return localizedForEntryBtn;
    }

    public void setLocalizedForEntryBtn(String localizedForEntryBtn) {
        this.localizedForEntryBtn = localizedForEntryBtn;
    }

    public GPCAgreementSigningFile getAgreementSigningFile() {
        return agreementSigningFile;
    }

    public void setAgreementSigningFile(GPCAgreementSigningFile agreementSigningFile) {
        this.agreementSigningFile = agreementSigningFile;
    }

    public List<GPCAgreementSigningOption> getAgreementOptions() {
        return agreementOptions;
    }

    public void setAgreementOptions(List<GPCAgreementSigningOption> agreementOptions) {
        this.agreementOptions = agreementOptions;
    }

    @Override
    public String toString() {
        // Leaves out localizedForEntryBtn and agreementOptions; the file prints through
        // GPCAgreementSigningFile.toString.
        return "GPCAgreementSigningInSetting{type=" + type + ", userRegion='" + userRegion + "', file=" + agreementSigningFile + "}";
    }
}
