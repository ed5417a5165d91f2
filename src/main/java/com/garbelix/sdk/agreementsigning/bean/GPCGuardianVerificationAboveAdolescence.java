package com.garbelix.sdk.agreementsigning.bean;

/**
 * The "above adolescence" choice of the guardian question: its label and the value sent when it
 * is picked.
 */
public class GPCGuardianVerificationAboveAdolescence {
    public String label;
    /**
     * Defaults to 0 until set, so read it only after the choice has been filled in.
     */
    public int value;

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
}
