/*
 * Carries one signing-status reply: the status value, whether a pop-up is wanted and of which
 * type, the user's region, and what the pop-up is built from (file, guardian question, checkbox
 * options and recorded consents). It is a plain mutable bean with public fields and matching
 * getters and setters, so callers may read or change a field either way. Nothing here checks the
 * values, and every field keeps the Java default of 0 or null until it is set.
 */
package com.garbelix.sdk.agreementsigning.bean;

import java.util.List;

/**
 * Whether the user must sign: agreementSigningStatusValue 1 signed, 2 should renew, 3 should renew
 * but postponed. popUp 1 asks for the pop-up of the given type (2 with checkboxes and the guardian
 * question), filled from agreementSigningFile.
 */
public class GPCAgreementSigningStatus {
    public int agreementSigningStatusValue;
    public int popUp;
    public int type;
    public String userRegion;
    public GPCAgreementSigningFile agreementSigningFile;
    public GPCAgreementSigningGuardianVerification guardianVerification;
    /**
     * Null until set, because no default list is created here, so check it before iterating.
     */
    public List<GPCAgreementSigningOption> agreementOptions;
    /**
     * The consent keys on record. Its own lists start empty, but this reference stays null until
     * it is set.
     */
    public GPCCacheConsents consents;

    public int getAgreementSigningStatusValue() {
        return agreementSigningStatusValue;
    }

    public void setAgreementSigningStatusValue(int agreementSigningStatusValue) {
        this.agreementSigningStatusValue = agreementSigningStatusValue;
    }

    public int getPopUp() {
        return popUp;
    }

    public void setPopUp(int popUp) {
        this.popUp = popUp;
    }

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

    public GPCAgreementSigningFile getAgreementSigningFile() {
        return agreementSigningFile;
    }

    public void setAgreementSigningFile(GPCAgreementSigningFile agreementSigningFile) {
        this.agreementSigningFile = agreementSigningFile;
    }

    public GPCAgreementSigningGuardianVerification getGuardianVerification() {
        return guardianVerification;
    }

    public void setGuardianVerification(GPCAgreementSigningGuardianVerification guardianVerification) {
        this.guardianVerification = guardianVerification;
    }

    public List<GPCAgreementSigningOption> getAgreementOptions() {
        return agreementOptions;
    }

    public void setAgreementOptions(List<GPCAgreementSigningOption> agreementOptions) {
        this.agreementOptions = agreementOptions;
    }

    public GPCCacheConsents getConsents() {
        return consents;
    }

    public void setConsents(GPCCacheConsents consents) {
        this.consents = consents;
    }

    @Override
    public String toString() {
        // Leaves out guardianVerification, agreementOptions and consents. A null file or region
        // prints as the text null instead of failing.
        return "GPCAgreementSigningStatus{value=" + agreementSigningStatusValue + ", popUp=" + popUp
                + ", type=" + type + ", userRegion='" + userRegion + "', file=" + agreementSigningFile + "}";
    }
}
