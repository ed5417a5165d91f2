/*
 * Stand-in for Google Play Billing Library's BillingConfig (com.android.billingclient:billing, served
 * only from Google's repository). The billing country.
 */
package com.android.billingclient.api;

public final class BillingConfig {

    private final String mCountryCode;

    BillingConfig(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
