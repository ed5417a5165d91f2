/*
 * Holds the price data of a game item: a USD price, a raw JSON price table keyed by currency code,
 * a currency picked from the device country, and store price fields that are set after parsing.
 * Both factory methods read the same data from differently named keys and call
 * IGGCurrency.detectByCountry with USD as the default. The price getters parse priceRawConfig on
 * every call and throw when the current currency has no entry, so callers must handle Exception.
 */
package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPurchase implements Serializable {
    public static final String TAG = "IGGGameItemPurchase";
    /**
     * Chosen once at parse time from the device country; setCurrency can replace it.
     */
    private IGGCurrency.Currency currency;
    private double USDPrice;
    @Deprecated
    private String memo;
    /**
     * JSON object text mapping currency names to prices, for example {"USD":0.99,"TWD":30}. It is
     * an empty string when the server sent none.
     */
    private String priceRawConfig;
    private String thirdPartyId;
    private String thirdPlatformCurrencyPrice;
    private String thirdPlatformOriginalCurrencyPrice;
    private String thirdPlatformPriceCurrencyCode;
    private long googlePlayPriceAmountMicros;

    @Deprecated
    public static synchronized IGGGameItemPurchase createFromJSON(JSONObject jsonPurchase) throws JSONException {
        IGGGameItemPurchase ret = new IGGGameItemPurchase();

        if(!jsonPurchase.isNull("pcc_price_cfg")){
            ret.priceRawConfig = jsonPurchase.getString("pcc_price_cfg");
        }else {
            ret.priceRawConfig = "";
        }
        ret.memo = jsonPurchase.getString("pcc_memo");

        if (!jsonPurchase.isNull("pcc_price_usd")) {
            ret.USDPrice = Double.parseDouble(jsonPurchase.getString("pcc_price_usd"));
        } else {
            ret.USDPrice = 0;
        }

        ret.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);

        return ret;
    }

    public static synchronized IGGGameItemPurchase createFromJsonV2(JSONObject jsonPurchase) throws JSONException {
        IGGGameItemPurchase ret = new IGGGameItemPurchase();

        if(!jsonPurchase.isNull("price_cfg")){
            ret.priceRawConfig = jsonPurchase.getString("price_cfg");
        }else {
            ret.priceRawConfig = "";
        }

        if (!jsonPurchase.isNull("price_usd")) {
            ret.USDPrice = Double.parseDouble(jsonPurchase.getString("price_usd"));
        } else {
            ret.USDPrice = 0;
        }

        ret.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);

        return ret;
    }

    public IGGCurrency.Currency getCurrency() {
        return currency;
    }


    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }

    public double getUSDPrice() {
        return USDPrice;
    }

    public double getPrice() throws Exception {
        return getPriceByCurrency(currency);
    }

    public String getFormattedPrice() throws Exception {
        // Formats with the default locale's number format; for example, 1234.5 becomes "1,234.5"
        // under a US locale.
        return NumberFormat.getNumberInstance().format(getPriceByCurrency(currency));
    }

    /**
     * Example with the table above: TWD returns 30.0. JPY has no entry, so the lookup yields null
     * and an Exception naming JPY is thrown.
     */
    public double getPriceByCurrency(IGGCurrency.Currency currency) throws Exception {
        Double ret = lookUpCurrencyPrice(currency.name());
        if (ret == null) {
            throw new Exception(String.format("The price of %s is not found", currency.name()));
        }
        return ret.doubleValue();
    }

    public String getCurrencyDisplay(){
        return IGGCurrency.getDisplayName(currency);
    }

    public String getPriceRawConfig() {
        return priceRawConfig;
    }

    @Deprecated
    public synchronized String getMemo() {
        return memo;
    }

    public synchronized String getThirdPartyId() {
        return thirdPartyId;
    }

    public synchronized String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    public synchronized void setThirdPlatformCurrencyPrice(String thirdPlatformCurrencyPrice) {
        this.thirdPlatformCurrencyPrice = thirdPlatformCurrencyPrice;
    }

    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }

    public void setThirdPlatformOriginalCurrencyPrice(String thirdPlatformOriginalCurrencyPrice) {
        this.thirdPlatformOriginalCurrencyPrice = thirdPlatformOriginalCurrencyPrice;
    }

    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;
    }

    public void setThirdPlatformPriceCurrencyCode(String thirdPlatformPriceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = thirdPlatformPriceCurrencyCode;
    }

    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    public void setGooglePlayPriceAmountMicros(long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }

    /**
     * Returns null for an empty table, for a currency that is absent or JSON null in the table,
     * and for table text that fails to parse. getPriceByCurrency turns every one of these into the
     * same exception.
     */
    private Double lookUpCurrencyPrice(String currencyCode) {
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currencyCode);
        try {
            if (TextUtils.isEmpty(priceRawConfig)){
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            JSONObject json = new JSONObject(priceRawConfig);
            if(!json.isNull(currencyCode)) {
                return Double.valueOf(json.getDouble(currencyCode));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
        return null;
    }
}
