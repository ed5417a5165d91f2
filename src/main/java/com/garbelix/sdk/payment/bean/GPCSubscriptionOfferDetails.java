package com.garbelix.sdk.payment.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer of a subscription in the store: its token (passed back when buying with the offer),
 * its tags, its base contract (the price that recurs without end) and its promotion contracts
 * (the phases with a limited number of cycles).
 */
public class GPCSubscriptionOfferDetails {
    private String token;
    /**
     * Null until set, unlike promotionContracts, which always starts as an empty list.
     */
    private List<String> tags;
    private int type;
    /**
     * Null until set; an offer read without a base contract has none.
     */
    private Contract originalContract;
    /**
     * Has no setter, so callers fill it through the getter, which returns this same list.
     */
    private List<Contract> promotionContracts = new ArrayList<>();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Contract getOriginalContract() {
        return originalContract;
    }

    public void setOriginalContract(Contract originalContract) {
        this.originalContract = originalContract;
    }

    public List<Contract> getPromotionContracts() {
        return promotionContracts;
    }

    /**
     * One pricing phase: formatted price, micros, currency, cycles, period (ISO 8601, e.g. P1M)
     * and recurrence mode as the store gives them.
     */
    public static class Contract {
        private String price;
        /**
         * Millionths of the currency unit: 4990000 with USD is 4.99. It is kept as a long so large
         * amounts do not overflow an int.
         */
        private long priceAmountMicros;
        private String currencyCode;
        private int billingCycleCount;
        /**
         * ISO 8601 durations, so P1W is one week, P1M one month and P1Y one year.
         */
        private String billingPeriod;
        private int recurrenceMode;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public int getBillingCycleCount() {
            return billingCycleCount;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            this.billingCycleCount = billingCycleCount;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public int getRecurrenceMode() {
            return recurrenceMode;
        }

        public void setRecurrenceMode(int recurrenceMode) {
            this.recurrenceMode = recurrenceMode;
        }
    }
}
