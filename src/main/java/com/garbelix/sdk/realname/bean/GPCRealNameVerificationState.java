package com.garbelix.sdk.realname.bean;

/**
 * Real-name registration state; the values are the server's state codes, except Unknown, which
 * stands for any code the SDK does not know.
 */
public enum GPCRealNameVerificationState {

    /**
     * Submitted
     */
    GPCRealNameVerificationSumbitted(0),

    /**
     * Authorized
     */
    GPCRealNameVerificationAuthorized(1),

    /**
     * Denied
     */
    GPCRealNameVerificationDenied(2),

    /**
     * Unauthorized
     */
    GPCRealNameVerificationUnauthorized(-1),

    /**
     * Exempted from verification
     */
    GPCRealNameVerificationExempted(-2),

    /**
     * Unknown state
     */
    GPCRealNameVerificationUnknown(-3);

    /**
     * The codes do not follow the order of the process: Submitted is 0, Unauthorized -1, Exempted
     * -2. Compare constants, not values.
     */
    private int value;

    GPCRealNameVerificationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
