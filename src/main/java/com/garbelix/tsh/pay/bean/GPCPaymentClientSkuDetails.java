/*
 * Holds one store product's details and moves them between the billing library's ProductDetails, a
 * versioned JSON string and plain getters. The ProductDetails constructor fills the identity and
 * text fields, and fills the price fields only when a one-time purchase offer exists. toJson
 * writes every field plus the extension map, and createfromJson reads that layout back while
 * skipping absent or null keys. Extension fields form a string-to-string map filled by
 * putExtendField and carried in the JSON under _extendJsonObject.
 */
package com.garbelix.tsh.pay.bean;

import com.android.billingclient.api.ProductDetails;
import com.garbelix.operations.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCPaymentClientSkuDetails {

    private static final String TAG = "GPCPaymentClientSkuDeta";
    /**
     * Written as _version by toJson. createfromJson requires the key to be present and readable as
     * an int, but never compares its value.
     */
    private static final int VERSION = 1;

    /**
     * Holds only string values when filled through putExtendField: numbers are converted to
     * strings and null strings are skipped.
     */
    private Map<String, String> _extendFields = new HashMap<>();
    private String description;
    private String itemType;
    /**
     * Set only from JSON or by setJson, and it is the only field toString shows. The
     * ProductDetails constructor leaves it null.
     */
    private String json;


    /**
     * The ProductDetails constructor fills these from the same one-time offer as price, so
     * originalPrice repeats price's formatted text.
     */
    private String originalPrice;
    private long originalPriceAmountMicros;

    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    private String sku;
    private String title;
    private String type;

    public GPCPaymentClientSkuDetails() {
        super();
    }

    /**
     * Never returns null. Any exception, such as unparsable text or a missing _version, is logged
     * and the partly filled instance is returned. Fields read before the failure keep their values
     * and later ones stay at their defaults.
     */
    public static GPCPaymentClientSkuDetails createfromJson(String jsonSkuDetailsString) {
        GPCPaymentClientSkuDetails resultSkuDetails = new GPCPaymentClientSkuDetails();
        try {
            JSONObject jsonSkuDetails = new JSONObject(jsonSkuDetailsString);
            // The value is discarded. The read only makes parsing fail when the key is missing or
            // unreadable as an int.
            jsonSkuDetails.getInt("_version");
            if (!jsonSkuDetails.isNull("itemType")) {
                resultSkuDetails.setItemType(jsonSkuDetails.getString("itemType"));
            }
            if (!jsonSkuDetails.isNull("sku")) {
                resultSkuDetails.setSku(jsonSkuDetails.getString("sku"));
            }
            if (!jsonSkuDetails.isNull("type")) {
                resultSkuDetails.setType(jsonSkuDetails.getString("type"));
            }
            if (!jsonSkuDetails.isNull("price")) {
                resultSkuDetails.setPrice(jsonSkuDetails.getString("price"));
            }
            if (!jsonSkuDetails.isNull("priceAmountMicros")) {
                resultSkuDetails.setPriceAmountMicros(jsonSkuDetails.getLong("priceAmountMicros"));
            }
            if (!jsonSkuDetails.isNull("originalPrice")) {
                resultSkuDetails.setOriginalPrice(jsonSkuDetails.getString("originalPrice"));
            }
            if (!jsonSkuDetails.isNull("originalPriceAmountMicros")) {
                resultSkuDetails.setOriginalPriceAmountMicros(jsonSkuDetails.getLong("originalPriceAmountMicros"));
            }
            if (!jsonSkuDetails.isNull("priceCurrencyCode")) {
                resultSkuDetails.setPriceCurrencyCode(jsonSkuDetails.getString("priceCurrencyCode"));
            }
            if (!jsonSkuDetails.isNull("title")) {
                resultSkuDetails.setTitle(jsonSkuDetails.getString("title"));
            }
            if (!jsonSkuDetails.isNull("description")) {
                resultSkuDetails.setDescription(jsonSkuDetails.getString("description"));
            }
            if (!jsonSkuDetails.isNull("json")) {
                resultSkuDetails.setJson(jsonSkuDetails.getString("json"));
            }
            // Each extension value is read back with getString, so the string values written by
            // toJson return unchanged.
            if (!jsonSkuDetails.isNull("_extendJsonObject")) {
                JSONObject jsonObject = jsonSkuDetails.getJSONObject("_extendJsonObject");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    resultSkuDetails.putExtendField(key, jsonObject.getString(key));
                }
            }
            return resultSkuDetails;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return resultSkuDetails;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live map itself, so entries changed through it appear in a later toJson.
     */
    public Map<String, String> getExtendFields() {
        return _extendFields;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getJson() {
        return json;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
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

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * JSONObject.put with a null value removes the key, so null string fields are omitted and read
     * back as absent by createfromJson. The micros fields are always written, as 0 when unset. A
     * failing put is logged and the JSON built so far is returned.
     */
    public String toJson() {
        JSONObject jsonSkuDetails = new JSONObject();
        try {
            jsonSkuDetails.put("_version", VERSION);
            jsonSkuDetails.put("itemType", this.itemType);
            jsonSkuDetails.put("sku", this.sku);
            jsonSkuDetails.put("type", this.type);
            jsonSkuDetails.put("price", this.price);
            jsonSkuDetails.put("priceAmountMicros", this.priceAmountMicros);
            jsonSkuDetails.put("originalPrice", this.originalPrice);
            jsonSkuDetails.put("originalPriceAmountMicros", this.originalPriceAmountMicros);
            jsonSkuDetails.put("priceCurrencyCode", this.priceCurrencyCode);
            jsonSkuDetails.put("title", this.title);
            jsonSkuDetails.put("description", this.description);
            jsonSkuDetails.put("json", this.json);
            JSONObject extendJsonObject = new JSONObject();
            // The extension object is written even when empty, so createfromJson always finds
            // _extendJsonObject present in this output.
            for (String key : _extendFields.keySet()) {
                extendJsonObject.put(key, _extendFields.get(key));
            }
            jsonSkuDetails.put("_extendJsonObject", extendJsonObject);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return jsonSkuDetails.toString();
    }

    /**
     * Prints only the raw json field, so an instance built from ProductDetails shows
     * "SkuDetails:null".
     */
    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }

    /**
     * Numbers are stored as decimal strings, so 42 becomes "42". The same applies to the long
     * overload.
     */
    public void putExtendField(String key, int value) {
        _extendFields.put(key, value + "");
    }

    public void putExtendField(String key, long value) {
        _extendFields.put(key, value + "");
    }

    /**
     * A null value is ignored and leaves any earlier value for the key in place.
     */
    public void putExtendField(String key, String value) {
        if (value != null) {
            _extendFields.put(key, value);
        }
    }


    /**
     * Copies the id, product type, name and description from ProductDetails. itemType is the
     * caller's label, kept apart from the product type.
     */
    public GPCPaymentClientSkuDetails(String itemType, ProductDetails productDetails) throws JSONException {
        LogUtils.d(TAG, "prepare to create ProductDetails :" + productDetails.getProductId());
        setItemType(itemType);
        LogUtils.d(TAG, "ProductDetails ItemType:" + itemType);

        setSku(productDetails.getProductId());
        LogUtils.d(TAG, "ProductDetails Sku:" + getSku());

        setType(productDetails.getProductType());
        LogUtils.d(TAG, "ProductDetails Type:" + getType());


        setTitle(productDetails.getName());
        LogUtils.d(TAG, "ProductDetails Title:" + getTitle());

        setDescription(productDetails.getDescription());
        LogUtils.d(TAG, "ProductDetails Description:" + getDescription());
        // Without a one-time purchase offer, the price fields stay null or 0 and the case is only
        // logged.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            setPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            LogUtils.d(TAG, "ProductDetails FormattedPrice:" + getPrice());

            setPriceAmountMicros(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            LogUtils.d(TAG, "ProductDetails PriceAmountMicros:" + getPriceAmountMicros());

            setPriceCurrencyCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            LogUtils.d(TAG, "ProductDetails PriceCurrencyCode:" + getPriceCurrencyCode());

            // Reuses the same formatted price as price, so only the micros amounts of the two can
            // differ.
            setOriginalPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            LogUtils.d(TAG, "ProductDetails OriginalPrice:" + getOriginalPrice());

            // A null full price becomes 0, so originalPriceAmountMicros of 0 means no full price
            // was given.
            Long originPrice = productDetails.getOneTimePurchaseOfferDetails().getFullPriceMicros();
            setOriginalPriceAmountMicros(originPrice == null ? 0 : originPrice);
            LogUtils.d(TAG, "ProductDetails OriginalPriceAmountMicros:" + getOriginalPriceAmountMicros());
        } else {
            LogUtils.e(TAG, getSku() + ": getOneTimePurchaseOfferDetails is null !!");
        }

        LogUtils.d(TAG, "create end ProductDetails :" + productDetails.getProductId());
    }
}
