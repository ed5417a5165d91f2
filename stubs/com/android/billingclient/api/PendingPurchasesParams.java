/*
 * Stand-in for Google Play Billing Library's PendingPurchasesParams (com.android.billingclient:billing, served
 * only from Google's repository). 
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean mOneTimeProducts;

        public Builder enableOneTimeProducts() {
            mOneTimeProducts = true;
            return this;
        }

        /**
         * Without enableOneTimeProducts this still builds, where the Play Billing Library throws
         * IllegalArgumentException.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(mOneTimeProducts);
        }
    }
}
