/*
 * Stand-in for Google Play Billing Library's ProductDetails (com.android.billingclient:billing,
 * served only from Google's repository): a product of Play's catalogue read from Play's product
 * JSON, with its one-time offer or subscription offers, and the getters this project calls.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {

    private final String mJsonString;
    private final JSONObject mParsedJson;
    private final OneTimePurchaseOfferDetails mOneTimeOffer;
    private final List<SubscriptionOfferDetails> mSubscriptionOffers;

    public ProductDetails(String jsonString) throws JSONException {
        mJsonString = jsonString;
        mParsedJson = new JSONObject(jsonString);
        if (getProductId().isEmpty() || getProductType().isEmpty()) {
            throw new IllegalArgumentException("Product id and type cannot be empty.");
        }
        JSONObject oneTime = mParsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        mOneTimeOffer = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray subs = mParsedJson.optJSONArray("subscriptionOfferDetails");
        if (subs == null) {
            mSubscriptionOffers = null;
        } else {
            mSubscriptionOffers = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                mSubscriptionOffers.add(new SubscriptionOfferDetails(subs.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return mParsedJson.optString("productId");
    }

    public String getProductType() {
        return mParsedJson.optString("type");
    }

    public String getName() {
        return mParsedJson.optString("name");
    }

    public String getDescription() {
        return mParsedJson.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + mJsonString + "'}";
    }

    public @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject mJson;
        private final DiscountDisplayInfo mDiscountDisplayInfo;
        private final LimitedQuantityInfo mLimitedQuantityInfo;

        OneTimePurchaseOfferDetails(JSONObject json) {
            mJson = json;
            JSONObject discount = json.optJSONObject("discountDisplayInfo");
            mDiscountDisplayInfo = discount == null ? null : new DiscountDisplayInfo(discount);
            JSONObject limited = json.optJSONObject("limitedQuantityInfo");
            mLimitedQuantityInfo = limited == null ? null : new LimitedQuantityInfo(limited);
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }

        public Long getFullPriceMicros() {
            return mJson.has("fullPriceMicros") ? mJson.optLong("fullPriceMicros") : null;
        }

        public DiscountDisplayInfo getDiscountDisplayInfo() {
            return mDiscountDisplayInfo;
        }

        public LimitedQuantityInfo getLimitedQuantityInfo() {
            return mLimitedQuantityInfo;
        }

        public static final class DiscountDisplayInfo {
            private final JSONObject mJson;
            private final DiscountAmount mDiscountAmount;

            DiscountDisplayInfo(JSONObject json) {
                mJson = json;
                JSONObject amount = json.optJSONObject("discountAmount");
                mDiscountAmount = amount == null ? null : new DiscountAmount(amount);
            }

            public Integer getPercentageDiscount() {
                return mJson.has("percentageDiscount") ? mJson.optInt("percentageDiscount") : null;
            }

            public DiscountAmount getDiscountAmount() {
                return mDiscountAmount;
            }

            public static final class DiscountAmount {
                private final JSONObject mJson;

                DiscountAmount(JSONObject json) {
                    mJson = json;
                }

                public long getDiscountAmountMicros() {
                    return mJson.optLong("discountAmountMicros");
                }

                public String getDiscountAmountCurrencyCode() {
                    return mJson.optString("discountAmountCurrencyCode");
                }

                public String getFormattedDiscountAmount() {
                    return mJson.optString("formattedDiscountAmount");
                }
            }
        }

        public static final class LimitedQuantityInfo {
            private final JSONObject mJson;

            LimitedQuantityInfo(JSONObject json) {
                mJson = json;
            }

            public int getMaximumQuantity() {
                return mJson.optInt("maximumQuantity");
            }

            public int getRemainingQuantity() {
                return mJson.optInt("remainingQuantity");
            }
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject mJson;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            mJson = json;
            mPricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return mJson.optString("offerIdToken");
        }

        public List<String> getOfferTags() {
            List<String> tags = new ArrayList<>();
            JSONArray array = mJson.optJSONArray("offerTags");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.optString(i));
                }
            }
            return tags;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray array) throws JSONException {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    mPricingPhaseList.add(new PricingPhase(array.getJSONObject(i)));
                }
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final JSONObject mJson;

        PricingPhase(JSONObject json) {
            mJson = json;
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }

        public String getBillingPeriod() {
            return mJson.optString("billingPeriod");
        }

        public int getBillingCycleCount() {
            return mJson.optInt("billingCycleCount");
        }

        public int getRecurrenceMode() {
            return mJson.optInt("recurrenceMode");
        }
    }
}
