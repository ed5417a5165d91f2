package com.garbelix.sdk.payment.bean;

import android.text.TextUtils;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.util.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This JavaBean class provide the information of game price and the relative information for callback.
 */
@Deprecated
public class GPCGameItemPurchase implements Serializable {
    public static final String TAG = "GPCGameItemPurchase";

    /**
     * The raw JSON text maps currency codes to prices, for example {"USD":0.99,"TWD":30};
     * lookUpCurrencyPrice parses it on every call.
     */
    @FiledDocItem(description = "平台配置的币种与价格的原始数据")
    @Deprecated
    private String priceRawConfig;
    @FiledDocItem(description = "根据手机本地的语言（地区）获取相应的币种，默认为 USD")
    @Deprecated
    private GPCCurrency.Currency currency;
    @FiledDocItem(description = "平台配置的 USD 价格")
    @Deprecated
    private double USDPrice;
    @FiledDocItem(description = "Google Play 平台以微单位显示的价格。")
    @Deprecated
    private long googlePlayPriceAmountMicros;


    @Deprecated
    private String thirdPlatformCurrencyPrice;
    @Deprecated
    private String thirdPlatformOriginalCurrencyPrice;
    @Deprecated
    private String thirdPlatformPriceCurrencyCode;
    @Deprecated
    private String memo;

    /**
     * This method triggers using JSONObject to create new GPCGameItemPurchase.
     *
     * @param jsonGamePurchase - JSONObject
     * @return GPCGameItemPurchase - JSONObject
     * @throws JSONException - JSON Exception
     */
    @Deprecated
    public static synchronized GPCGameItemPurchase createFromJSON(JSONObject jsonGamePurchase) throws JSONException {
        GPCGameItemPurchase gameItemPurchase = new GPCGameItemPurchase();

        // Price configuration
        if (!jsonGamePurchase.isNull("pcc_price_cfg"))
            gameItemPurchase.priceRawConfig = jsonGamePurchase.getString("pcc_price_cfg");
        else
            gameItemPurchase.priceRawConfig = "";

        // Unlike the price fields, pcc_memo has no null check, so getString throws JSONException
        // when the key is missing.
        gameItemPurchase.memo = jsonGamePurchase.getString("pcc_memo");

        // The price arrives as a string and is parsed; text that is not a number throws
        // NumberFormatException, which is not a JSONException.
        if ( !jsonGamePurchase.isNull("pcc_price_usd"))
            gameItemPurchase.USDPrice = Double.parseDouble(jsonGamePurchase.getString("pcc_price_usd"));
        else
            gameItemPurchase.USDPrice = 0;

        // Currency  ==> Currency by Location
        gameItemPurchase.currency = GPCCurrency.detectByCountry( GPCCurrency.Currency.USD );

        return gameItemPurchase;
    }


    /**
     * This method triggers using JSONObject to create new GPCGameItemPurchase.
     * Differing from V1, new version does not support memo now.
     *
     * @param jsonGamePurchase - JSONObject
     * @return GPCGameItemPurchase - JSONObject
     * @throws JSONException - JSON Exception
     */
    public static synchronized GPCGameItemPurchase createFromJsonV2(JSONObject jsonGamePurchase) throws JSONException {
        // Reads the unprefixed keys price_cfg and price_usd and never sets memo, so getMemo
        // returns null for objects built here.
        GPCGameItemPurchase gameItemPurchase = new GPCGameItemPurchase();

        // Price configuration
        if (!jsonGamePurchase.isNull("price_cfg"))
            gameItemPurchase.priceRawConfig = jsonGamePurchase.getString("price_cfg");
        else
            gameItemPurchase.priceRawConfig = "";

        if (!jsonGamePurchase.isNull("price_usd"))
            gameItemPurchase.USDPrice = Double.parseDouble(jsonGamePurchase.getString("price_usd"));
        else
            gameItemPurchase.USDPrice = 0;

        // Currency  ==> Currency by Location
        gameItemPurchase.currency = GPCCurrency.detectByCountry( GPCCurrency.Currency.USD );

        return gameItemPurchase;
    }

    // Looking for the price of specific currency
    @Deprecated
    public final Double lookUpCurrencyPrice(String currencyCode ) {
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currencyCode );
        try {
            // It shouldn't be empty.
            if (TextUtils.isEmpty(priceRawConfig)) {
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            // Lookup uses the enum name, so an RMB price has to be stored under "RMB" in the
            // config, not "CNY".
            JSONObject priceConfig = new JSONObject(priceRawConfig);
            if (!priceConfig.isNull(currencyCode)) {
                return priceConfig.getDouble(currencyCode);
            } else
                return null;

        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }


    /**
     * This method gets the raw price config.
     *
     * @return priceRawConfig - the raw price config.
     */
    @Deprecated
    public String getPriceRawConfig() {
        return priceRawConfig;
    }

    /**
     * This method provides a interface for getting currency.
     *
     * @return currency - the code of localized currency.
     */
    @Deprecated
    public GPCCurrency.Currency getCurrency() {
        return currency;
    }

    /**
     * This method with currency name.
     *
     * @return name - the code of localized currency.
     */
    @Deprecated
    public String getCurrencyDisplay() {

        return GPCCurrency.getDisplayName(currency);
    }

    /**
     * This method provides a interface for getting game price.
     *
     * @return price - the game price. The return type is double.
     * @throws Exception - Exception
     */
    @Deprecated
    public double getPrice() throws Exception {
        return getPriceByCurrency(currency);
    }

    @Deprecated
    public double getUSDPrice() {
        return USDPrice;
    }

    /**
     * Formats the price in the current currency.
     *
     * @return the formatted price.
     */
    @Deprecated
    public String getFormattedPrice() throws Exception {

        double price = getPriceByCurrency(currency);

        // Uses the default locale's grouping and decimal marks with no currency symbol; 1234.5
        // formats as "1,234.5" in an English locale.
        String formattedPrice = NumberFormat.getNumberInstance().format(price);

        return formattedPrice;
    }

    @Deprecated
    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    /**
     * Query price with currency.
     *
     * @param currency - localized currency.
     * @return price - the price
     * @throws Exception - Exception
     */
    @Deprecated
    public double getPriceByCurrency(GPCCurrency.Currency currency) throws Exception{
        Double price = lookUpCurrencyPrice(currency.name());

        // A missing or unreadable price becomes a checked Exception instead of a null, so getPrice
        // and getFormattedPrice also throw.
        if (price == null) {
            throw new Exception(String.format("The price of %s is not found", currency.name()));
        }

        return price;
    }

    @Deprecated
    public void setCurrency(GPCCurrency.Currency currency) {
        this.currency = currency;
    }

    @Deprecated
    public void setGooglePlayPriceAmountMicros(long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }

    @Deprecated
    public synchronized void setThirdPlatformCurrencyPrice(String thirdPlatformCurrencyPrice) {
        this.thirdPlatformCurrencyPrice = thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public void setThirdPlatformOriginalCurrencyPrice(String thirdPlatformOriginalCurrencyPrice) {
        this.thirdPlatformOriginalCurrencyPrice = thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public void setThirdPlatformPriceCurrencyCode(String thirdPlatformPriceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = thirdPlatformPriceCurrencyCode;
    }

    @Deprecated
    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;
    }

    @Deprecated
    public synchronized String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    @Deprecated
    public synchronized String getMemo() {
        return memo;
    }
}
