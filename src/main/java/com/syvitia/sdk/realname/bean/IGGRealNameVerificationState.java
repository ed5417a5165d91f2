/*
 * Lists the real-name verification states, each tied to a fixed int code that getValue returns: 0
 * submitted, 1 authorized, 2 denied, -1 unauthorized and -2 unknown.
 */
package com.syvitia.sdk.realname.bean;

/**
 * Real-name registration state
 * 
 */
public enum IGGRealNameVerificationState {

    /**
     * Submitted
     */
    IGGRealNameVerificationSumbitted(0),
    
    /**
     * Authorized
     */
    IGGRealNameVerificationAuthorized(1),

    /**
     * Denied
     */
    IGGRealNameVerificationDenied(2),

    /**
     * Unauthorized
     */
    IGGRealNameVerificationUnauthorized(-1),

    /**
     * Unknown error
     */
    IGGRealNameVerificationUnknow(-2);

    private int value;
    
    IGGRealNameVerificationState(int value){this.value = value;}    
    public int getValue() {
        return value;
    }
}
