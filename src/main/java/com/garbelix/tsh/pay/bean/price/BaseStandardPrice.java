/*
 * Holds one item's price per currency and works out which currency and amount to charge,
 * remembering both per instance. create reads the price_cfg object of a JSON response into the
 * currency map and picks a StandardPriceCache or StandardPrice by price source. getAmount asks
 * getCurrency for the currency, then looks it up with getAmount(String). Both results stay cached
 * until cleanCache runs, which setCurrency and setCurrencyToPriceMap trigger on a change. The
 * static sIsCacheValid flag, shared by every instance, switches the cached reads off.
 */
package com.garbelix.tsh.pay.bean.price;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.tsh.pay.GameItemPriceSource;
import com.garbelix.tsh.pay.bean.GPCGameItemPrice;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStandardPrice implements GPCGameItemPrice {
    private static final String TAG = "StandardPriceCache";

    /**
     * When false, getAmount and getCurrency skip their cached values and recompute on every call,
     * though they still overwrite the cache fields.
     */
    public static boolean sIsCacheValid = true;
    protected static final String USD = "USD";

    protected int itemId;
    /**
     * Keys are the currency codes found in price_cfg; values are the configured prices.
     */
    protected Map<String, Double> currencyToPriceMap = new HashMap<>();

    // user setted
    protected String currrentCurrency = "";

    // cache value
    protected String cacheCurrency = "";
    /**
     * cacheAmount can hold -1 with isCacheAmountValid true, so a missing price stays cached until
     * cleanCache runs.
     */
    protected boolean isCacheAmountValid = false;
    protected double cacheAmount = -1;

    /**
     * json must be non-null. A price_cfg of {"USD":0.99,"EUR":0.89} yields the map {USD=0.99,
     * EUR=0.89}. A JSONException from any entry makes the whole call return null.
     */
    public static synchronized BaseStandardPrice create(int itemId, JSONObject json, GameItemPriceSource priceSource) {
        // choose cache or real time according to the price source.
        BaseStandardPrice standardPrice;
        try {
            // An unrecognised source is logged and handled like the cache source.
            if (GameItemPriceSource.GPCGameItemPriceSourceCache == priceSource) {
                standardPrice = new StandardPriceCache();
            } else if (GameItemPriceSource.GPCGameItemPriceSourceRealTime == priceSource) {
                standardPrice = new StandardPrice();
            } else {
                LogUtils.e(TAG, "UNKNOWN:" + priceSource);
                standardPrice = new StandardPriceCache();
            }
            standardPrice.itemId = itemId;
            // If price_cfg is absent, the instance is still returned with an empty map, so every
            // amount lookup yields -1 and isAvailable is false.
            if (!json.isNull("price_cfg")) {
                json = json.getJSONObject("price_cfg");
                Map<String, Double> currencyToPriceMap = new HashMap<>();
                JSONArray jsonKeys = json.names();
                if (jsonKeys != null) {
                    for (int i = 0; i < jsonKeys.length(); i++) {
                        String key = (String) jsonKeys.get(i);
                        // getDouble throws for a value that is not numeric, which sends control to
                        // the catch and the null return.
                        double price = json.getDouble(key);
                        currencyToPriceMap.put(key, price);
                    }
                    standardPrice.setCurrencyToPriceMap(currencyToPriceMap);
                } else {
                    LogUtils.e(TAG, itemId + " not found any price in price_cfg.");
                }
            } else {
                LogUtils.e(TAG, itemId + " response data error. not found price_cfg.");
            }
            return standardPrice;
        } catch (JSONException e) {
            LogUtils.e(TAG, "itemId:" + itemId, e);
        }
        return null;
    }

    public void cleanCache() {
        cacheCurrency = "";
        isCacheAmountValid = false;
        cacheAmount = -1;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public double getAmount() {
        // Both the per-instance flag and the global sIsCacheValid must be set to reuse the stored
        // amount.
        if (isCacheAmountValid && sIsCacheValid) {
            LogUtils.d("cacheAmount:" + cacheAmount);
            return cacheAmount;
        }
        // getCurrency comes first because the amount depends on which currency is chosen.
        cacheAmount = getAmount(getCurrency());
        isCacheAmountValid = true;
        return cacheAmount;
    }

    @Override
    public String getCurrency() {
        // An empty cacheCurrency means nothing is cached yet, since cleanCache resets it to "".
        if (!TextUtils.isEmpty(cacheCurrency) && sIsCacheValid) {
            LogUtils.d("cacheCurrency:" + cacheCurrency);
            return cacheCurrency;
        }

        LogUtils.d("currrentCurrency:" + currrentCurrency);
        // Resolution order: an explicitly set currency is used as is, without checking the map;
        // otherwise the device locale's currency is used, falling back to USD. Example: de_DE
        // gives EUR, but if the map only has USD, the result is USD.
        String currency;
        // get set currency
        if (!TextUtils.isEmpty(currrentCurrency)) {
            currency = currrentCurrency;
        } else {
            Context context = null;
            if (ModulesManager.getContext() != null) {
                context = ModulesManager.getContext();
            }
            if (context != null) {
                Locale locale;
                // getLocales exists from API 24; older versions only expose the single
                // configuration locale.
                if (Build.VERSION.SDK_INT >= 24) {
                    locale = context.getResources().getConfiguration().getLocales().get(0);
                } else {
                    locale = context.getResources().getConfiguration().locale;
                }
                // Currency.getInstance throws for a locale without a country; such a locale
                // falls back to USD.
                try {
                    currency = Currency.getInstance(locale).getCurrencyCode();
                } catch (IllegalArgumentException e) {
                    LogUtils.e(TAG, "no currency for locale:" + locale, e);
                    currency = USD;
                }
            } else {
                LogUtils.e(TAG, "context is null.");
                // target USD
                currency = USD;
            }

            // if the locale currency has no configured price, fall back to USD
            if (!currencyToPriceMap.containsKey(currency)) {
                // The USD fallback is not checked against the map, so getAmount can still return
                // -1.
                LogUtils.i(TAG, itemId + " Not found " + currency + " price in Standard price.");
                currency = USD;
            }
        }
        LogUtils.d("currency:" + currency);
        cacheCurrency = currency;
        return cacheCurrency;
    }

    @Override
    public double getOriginalAmount() {
        // No separate original price is kept, so this equals getAmount.
        return getAmount();
    }

    public boolean isAvailable() {
        // -1 is the "no price" sentinel returned by getAmount(String).
        return getAmount() != -1;
    }

    public void setCurrencyToPriceMap(Map<String, Double> priceMap) {
        // The cache is cleared first because the cached amount and currency were derived from the
        // old map.
        cleanCache();
        currencyToPriceMap = priceMap;
    }

    public void setCurrency(String currrentCurrency) {
        // The comparison runs before normalising, so passing null clears the cache and then stores
        // "", which makes getCurrency pick from the locale again.
        if (!this.currrentCurrency.equals(currrentCurrency)) {
            cleanCache();
        }
        if (TextUtils.isEmpty(currrentCurrency)) {
            this.currrentCurrency = "";
        } else {
            this.currrentCurrency = currrentCurrency;
        }
    }

    public Map<String, Double> getCurrencyToPriceMap() {
        return currencyToPriceMap;
    }

    public boolean isAvailable(String currency) {
        return getAmount(currency) != -1;
    }

    public double getAmount(String currency) {
        // Both a missing key and a key mapped to null give -1.
        if (!currencyToPriceMap.containsKey(currency)) {
            LogUtils.e(TAG, itemId + " Not found " + currency + " price in Standard price.Please config it in platform.");
            return -1;
        }
        Double price = currencyToPriceMap.get(currency);
        if (price == null) {
            return -1;
        }
        return price;
    }
}
