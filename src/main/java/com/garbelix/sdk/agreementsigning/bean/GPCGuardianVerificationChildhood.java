package com.garbelix.sdk.agreementsigning.bean;

import com.garbelix.sdk.agreementsigning.auth.GuardianVerification;

/**
 * The "childhood" choice of the guardian question: label, value, the guardian page url and the
 * verification status. The signing module attaches its GuardianVerification, through which the
 * game opens that page.
 */
public class GPCGuardianVerificationChildhood {
    public String label;
    public int value;
    /**
     * Starts as an empty string rather than null, so getUrl returns non-null until it is set to
     * null.
     */
    public String url = "";
    /**
     * Defaults to 0 until set.
     */
    public int status;
    /**
     * Null until the signing module attaches it; the game needs it to open the guardian page.
     */
    public GuardianVerification guardianVerification;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GuardianVerification getGuardianVerification() {
        return guardianVerification;
    }

    public void setGuardianVerification(GuardianVerification guardianVerification) {
        this.guardianVerification = guardianVerification;
    }
}
