/*
 * Holds price data for one game item, read from a JSON object in one of two key layouts. It
 * answers per-currency price queries by parsing the stored price configuration each time. Both
 * factories fill the raw price configuration and the USD price, and set currency from
 * GPCCurrency.detectByCountry called with USD. The third-platform price fields and the micros
 * amount are filled only through their setters. getPrice, getPriceByCurrency and getFormattedPrice
 * all go through lookUpCurrencyPrice and throw when the chosen currency has no entry.
 */
package com.garbelix.tsh.pay.bean;

import android.text.TextUtils;

import com.garbelix.operations.utils.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GPCGameItemPurchase implements Serializable {

    public static final String TAG = "GPCGameItemPurchase";

    @Deprecated
    private double USDPrice;
    @Deprecated
    private GPCCurrency.Currency currency;
    @Deprecated
    private long googlePlayPriceAmountMicros;
    @Deprecated
    private String memo;
    @Deprecated
    private String priceRawConfig;
    @Deprecated
    private String thirdPlatformCurrencyPrice;
    @Deprecated
    private String thirdPlatformOriginalCurrencyPrice;
    @Deprecated
    private String thirdPlatformPriceCurrencyCode;

    /**
     * Reads the pcc_-prefixed layout. A null or absent price config becomes an empty string, and a
     * null or absent USD price becomes 0.
     */
    @Deprecated
    public static synchronized GPCGameItemPurchase createFromJSON(final JSONObject pchaseJSON) throws JSONException {
        GPCGameItemPurchase purchase = new GPCGameItemPurchase();
        if (!pchaseJSON.isNull("pcc_price_cfg")) {
            purchase.priceRawConfig = pchaseJSON.getString("pcc_price_cfg");
        } else {
            purchase.priceRawConfig = "";
        }
        // pcc_memo is required, and a missing key makes getString throw JSONException out of the
        // factory.
        purchase.memo = pchaseJSON.getString("pcc_memo");
        if (!pchaseJSON.isNull("pcc_price_usd")) {
            // The USD price is read as a string and then parsed, so a non-numeric value throws
            // NumberFormatException.
            purchase.USDPrice = Double.parseDouble(pchaseJSON.getString("pcc_price_usd"));
        } else {
            purchase.USDPrice = 0;
        }
        purchase.currency = GPCCurrency.detectByCountry(GPCCurrency.Currency.USD);
        return purchase;
    }


    /**
     * Same steps as createFromJSON for the unprefixed layout, except that no memo is read. getMemo
     * therefore returns null for objects built here.
     */
    public static synchronized GPCGameItemPurchase createFromJsonV2(final JSONObject pchaseJSON) throws JSONException {
        GPCGameItemPurchase purchase = new GPCGameItemPurchase();
        if (!pchaseJSON.isNull("price_cfg")) {
            purchase.priceRawConfig = pchaseJSON.getString("price_cfg");
        } else {
            purchase.priceRawConfig = "";
        }
        if (!pchaseJSON.isNull("price_usd")) {
            purchase.USDPrice = Double.parseDouble(pchaseJSON.getString("price_usd"));
        } else {
            purchase.USDPrice = 0;
        }
        purchase.currency = GPCCurrency.detectByCountry(GPCCurrency.Currency.USD);
        return purchase;
    }

    /**
     * Parses priceRawConfig again on every call and reads the entry keyed by the currency name.
     * For example, a config {"USD":0.99} looked up with "USD" yields 0.99. An empty config, a
     * missing or null key, or unparsable JSON all yield null instead of throwing.
     */
    @Deprecated
    private Double lookUpCurrencyPrice(final String currencyName) {
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currencyName);
        try {
            if (TextUtils.isEmpty(this.priceRawConfig)) {
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            JSONObject priceConfigJSON = new JSONObject(this.priceRawConfig);
            if (!priceConfigJSON.isNull(currencyName)) {
                return priceConfigJSON.getDouble(currencyName);
            } else {
                return null;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    @Deprecated
    public GPCCurrency.Currency getCurrency() {
        return this.currency;
    }

    @Deprecated
    public String getCurrencyDisplay() {
        return GPCCurrency.getDisplayName(this.currency);
    }

    /**
     * Uses the default locale's number format, so 1234.5 shows as "1,234.5" under a US locale. It
     * throws when the current currency has no configured price.
     */
    @Deprecated
    public String getFormattedPrice() throws Exception {
        return NumberFormat.getNumberInstance().format(this.getPriceByCurrency(this.currency));
    }

    @Deprecated
    public long getGooglePlayPriceAmountMicros() {
        return this.googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized String getMemo() {
        return this.memo;
    }

    @Deprecated
    public double getPrice() throws Exception {
        return this.getPriceByCurrency(this.currency);
    }

    /**
     * Turns a missing entry into a checked Exception that names the currency. A null currency
     * argument fails when name() is called on it.
     */
    @Deprecated
    public double getPriceByCurrency(final GPCCurrency.Currency currency) throws Exception {
        Double currencyPrice = this.lookUpCurrencyPrice(currency.name());
        if (currencyPrice == null) {
            throw new Exception(String.format("The price of %s is not found", currency.name()));
        }

        return currencyPrice;
    }

    @Deprecated
    public String getPriceRawConfig() {
        return this.priceRawConfig;
    }

    @Deprecated
    public synchronized String getThirdPlatformCurrencyPrice() {
        return this.thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformOriginalCurrencyPrice() {
        return this.thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformPriceCurrencyCode() {
        return this.thirdPlatformPriceCurrencyCode;
    }

    /**
     * Returns 0 when the source JSON had no USD price.
     */
    @Deprecated
    public double getUSDPrice() {
        return this.USDPrice;
    }

    @Deprecated
    public void setCurrency(final GPCCurrency.Currency currency) {
        this.currency = currency;
    }

    @Deprecated
    public void setGooglePlayPriceAmountMicros(final long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized void setThirdPlatformCurrencyPrice(final String thirdPlatformCurrencyPrice) {
        this.thirdPlatformCurrencyPrice = thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public void setThirdPlatformOriginalCurrencyPrice(final String thirdPlatformOriginalCurrencyPrice) {
        this.thirdPlatformOriginalCurrencyPrice = thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public void setThirdPlatformPriceCurrencyCode(final String thirdPlatformPriceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = thirdPlatformPriceCurrencyCode;
    }


}
