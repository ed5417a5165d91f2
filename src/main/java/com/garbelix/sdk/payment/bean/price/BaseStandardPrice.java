/*
 * Holds one item's standard prices keyed by currency code and chooses which price to show.
 * getCurrency picks a currency in this order: the explicit current currency, then the device
 * locale's currency if the map has a price for it, then empty. getAmount looks that currency up
 * through getPriceOf. Both results are kept in cacheCurrency and cacheAmount while the static
 * useCache flag is set, and clearCache resets them whenever the current currency changes or the
 * price map is replaced. create parses a price_cfg JSON object into the map and picks the cached
 * or real-time subclass from the price source; a price of -1.0 means no price throughout.
 */
package com.garbelix.sdk.payment.bean.price;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPrice;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStandardPrice implements GPCGameItemPrice {
    public static final String TAG = "StandardPriceCache";

    protected int itemId;
    /**
     * Currency codes come from the price_cfg keys. setPriceMap replaces the whole map, and
     * getCurrencyToPriceMap returns this same map object, so a caller's edits change this item's
     * prices without clearing the caches.
     */
    protected Map<String, Double> currencyToPriceMap = new HashMap<>();

    @FiledDocItem(description = "")
    protected String currrentCurrency = EMPTY_STRING;
    @FiledDocItem(description = "")
    protected String cacheCurrency = EMPTY_STRING;
    public static final String EMPTY_STRING = "";

    /**
     * Guards cacheAmount, because -1.0 is also a real result meaning no price.
     */
    protected boolean isCacheAmountValid = false;
    protected double cacheAmount = -1.0;

    /**
     * Static, so one switch covers every instance; when false, both getters recompute each time
     * but still overwrite the cache fields.
     */
    public static boolean useCache = true;

    /**
     * 获取商品指定币种的价格
     *
     * @param currency 币种
     * @return -1 无价格；指定的币种所对应的标准价格。
     */
    public double getPriceOf(String currency) {
        double price = -1.0;
        // Checking containsKey separates a currency missing from the config, which is logged, from
        // a key mapped to null, which also yields -1.0 but silently.
        if (!currencyToPriceMap.containsKey(currency)) {
            LogUtils.e(TAG, itemId + " Not found " + currency + " price in Standard price.Please config it in platform.");
            return price;
        }
        Double priceItem = currencyToPriceMap.get(currency);
        if (priceItem != null) {
            price = priceItem.doubleValue();
        }
        return price;
    }

    public Map<String, Double> getCurrencyToPriceMap() {
        return currencyToPriceMap;
    }
    public void setCurrentCurrency(String currency) {
        // The comparison runs before null is turned into empty, so passing null while the current
        // value is empty still clears the cache, because "".equals(null) is false.
        if (!currrentCurrency.equals(currency)){
            clearCache();
        }
        if (TextUtils.isEmpty(currency)) {
            currrentCurrency = EMPTY_STRING;
        } else {
            currrentCurrency = currency;
        }
    }

    public boolean hasAmount() {
        // Calls getAmount, so a plain check also fills the currency and amount caches.
        return getAmount() != -1.0;
    }

    @Override
    public double getAmount() {
        if(isCacheAmountValid && useCache) {
            LogUtils.d("cacheAmount:" + cacheAmount);
            return cacheAmount;
        }
        // The amount depends on the resolved currency; a stale cacheCurrency would give a stale
        // amount, which is why clearCache resets both together.
        cacheAmount = getPriceOf(getCurrency());
        isCacheAmountValid = true;
        return cacheAmount;
    }

    @Override
    public String getCurrency() {
        // Only a non-empty currency is served from the cache.
        if(!TextUtils.isEmpty(cacheCurrency) && useCache) {
            LogUtils.d("cacheCurrency:" + cacheCurrency);
            return cacheCurrency;
        }
        LogUtils.d("currrentCurrency:" + currrentCurrency);
        String curr = EMPTY_STRING;
        // An explicit currency wins and is not checked against the map; a missing price for it
        // shows up later as -1.0 from getPriceOf.
        if (!TextUtils.isEmpty(currrentCurrency)) {
            curr = currrentCurrency;
        } else {
            Context context = null;
            if (ModulesManager.getContext() != null) {
                context = ModulesManager.getContext();
            }
            if (context != null) {
                // On API 24 and above the first locale of the list is used; older versions read
                // the single locale field.
                Locale locale = Build.VERSION.SDK_INT >= 24 ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
                try {
                    // 需要提供一个国家代码或语言代码来找到对应的Currency
                    Currency currency = Currency.getInstance(locale);
                    curr = currency.getCurrencyCode(); // ISO 4217 货币代码，如：USD
                } catch (Exception e) {
                    curr = EMPTY_STRING;
                }
            } else {
                LogUtils.e(TAG, "context is null.");
            }

            // The locale currency is kept only if it is priced; for example a JPY locale with a
            // map holding only USD resolves to empty.
            if (!currencyToPriceMap.containsKey(curr)) {
                LogUtils.i(TAG, itemId + " Not found " + curr + " price in Standard price.");
                curr = EMPTY_STRING;
            }
        }
        LogUtils.d("currency:" + curr);
        cacheCurrency = curr;
        return cacheCurrency;
    }

    @Override
    public double getOriginalAmount() {
        // There is no separate discount price, so the original amount equals the current amount.
        return getAmount();
    }

    /**
     * 判断是否有指定币种价格
     *
     * @param currency 币种码
     * @return true 有价格
     */
    public boolean hasPriceFor(String currency) {
        return getPriceOf(currency) != -1.0;
    }

    public int getItemId() {
        return itemId;
    }

    public void setPriceMap(Map<String, Double> priceMap) {
        // Clearing before the swap stops an amount cached from the old map from outliving it.
        clearCache();
        currencyToPriceMap = priceMap;
    }

    /**
     * Synchronized on the class. An unknown source is logged and treated like the cache source.
     */
    public static synchronized BaseStandardPrice create(int itemId, JSONObject object, GPCGameItemPriceSource source) {
        try {
            BaseStandardPrice item;
            if (GPCGameItemPriceSource.GPCGameItemPriceSourceCache == source) {
                item = new StandardPriceCache();
            } else if (GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == source) {
                item = new StandardPrice();
            } else {
                LogUtils.e(TAG, "UNKNOWN:" + source);
                item = new StandardPriceCache();
            }
            item.itemId = itemId;
            // A missing price_cfg still returns an item, with an empty price map, not null.
            if (!object.isNull("price_cfg")) {
                JSONObject jsonObject = object.getJSONObject("price_cfg");
                Map<String, Double> map = new HashMap<>();
                JSONArray namesArray = jsonObject.names();
                if (namesArray != null) {
                    for (int i = 0; i < namesArray.length(); i++) {
                        String name = (String) namesArray.get(i);
                        // getDouble throws JSONException for a non-numeric value, which makes the
                        // whole create return null. For example {"USD":0.99,"EUR":0.89} gives two
                        // map entries.
                        double value = jsonObject.getDouble(name);
                        map.put(name, value);
                    }
                    item.setPriceMap(map);
                } else {
                    // JSONObject.names() returns null for an empty object, so the item keeps its
                    // empty map.
                    LogUtils.e(TAG, itemId + " not found any price in price_cfg.");
                }
            } else {
                LogUtils.e(TAG, itemId + " response data error. not found price_cfg.");
            }
            return item;
        } catch (JSONException e) {
            LogUtils.e(TAG, "itemId:" + itemId, e);
        }
        // null is returned only when JSON reading fails.
        return null;
    }

    public void clearCache(){
        cacheCurrency = EMPTY_STRING;
        isCacheAmountValid = false;
        cacheAmount = -1.0;
    }

    @Override
    public GPCGameItemPricingContract getPriceContract() {
        return null;
    }
}
