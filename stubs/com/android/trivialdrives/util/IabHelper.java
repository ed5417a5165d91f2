/*
 * Stand-in for IabHelper of Google's TrivialDrive in-app billing sample
 * (com.android.trivialdrives.util; sample code, never published as a library), in the form this
 * project calls (service intent and context set after construction, getSkuDetails, a Bundle of
 * buy options). No store service is reachable here, so this helper plays the store unpaid: the
 * catalogue is empty, nothing is owned and every purchase flow ends as cancelled by the user,
 * unless a test's own calls say otherwise through the test hooks (addSkuDetailsForTest,
 * setNextPurchaseForTest, resetForTest). As in the sample, a purchase counts only when its
 * signature verifies against the app's public key (setSignatureBase64). Results arrive on the
 * main thread.
 */
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";

    // The store as this stand-in sees it; only the test hooks and completed flows change it.
    private static final List<SkuDetails> sCatalogue = new ArrayList<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static Purchase sNextPurchase;

    /** Test hook: puts an item into the store's catalogue. */
    public static synchronized void addSkuDetailsForTest(SkuDetails details) {
        sCatalogue.add(details);
    }

    /** Test hook: the next purchase flow for this purchase's SKU and item type is paid with it. */
    public static synchronized void setNextPurchaseForTest(Purchase purchase) {
        sNextPurchase = purchase;
    }

    /** Test hook: empty catalogue, nothing owned, no paid flow. */
    public static synchronized void resetForTest() {
        sCatalogue.clear();
        sOwned.clear();
        sNextPurchase = null;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context mContext;
    private Intent mServiceIntent;
    private String mSignatureBase64;
    private boolean mDebugLog;
    private boolean mSetupDone;
    private boolean mDisposed;

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setServiceIntent(Intent serviceIntent) {
        mServiceIntent = serviceIntent;
    }

    public void setSignatureBase64(String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup with " + mServiceIntent);
        mSetupDone = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Disposal here only clears state at once, while the sample also unbinds its billing service
     * and, if an async operation is running, waits for it to end first.
     */
    public void disposeWhenFinished() {
        mSetupDone = false;
        mDisposed = true;
        mContext = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData, Bundle options) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData, options);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData, Bundle options) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData, options);
    }

    /**
     * The activity, request code, extraData and options are ignored here, while the sample starts
     * the store's buy screen with the activity and request code and sends extraData as the
     * purchase's developer payload.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData, Bundle options) {
        // No async-in-progress flag is kept, so overlapping operations all run here, while the
        // sample throws IllegalStateException when one starts before the previous one ends.
        checkSetupDone("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        final IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (ITEM_TYPE_INAPP.equals(itemType) && findOwned(sku) != null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item");
            } else if (sNextPurchase != null && sku.equals(sNextPurchase.getSku())
                    && itemType.equals(sNextPurchase.getItemType())) {
                purchase = sNextPurchase;
                sNextPurchase = null;
                if (verifyPurchase(purchase)) {
                    sOwned.add(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } else {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
                }
            } else {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            }
        }
        final Purchase info = result.isSuccess() ? purchase : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    /** No store screen of this helper's is ever started, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : sOwned) {
                if (verifyPurchase(purchase)) {
                    inv.addPurchase(purchase);
                } else {
                    Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /** Catalogue items of the given subscription SKUs, then of the given in-app SKUs. */
    public void getSkuDetails(List<String> subsSkus, List<String> inappSkus, final QuerySkuDetailsFinishedListener listener) {
        checkSetupDone("getSkuDetails");
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (IabHelper.class) {
            addDetails(found, subsSkus, ITEM_TYPE_SUBS);
            addDetails(found, inappSkus, ITEM_TYPE_INAPP);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "SkuDetails query successful."), found);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IabResult result;
        synchronized (IabHelper.class) {
            if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                        "Items of type '" + purchase.getItemType() + "' can't be consumed.");
            } else if (TextUtils.isEmpty(purchase.getToken())) {
                result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
            } else if (removeOwned(purchase.getToken())) {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "8:Item not owned";
            case IABHELPER_VERIFICATION_FAILED:
                return "-1003:Purchase signature verification failed";
            case IABHELPER_USER_CANCELLED:
                return "-1005:User cancelled";
            case IABHELPER_MISSING_TOKEN:
                return "-1007:Missing token";
            case IABHELPER_INVALID_CONSUMPTION:
                return "-1010:Invalid consumption attempt";
            // Only the codes above get a text, so code 1 gives 1:Unknown here, while the sample
            // names every store code from 0 to 8 (1 as User Canceled) and gives its own unlisted
            // negative codes an Unknown IAB Helper Error text.
            default:
                return code + ":Unknown";
        }
    }

    private void checkSetupDone(String operation) {
        // After disposeWhenFinished this check fails with the not-set-up message, while the sample
        // first throws its own was-disposed error.
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private static void addDetails(List<SkuDetails> found, List<String> skus, String itemType) {
        for (SkuDetails details : sCatalogue) {
            if (skus != null && skus.contains(details.getSku()) && itemType.equals(details.getItemType())) {
                found.add(details);
            }
        }
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : sOwned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static boolean removeOwned(String token) {
        for (int i = 0; i < sOwned.size(); i++) {
            if (sOwned.get(i).getToken().equals(token)) {
                sOwned.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The sample's Security.verifyPurchase: SHA1withRSA over the purchase JSON. */
    private boolean verifyPurchase(Purchase purchase) {
        if (TextUtils.isEmpty(purchase.getOriginalJson()) || TextUtils.isEmpty(mSignatureBase64)
                || TextUtils.isEmpty(purchase.getSignature())) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(mSignatureBase64)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchase.getOriginalJson().getBytes());
            return sig.verify(Base64.getDecoder().decode(purchase.getSignature()));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed.", e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
