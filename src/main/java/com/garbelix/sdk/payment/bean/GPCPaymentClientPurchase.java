/*
 * Puts purchase data from several billing sources into one mutable bean with public fields and
 * getters. Each constructor maps one source: a billing-library Purchase, another instance, a
 * Samsung PurchaseVo or OwnedProductVo, a RustorePurchaseInfo, or a raw JSON string with its
 * signature, which is parsed through the read helpers. A field that a source does not supply keeps
 * its Java default (null, 0 or false), unless the constructor sets it to an empty string. Callers
 * therefore need to know which source built an instance before they rely on token, state or
 * purchaseDate. isPending, toAllString and toString only read the stored fields.
 */
package com.garbelix.sdk.payment.bean;

import com.android.billingclient.api.Purchase;
import com.garbelix.sdk.channel.rustore.RustorePurchaseInfo;
import com.garbelix.util.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCPaymentClientPurchase {

    public static final String TAG = "GPCPaymentClientPurchase";

    /**
     * The type of in-app purchase, either inapp for one-time products and or subs for subscriptions.
     */
    public String itemType;
    /**
     * A unique order identifier for the transaction.
     */
    public String orderId;
    /**
     * The application package from which the purchase originated.
     */
    public String packageName;

    /**
     * The product identifier is referencing product id. Client should use this field to indicate the product.
     */
    public String sku;

    /**
     * Holds every product id of a billing-library purchase, while sku holds its first entry. Only
     * that constructor and setSkus fill this list.
     */
    public List<String> skus;

    /**
     * The time the product was purchased, in milliseconds since the epoch (Jan 1, 1970).
     */
    public long purchaseTime;
    /**
     * A developer-specified string that contains supplemental information about an order.
     */

    public String developerPayload;
    /**
     * A token that uniquely identifies a purchase for a given product and user pair.
     */
    public String token;
    /**
     * The purchase state; 2 means pending.
     */

    public int state;

    public boolean autoRenewing;
    /**
     * A String in JSON format that contains details about the purchase order.
     */
    public String originalJson;

    /**
     * Holds the signature passed in with the purchase data. The RuStore constructor stores an
     * empty string here, and the Samsung constructors leave it null.
     */
    public String signature;
    /**
     * Whether the purchase has been acknowledged.
     */
    public boolean acknowledged;
    /**
     * Whether the product is consumable
     */
    public boolean consumable;

    /**
     * Purchase ID for Samsung and RuStore.
     */
    public String purchaseId;
    /**
     * Purchase date for Samsung.
     */
    public String purchaseDate;

    /**
     * itemType comes from the caller, and every other field is read from the Purchase.
     */
    public GPCPaymentClientPurchase(String itemType, Purchase purchase) throws JSONException {
        this.itemType = itemType;
        originalJson = purchase.getOriginalJson();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        // If the product list is null or empty, sku and skus stay null. Otherwise sku takes the
        // first id: products [gems_100, vip] give sku gems_100 and skus with both entries.
        if (purchase.getProducts() != null && purchase.getProducts().size() != 0) {
            sku = purchase.getProducts().get(0);
            this.skus = purchase.getProducts();
        }
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getPurchaseToken();
        autoRenewing = purchase.isAutoRenewing();
        signature = purchase.getSignature();
        state = purchase.getPurchaseState();
        acknowledged = purchase.isAcknowledged();
    }

    /**
     * Builds a new instance from another one, reading its fields through the getters. itemType is
     * the one value read directly from the field.
     */
    public GPCPaymentClientPurchase(GPCPaymentClientPurchase purchase) throws JSONException {
        itemType = purchase.itemType;
        originalJson = purchase.getOriginalJson();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        sku = purchase.getSku();
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getToken();
        autoRenewing = purchase.isAutoRenewing();
        signature = purchase.getSignature();
        state = purchase.getState();
        acknowledged = purchase.isAcknowledged();
    }

    /**
     * The Samsung payment id is stored as orderId, and the purchase date is kept as text in
     * purchaseDate. This constructor never sets token, state or purchaseTime, so state stays 0.
     */
    public GPCPaymentClientPurchase(PurchaseVo purchaseVo) throws JSONException {
        itemType = purchaseVo.getType();
        consumable = purchaseVo.getIsConsumable();
        originalJson = purchaseVo.getJsonString();
        sku = purchaseVo.getItemId();
        purchaseDate = purchaseVo.getPurchaseDate();
        developerPayload = purchaseVo.getPassThroughParam();
        purchaseId = purchaseVo.getPurchaseId();
        orderId = purchaseVo.getPaymentId();

        // Set to true whatever the source data says, so isAcknowledged never reports a Samsung
        // purchase as waiting for acknowledgement.
        acknowledged = true;
    }

    /**
     * Uses the same mapping as the PurchaseVo constructor, here for an entry from the
     * owned-products list.
     */
    public GPCPaymentClientPurchase(OwnedProductVo ownedProductVo) throws JSONException {
        itemType = ownedProductVo.getType();
        consumable = ownedProductVo.getIsConsumable();
        originalJson = ownedProductVo.getJsonString();
        sku = ownedProductVo.getItemId();
        purchaseDate = ownedProductVo.getPurchaseDate();
        developerPayload = ownedProductVo.getPassThroughParam();
        purchaseId = ownedProductVo.getPurchaseId();
        orderId = ownedProductVo.getPaymentId();

        acknowledged = true;
    }

    /**
     * Sets originalJson, packageName and signature to empty strings instead of leaving them null.
     * Both orderId and purchaseId are filled.
     */
    public GPCPaymentClientPurchase(RustorePurchaseInfo purchaseInfo) throws JSONException {
        itemType = purchaseInfo.getItemType();
        originalJson = "";
        orderId = purchaseInfo.getOrderId();
        purchaseId = purchaseInfo.getPurchaseId();
        packageName = "";
        sku = purchaseInfo.getSku();
        LogUtils.i(TAG, "set sku: " + sku);
        purchaseTime = purchaseInfo.getPurchaseTime();
        developerPayload = purchaseInfo.getDeveloperPayload();
        token = purchaseInfo.getToken();
        autoRenewing = purchaseInfo.isAutoRenewing();
        signature = "";
        state = purchaseInfo.getState();
        acknowledged = purchaseInfo.isAcknowledged();
    }

    /**
     * consumable is true only when type equals "inapp" exactly, so "subs" or a null type give
     * false. Each JSON field goes through a read helper, so one missing or mistyped key gives "",
     * 0 or false without stopping the other reads.
     */
    public GPCPaymentClientPurchase(String type, String purchaseInfo, String signature) {
        itemType = type;
        consumable = "inapp".equals(type);
        originalJson = purchaseInfo;
        this.signature = signature;
        //获得JSON对象
        try {
            // If the text is not valid JSON, this line throws. The exception is caught below, and
            // every parsed field keeps its default.
            JSONObject jsonObject = new JSONObject(originalJson);
            orderId = readString(jsonObject, "orderId");
            packageName = readString(jsonObject, "packageName");
            sku = readString(jsonObject, "productId");
            purchaseTime = readLong(jsonObject, "purchaseTime");
            developerPayload = readString(jsonObject, "developerPayload");
            token = readString(jsonObject, "purchaseToken");
            autoRenewing = readBoolean(jsonObject, "autoRenewing");
            state = readInt(jsonObject, "purchaseState");

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // This runs after the try block, so even unparseable data is marked as acknowledged.
        acknowledged = true;
    }

    /**
     * Returns the named value, or 0 when the key is missing or can't be read as a number, and logs
     * the exception. The other read helpers work the same way.
     */
    public final long readLong(JSONObject jsonObject, String name) {
        long result = 0;
        try {
            result = jsonObject.getLong(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Gives 0 when the key is absent or its value can't be converted to an int.
     */
    public final int readInt(JSONObject jsonObject, String name) {
        int result = 0;
        try {
            result = jsonObject.getInt(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;

    }

    /**
     * Gives false when the key is absent or its value isn't a boolean.
     */
    public final boolean readBoolean(JSONObject jsonObject, String name) {
        boolean result = false;
        try {
            result = jsonObject.getBoolean(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Gives "" when the key is absent. A non-string value is returned as its text, so 123 becomes
     * "123".
     */
    public final String readString(JSONObject jsonObject, String name) {
        String result = "";
        try {
            result = jsonObject.getString(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public List<String> getSkus() {
        return skus;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isConsumable() {
        return consumable;
    }

    /**
     * Compares state with the billing library's pending constant. Instances from the Samsung
     * constructors never set state.
     */
    public boolean isPending() {
        return state == Purchase.PurchaseState.PENDING;
    }

    public void setSkus(List<String> skus) {
        this.skus = skus;
    }

    /**
     * Joins every field, including token, signature and the raw JSON. toString gives only the type
     * and the raw JSON. If building the text throws, an empty string is returned.
     */
    public String toAllString() {
        try {
            return "GPCPaymentClientPurchase{" +
                    "itemType='" + itemType + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", sku='" + sku + '\'' +
                    ", skus=" + skus +
                    ", purchaseTime=" + purchaseTime +
                    ", developerPayload='" + developerPayload + '\'' +
                    ", token='" + token + '\'' +
                    ", originalJson='" + originalJson + '\'' +
                    ", signature='" + signature + '\'' +
                    ", isAutoRenewing=" + autoRenewing +
                    ", state=" + state +
                    ", isAcknowledged=" + (acknowledged) +
                    ", isConsumable=" + (consumable) +
                    ", purchaseId='" + purchaseId + '\'' +
                    ", purchaseDate='" + purchaseDate + '\'' +
                    '}';
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }

}
