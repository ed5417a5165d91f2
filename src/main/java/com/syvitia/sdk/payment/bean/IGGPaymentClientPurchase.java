/*
 * Converts purchase records from several store billing libraries into one common object, so later
 * code reads order, product, token, signature and state the same way for every store. Each
 * constructor copies only the fields its source exposes and leaves the rest at Java defaults
 * (null, 0, false). The IabHelper and Google Play paths fill token, signature and state. The
 * Samsung paths fill consumable, purchase id and purchase date. The Huawei path parses the
 * purchase-data JSON through the lenient read helpers. createIabHelperPurchase rebuilds a legacy
 * IabHelper purchase from the stored type, JSON and signature.
 */
package com.syvitia.sdk.payment.bean;

import com.android.billingclient.api.Purchase;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装不同付款通道的商品信息
 *
 */
public class IGGPaymentClientPurchase {
    private final static String TAG = "IGGPurchase";

    //通用参数
    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private String developerPayload;
    private String originalJson;

    //購買token
    private String token;
    private String signature;

    private boolean autoRenewing;
    private int state;
    private boolean acknowledged;

    //三星 / 华为
    private boolean consumable;
    private String purchaseId;
    private String purchaseDate;

    /**
     * IabHelper
     */
    public IGGPaymentClientPurchase(com.android.trivialdrives.util.Purchase purchase) {
        itemType = purchase.getItemType();
        originalJson = purchase.getOriginalJson();

        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        sku = purchase.getSku();
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getToken();
        autoRenewing = purchase.isAutoRenewing();

        signature = purchase.getSignature();

        // State is not read from the legacy purchase; a fixed 1 is stored, and acknowledged always
        // starts false.
        state = 1;
        acknowledged = false;
    }

    /**
     * Samsung
     */
    public IGGPaymentClientPurchase(PurchaseVo vo) throws JSONException {
        // Samsung records leave token, signature, package name, purchaseTime and state at their
        // defaults, so getToken() returns null and getState() returns 0; the store's date string
        // goes to purchaseDate instead.
        itemType = vo.getType();
        consumable = vo.getIsConsumable();
        originalJson = vo.getJsonString();

        sku = vo.getItemId();
        purchaseDate = vo.getPurchaseDate();
        developerPayload = vo.getPassThroughParam();
        purchaseId = vo.getPurchaseId();
        orderId = vo.getPaymentId();
    }

    /**
     * Samsung
     */
    public IGGPaymentClientPurchase(OwnedProductVo vo) throws JSONException {
        // Maps an owned-product record field for field exactly like the PurchaseVo constructor
        // above.
        itemType = vo.getType();
        consumable = vo.getIsConsumable();
        originalJson = vo.getJsonString();

        sku = vo.getItemId();
        purchaseDate = vo.getPurchaseDate();
        developerPayload = vo.getPassThroughParam();
        purchaseId = vo.getPurchaseId();
        orderId = vo.getPaymentId();
    }

    /**
     * GooglePlay
     */
    public IGGPaymentClientPurchase(String type, Purchase purchase) throws JSONException {
        // The item type comes from the caller, not from the purchase; state and acknowledged are
        // taken from the library, so isPending() reflects the real Play state here.
        itemType = type;
        originalJson = purchase.getOriginalJson();

        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        sku = purchase.getSku();
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getPurchaseToken();
        autoRenewing = purchase.isAutoRenewing();

        signature = purchase.getSignature();

        state = purchase.getPurchaseState();
        acknowledged = purchase.isAcknowledged();
    }

    //内部包装类
    public IGGPaymentClientPurchase(IGGPaymentClientPurchase purchase) throws JSONException {
        // Copies the common fields and the token, signature, state and acknowledged flag, but not
        // consumable, purchaseId or purchaseDate, so a copy of a Samsung or Huawei wrapper reports
        // consumable false and null ids.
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
     * Huawei
     */
    public IGGPaymentClientPurchase(final String type, BuyResultInfo result) {
        itemType = type;
        signature = result.getInAppDataSignature();
        originalJson = result.getInAppPurchaseData();
        // Only the exact type "inapp" counts as consumable; "subs" or any other value gives false.
        consumable = "inapp".equals(itemType);

        //组装
        try {
            // If the whole parse throws, the exception is logged and every parsed field keeps its
            // default (null or 0). If only a key is missing, the read helpers substitute "", 0 or
            // false instead.
            JSONObject item = new JSONObject(originalJson);
            orderId = readString(item, "orderId");
            packageName = readString(item, "packageName");
            sku = readString(item, "productId");
            purchaseTime = readLong(item, "purchaseTime");
            developerPayload = readString(item, "developerPayload");
            token = readString(item, "purchaseToken");
            autoRenewing = readBoolean(item, "autoRenewing");
            state = readInt(item, "purchaseState");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        acknowledged = false;
    }

    /**
     * Returns "" instead of throwing when the key is missing or unreadable, after logging; e.g.
     * {"orderId":"A1"} yields orderId "A1" and packageName "".
     */
    private String readString(JSONObject json, final String key) {
        String ret = "";
        try {
            ret = json.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    /**
     * Falls back to 0 on failure; org.json's getLong also coerces numeric strings, so "123" reads
     * as 123.
     */
    private long readLong(JSONObject json, final String key) {
        long ret = 0;
        try {
            ret = json.getLong(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    /**
     * Falls back to false; getBoolean accepts JSON booleans and the strings "true"/"false".
     */
    private boolean readBoolean(JSONObject json, final String key) {
        boolean ret = false;
        try {
            ret = json.getBoolean(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    /**
     * Falls back to 0, so a missing purchaseState is stored as state 0.
     */
    private int readInt(JSONObject json, final String key) {
        int ret = 0;
        try {
            ret = json.getInt(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    public String getItemType() {
        return itemType;
    }


    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }


    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public int getState() {
        return state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Compares the stored state with the Play Billing PENDING constant; Samsung wrappers hold 0
     * and IabHelper wrappers hold 1 here.
     */
    public boolean isPending() {
        return state == Purchase.PurchaseState.PENDING;
    }

    /**
     * 是否是消耗品
     */
    public boolean isConsumable() {
        return consumable;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }

    /**
     * Returns null when the legacy constructor throws (the error is logged), so callers must
     * null-check the result.
     */
    public com.android.trivialdrives.util.Purchase createIabHelperPurchase() {
        com.android.trivialdrives.util.Purchase purchase = null;
        try {
            purchase = new com.android.trivialdrives.util.Purchase(itemType, originalJson, signature);
        } catch (Exception e) {
            LogUtils.e(TAG, "createIabHelperPurchase!", e);
        }
        return purchase;
    }
}
