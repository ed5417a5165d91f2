/*
 * Normalises product listings from Google Play, the legacy IabHelper, Samsung and Huawei into one
 * read-only price and description record. Each constructor maps the fields its source offers; the
 * others stay null or 0. itemType holds the caller's or source's category, type holds the product
 * type, and json keeps the raw listing, which only toString uses.
 */
package com.syvitia.sdk.payment.bean;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import org.json.JSONException;

public class IGGPaymentClientSkuDetails {
    private String itemType;
    //獨特的商品 ID，這個由開發者定義
    private String sku;
    private String type;
    //商品的銷售價格（格式化的字串，包含貨幣符號，貨幣代碼可以通過 priceCurrencyCode 的內容獲取）
    private String price;
    //商品的銷售價格（單位：微幣（1,000,000 micro-units = 1 個貨幣單位））
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String title;
    private String description;
    private String json;

    /**
     * Play is the one source whose original-price fields come from separate store values, not from
     * the current price.
     */
    public IGGPaymentClientSkuDetails(String type, SkuDetails details) throws JSONException {
        itemType = type;
        sku = details.getSku();
        this.type = details.getType();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        priceCurrencyCode = details.getPriceCurrencyCode();
        originalPrice = details.getOriginalPrice();
        originalPriceAmountMicros = details.getOriginalPriceAmountMicros();
        title = details.getTitle();
        description = details.getDescription();
        json = details.getOriginalJson();
    }

    public IGGPaymentClientSkuDetails(com.android.trivialdrives.util.SkuDetails details) {
        itemType = details.getItemType();
        sku = details.getSku();
        this.type = details.getType();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        priceCurrencyCode = details.getPriceCurrencyCode();
        // The IabHelper source gives the current price for both the original and the current price
        // fields, so the two always match.
        originalPrice = details.getPrice();
        originalPriceAmountMicros = details.getPriceAmountMicros();
        title = details.getTitle();
        description = details.getDescription();
        json = details.getJson();
    }

    public IGGPaymentClientSkuDetails(ProductVo vo) {
        // Samsung listings leave priceAmountMicros, originalPrice and originalPriceAmountMicros
        // unset, so both micros getters return 0 and getOriginalPrice() returns null; the title
        // comes from the item name.
        itemType = vo.getType();
        sku = vo.getItemId();
        this.type = vo.getType();
        price = vo.getItemPriceString();
        priceCurrencyCode = vo.getCurrencyCode();
        title = vo.getItemName();
        description = vo.getItemDesc();
        json = vo.getJsonString();
    }

    public IGGPaymentClientSkuDetails(final String type, SkuDetail detail) {
        itemType = type;
        sku = detail.productId;
        // priceType 0 maps to "inapp" and every other value to "subs"; e.g. priceType 2 gives
        // "subs". Title and json stay null, so toString prints "SkuDetails:null".
        this.type = detail.priceType == 0 ? "inapp" : "subs";
        price = detail.price;
        priceAmountMicros = detail.microsPrice;
        priceCurrencyCode = detail.currency;
        originalPrice = detail.price;
        originalPriceAmountMicros = detail.microsPrice;
        description = detail.productDesc;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
