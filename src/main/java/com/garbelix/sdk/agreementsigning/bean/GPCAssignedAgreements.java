package com.garbelix.sdk.agreementsigning.bean;

import java.util.List;

/**
 * The policies assigned to the game for its settings page; the list may be null or empty.
 */
public class GPCAssignedAgreements {
    public List<GPCAgreement> agreements;

    /**
     * Returns the field as is, so null reaches the caller; check before iterating.
     */
    public List<GPCAgreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<GPCAgreement> agreements) {
        this.agreements = agreements;
    }
}
