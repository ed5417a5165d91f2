/*
 * Stand-in for Google Play Billing Library's BillingFlowParams (com.android.billingclient:billing,
 * served only from Google's repository): what a purchase flow buys, for whom, and what it
 * replaces.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {

    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    final SkuDetails skuDetails;
    final List<ProductDetailsParams> productDetailsParamsList;
    final SubscriptionUpdateParams subscriptionUpdateParams;

    private BillingFlowParams(Builder builder) {
        obfuscatedAccountId = builder.mObfuscatedAccountId;
        obfuscatedProfileId = builder.mObfuscatedProfileId;
        skuDetails = builder.mSkuDetails;
        productDetailsParamsList = builder.mProductDetailsParamsList;
        subscriptionUpdateParams = builder.mSubscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mObfuscatedAccountId;
        private String mObfuscatedProfileId;
        private SkuDetails mSkuDetails;
        private List<ProductDetailsParams> mProductDetailsParamsList;
        private SubscriptionUpdateParams mSubscriptionUpdateParams;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            mObfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            mSubscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public BillingFlowParams build() {
            boolean hasProducts = mProductDetailsParamsList != null && !mProductDetailsParamsList.isEmpty();
            if (mSkuDetails == null && !hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;
            private String mOfferToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            /**
             * No offer token is demanded, even for a subscription, whereas the library's builder
             * requires one when the product has subscription offers.
             */
            public ProductDetailsParams build() {
                if (mProductDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                return new ProductDetailsParams(mProductDetails, mOfferToken);
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        final String oldPurchaseToken;
        final int replacementMode;

        private SubscriptionUpdateParams(String oldPurchaseToken, int replacementMode) {
            this.oldPurchaseToken = oldPurchaseToken;
            this.replacementMode = replacementMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mOldPurchaseToken;
            private int mReplacementMode;

            public Builder setOldPurchaseToken(String purchaseToken) {
                mOldPurchaseToken = purchaseToken;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int subscriptionReplacementMode) {
                mReplacementMode = subscriptionReplacementMode;
                return this;
            }

            /**
             * This builds even with no old purchase token, whereas the library's builder rejects
             * update params that give neither an old purchase token nor an original external
             * transaction id.
             */
            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(mOldPurchaseToken, mReplacementMode);
            }
        }
    }
}
