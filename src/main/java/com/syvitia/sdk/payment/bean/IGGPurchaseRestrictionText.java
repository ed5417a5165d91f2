/*
 * Wraps one restriction message string.
 */
package com.syvitia.sdk.payment.bean;

public class IGGPurchaseRestrictionText {
    private String restrcied = "";

    public IGGPurchaseRestrictionText(String text) {
        // Replaces the "" default, so passing null makes restrcied() return null.
        restrcied = text;
    }

    public String restrcied() {
        return restrcied;
    }
}
