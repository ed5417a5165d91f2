package com.syvitia.sdk.payment.utils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Payment settings shared by every game item.
 */
public class PaymentConfiguration {

    /**
     * Every caller gets this same instance, so it is shared across all items.
     */
    private static final PriceTagConfiguration priceTagConfiguration = new PriceTagConfiguration();

    public static PriceTagConfiguration getPriceTagConfiguration() {
        return priceTagConfiguration;
    }

    /**
     * How price tags are written: an amount in its currency, and the text of a tag without a price.
     */
    public static class PriceTagConfiguration implements Serializable {

        private String defaultPriceTagText = "";

        public String getDefaultPriceTagText() {
            return defaultPriceTagText;
        }

        /**
         * The amount in the device locale's currency format, for example "US$0.99"; an unknown
         * currency code is written before the plain amount.
         */
        public String format(double amount, String currency) {
            try {
                // A new format per call: NumberFormat is not thread-safe, and the default locale
                // decides the symbol and separators.
                NumberFormat format = NumberFormat.getCurrencyInstance();
                // Currency.getInstance throws on a null or unknown code; both land in the catch,
                // e.g. "ABC" and 0.99 give "ABC 0.99", null gives "null 0.99".
                format.setCurrency(Currency.getInstance(currency));
                return format.format(amount);
            } catch (Exception e) {
                return currency + " " + amount;
            }
        }
    }
}
