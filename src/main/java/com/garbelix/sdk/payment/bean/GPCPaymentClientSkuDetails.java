/*
 * Gathers product and price details from different stores into one bean, with a string map of
 * store-specific extras and an optional list of subscription offers. The Samsung ProductVo and
 * Huawei ProductInfo constructors fill it from store objects. toJson writes it out with a _version
 * marker, and createfromJson rebuilds it from that form, reading each key only when it is present.
 * Amounts are kept both as display strings and as micro-units, which are millionths of the
 * currency unit. createGameItemPriceProxy exposes the five price values through
 * GameItemPriceProxy, reading them live from this instance.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.util.LogUtils;
import com.huawei.hms.iap.entity.ProductInfo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCPaymentClientSkuDetails {

    public static final String TAG = "GPCPaymentClientSkuDeta";
    /**
     * toJson writes this as _version. createfromJson only requires that key to hold an int and
     * never compares it with this value.
     */
    public static final int VERSION = 1;
    /**
     * Holds the Samsung type string or, for Huawei, the numeric price type as text.
     */
    public String itemType;
    public String sku;
    /**
     * Holds the Samsung type again, or the type that the caller passes to the Huawei constructor.
     */
    public String type;
    public String price;
    /**
     * Holds the price in millionths of the currency unit, so 1.5 is stored as 1500000.
     */
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String title;
    public String description;
    /**
     * Holds the store's raw JSON. It is the Samsung JSON string, empty for Huawei, or the value
     * read by createfromJson.
     */
    public String json;
    /**
     * Holds store-specific extras keyed by the name of the getter each came from. putExtendField
     * never stores a null value.
     */
    public Map<String, String> extendFields = new HashMap<>();
    /**
     * Stays null unless createfromJson finds offers or the setter is called. Neither store
     * constructor fills it.
     */
    public List<GPCSubscriptionOfferDetails> subscriptionOfferDetails;
    /**
     * Holds the price before any discount, as store text, paired with originalPriceAmountMicros.
     * For Samsung both equal the current price.
     */
    public String originalPrice;
    public long originalPriceAmountMicros;

    /**
     * Creates an empty instance, which createfromJson fills through the setters.
     */
    public GPCPaymentClientSkuDetails() {

    }

    /**
     * Both itemType and type take the Samsung item type.
     */
    public GPCPaymentClientSkuDetails(ProductVo item) {
        this.itemType = item.getType();
        this.sku = item.getItemId();
        this.type = item.getType();
        this.price = item.getItemPriceString();
        this.priceCurrencyCode = item.getCurrencyCode();
        try {
            // Scales the decimal price to micro-units and truncates toward zero, so 1.5 gives
            // 1500000. If this block throws, priceAmountMicros and both original fields stay
            // unset, while price and currency code are already filled.
            this.priceAmountMicros = (long) (item.getItemPrice() * 1000000);
            this.originalPrice = item.getItemPriceString();
            this.originalPriceAmountMicros = (long) (item.getItemPrice() * 1000000);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        this.title = item.getItemName();
        this.description = item.getItemDesc();
        this.json = item.getJsonString();
        try {
            // Each extra is stored under the name of its getter. A throw from any call skips the
            // calls after it, so only the earlier keys are kept.
            this.putExtendField("getFreeTrialPeriod", item.getFreeTrialPeriod());
            this.putExtendField("getSubscriptionDurationMultiplier", item.getSubscriptionDurationMultiplier());
            this.putExtendField("getSubscriptionDurationUnit", item.getSubscriptionDurationUnit());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * The caller supplies type, while itemType becomes the numeric price type as text, so 0 gives
     * "0". The Huawei object carries no raw JSON here, so json is set to an empty string.
     */
    public GPCPaymentClientSkuDetails(String type, ProductInfo productInfo) {
        this.itemType = productInfo.getPriceType()+"";
        this.sku = productInfo.getProductId();
        this.type = type;
        this.price = productInfo.getPrice();
        this.priceAmountMicros = productInfo.getMicrosPrice();
        this.priceCurrencyCode = productInfo.getCurrency();
        this.originalPrice = productInfo.getOriginalLocalPrice();
        this.originalPriceAmountMicros = productInfo.getOriginalMicroPrice();
        this.description = productInfo.getProductDesc();
        this.title = productInfo.getProductName();
        this.json = "";

        try {
            // Which putExtendField overload runs depends on each getter's return type, and null
            // String values are skipped. A throw stops the remaining calls.
            this.putExtendField("getSubFreeTrialPeriod", productInfo.getSubFreeTrialPeriod());
            this.putExtendField("getSubPeriod", productInfo.getSubPeriod());
            this.putExtendField("getSubGroupId", productInfo.getSubGroupId());
            this.putExtendField("getSubProductLevel", productInfo.getSubProductLevel());
            this.putExtendField("getSubSpecialPeriod", productInfo.getSubSpecialPeriod());
            this.putExtendField("getSubGroupTitle", productInfo.getSubGroupTitle());
            this.putExtendField("getSubSpecialPeriodCycles", productInfo.getSubSpecialPeriodCycles());
            this.putExtendField("getSubSpecialPrice", productInfo.getSubSpecialPrice());
            this.putExtendField("getSubSpecialPriceMicros", productInfo.getSubSpecialPriceMicros());
            this.putExtendField("getOfferUsedStatus", productInfo.getOfferUsedStatus());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }


    /**
     * Rebuilds an instance from toJson output and never returns null. Any parsing error is logged,
     * and the instance is returned with whatever fields were set before the error.
     */
    public static GPCPaymentClientSkuDetails createfromJson(String json) {
        GPCPaymentClientSkuDetails result = new GPCPaymentClientSkuDetails();

        try {
            // Text that isn't valid JSON, or that has no int _version, throws before any field is
            // set, so the result stays empty.
            JSONObject jsonObject = new JSONObject(json);
            // Throws when the version field is missing
            jsonObject.getInt("_version");

            // isNull is true both for a missing key and for an explicit JSON null, so such fields
            // keep their defaults.
            if (!jsonObject.isNull("itemType")) result.setItemType(jsonObject.getString("itemType"));
            if (!jsonObject.isNull("sku")) result.setSku(jsonObject.getString("sku"));
            if (!jsonObject.isNull("type")) result.setType(jsonObject.getString("type"));
            if (!jsonObject.isNull("price")) result.setPrice(jsonObject.getString("price"));
            if (!jsonObject.isNull("priceAmountMicros"))
                result.setPriceAmountMicros(jsonObject.getLong("priceAmountMicros"));
            if (!jsonObject.isNull("originalPrice"))
                result.setOriginalPrice(jsonObject.getString("originalPrice"));
            if (!jsonObject.isNull("originalPriceAmountMicros"))
                result.setOriginalPriceAmountMicros(jsonObject.getLong("originalPriceAmountMicros"));
            if (!jsonObject.isNull("priceCurrencyCode"))
                result.setPriceCurrencyCode(jsonObject.getString("priceCurrencyCode"));
            if (!jsonObject.isNull("title")) result.setTitle(jsonObject.getString("title"));
            if (!jsonObject.isNull("description"))
                result.setDescription(jsonObject.getString("description"));
            if (!jsonObject.isNull("json")) result.setJson(jsonObject.getString("json"));
            // Every extra is read back with getString, so numeric values come back as text.
            if (!jsonObject.isNull("_extendJsonObject")) {
                JSONObject extendJsonObject = jsonObject.getJSONObject("_extendJsonObject");
                Iterator<String> keys = extendJsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.putExtendField(key, extendJsonObject.getString(key));
                }
            }

            if (!jsonObject.isNull("subscriptionOfferDetails")) {
                result.subscriptionOfferDetails = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("subscriptionOfferDetails");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The offer is added to the list before its fields are parsed. An error inside
                    // one offer leaves it half filled in the list and drops all the offers after
                    // it.
                    GPCSubscriptionOfferDetails offerDetail = new GPCSubscriptionOfferDetails();
                    result.subscriptionOfferDetails.add(offerDetail);
                    if (!object.isNull("token")) offerDetail.setToken(object.getString("token"));
                    if (!object.isNull("tags")) {
                        JSONArray tagsArray = object.getJSONArray("tags");
                        List<String> tags = new ArrayList<>();
                        for (int j = 0; j < tagsArray.length(); j++) {
                            tags.add(tagsArray.getString(j));
                        }
                        offerDetail.setTags(tags);
                    }
                    if (!object.isNull("type")) offerDetail.setType(object.getInt("type"));
                    // The original contract's fields sit flat in the offer object, beside token,
                    // tags and type, which is how toJson writes them. A contract is built only
                    // when price is present, and each of its other fields is read only if present.
                    if (!object.isNull("price")) {
                        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
                        if (!object.isNull("price"))
                            contract.setPrice(object.getString("price"));
                        if (!object.isNull("priceAmountMicros"))
                            contract.setPriceAmountMicros(object.getLong("priceAmountMicros"));
                        if (!object.isNull("currencyCode"))
                            contract.setCurrencyCode(object.getString("currencyCode"));
                        if (!object.isNull("billingCycleCount"))
                            contract.setBillingCycleCount(object.getInt("billingCycleCount"));
                        if (!object.isNull("billingPeriod"))
                            contract.setBillingPeriod(object.getString("billingPeriod"));
                        if (!object.isNull("recurrenceMode"))
                            contract.setRecurrenceMode(object.getInt("recurrenceMode"));
                        offerDetail.setOriginalContract(contract);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Returns an anonymous view that calls this instance's getters on every access, so later
     * setter calls show through the proxy.
     */
    public GameItemPriceProxy createGameItemPriceProxy() {
        return new GameItemPriceProxy() {
            @Override
            public String getPrice() {
                return GPCPaymentClientSkuDetails.this.getPrice();
            }

            @Override
            public String getPriceCurrencyCode() {
                return GPCPaymentClientSkuDetails.this.getPriceCurrencyCode();
            }

            @Override
            public long getPriceAmountMicros() {
                return GPCPaymentClientSkuDetails.this.getPriceAmountMicros();
            }

            @Override
            public String getOriginalPrice() {
                return GPCPaymentClientSkuDetails.this.getOriginalPrice();
            }

            @Override
            public long getOriginalPriceAmountMicros() {
                return GPCPaymentClientSkuDetails.this.getOriginalPriceAmountMicros();
            }
        };
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live map, not a copy. Changes made by the caller alter this object and its later
     * toJson output.
     */
    public Map<String, String> getExtendFields() {
        return extendFields;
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

    public List<GPCSubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Null values are dropped, so the extras that toJson writes are never null.
     */
    public void putExtendField(String name, String value) {
        if (value != null) {
            this.extendFields.put(name, value);
        }
    }

    /**
     * Numbers are stored as decimal text, so 3 becomes "3".
     */
    public void putExtendField(String name, int value) {
        this.extendFields.put(name, value + "");
    }

    public void putExtendField(String name, long value) {
        this.extendFields.put(name, value + "");
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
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

    public void setSubscriptionOfferDetails(List<GPCSubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes the form that createfromJson reads, tagged with _version. If an exception occurs, it
     * is logged and the object built so far is still turned into text.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("_version", VERSION);
            object.put("itemType", this.itemType);
            object.put("sku", this.sku);
            object.put("type", this.type);
            object.put("price", this.price);
            object.put("priceAmountMicros", this.priceAmountMicros);
            object.put("originalPrice", this.originalPrice);
            object.put("originalPriceAmountMicros", this.originalPriceAmountMicros);
            object.put("priceCurrencyCode", this.priceCurrencyCode);
            object.put("title", this.title);
            object.put("description", this.description);
            object.put("json", this.json);

            // The extras object is always written, even when it is empty. Its key order follows
            // the HashMap and is not fixed.
            JSONObject extendJsonObject = new JSONObject();
            for (String key : this.extendFields.keySet()) {
                extendJsonObject.put(key, extendFields.get(key));
            }
            object.put("_extendJsonObject", extendJsonObject);

            // Offers are written only when the list is non-empty, so an empty list reads back as
            // null.
            if (this.subscriptionOfferDetails != null && this.subscriptionOfferDetails.size() != 0) {
                JSONArray array = new JSONArray();
                for (GPCSubscriptionOfferDetails offerDetail : this.subscriptionOfferDetails) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", offerDetail.getToken());
                    // Tags are left out when null or empty, so createfromJson then leaves them
                    // unset.
                    if (offerDetail.getTags() != null && offerDetail.getTags().size() != 0) {
                        jsonObject.put("tags", new JSONArray(offerDetail.getTags()));
                    }
                    jsonObject.put("type", offerDetail.getType());
                    // The original contract is written flat into the offer object, under the same
                    // six keys that createfromJson reads back.
                    if (offerDetail.getOriginalContract() != null) {
                        GPCSubscriptionOfferDetails.Contract contract = offerDetail.getOriginalContract();
                        jsonObject.put("price", contract.getPrice());
                        jsonObject.put("priceAmountMicros", contract.getPriceAmountMicros());
                        jsonObject.put("currencyCode", contract.getCurrencyCode());
                        jsonObject.put("billingCycleCount", contract.getBillingCycleCount());
                        jsonObject.put("billingPeriod", contract.getBillingPeriod());
                        jsonObject.put("recurrenceMode", contract.getRecurrenceMode());
                    }
                    // Promotion contracts go into a nested promotionContracts array, one object
                    // per contract, each with the same six keys.
                    if (offerDetail.getPromotionContracts() != null && offerDetail.getPromotionContracts().size() != 0) {
                        JSONArray contractArray = new JSONArray();
                        for (GPCSubscriptionOfferDetails.Contract contract : offerDetail.getPromotionContracts()) {
                            JSONObject contractObject = new JSONObject();
                            contractObject.put("price", contract.getPrice());
                            contractObject.put("priceAmountMicros", contract.getPriceAmountMicros());
                            contractObject.put("currencyCode", contract.getCurrencyCode());
                            contractObject.put("billingCycleCount", contract.getBillingCycleCount());
                            contractObject.put("billingPeriod", contract.getBillingPeriod());
                            contractObject.put("recurrenceMode", contract.getRecurrenceMode());
                            contractArray.put(contractObject);
                        }
                        jsonObject.put("promotionContracts", contractArray);
                    }
                    array.put(jsonObject);
                }
                object.put("subscriptionOfferDetails", array);
            }


        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return object.toString();
    }

    @Override
    public String toString() {
        // Shows only the raw store JSON. toJson gives the full state.
        return "SkuDetails:" + this.json;
    }
}
