/*
 * Stand-in for Google Play Billing Library's BillingClient (com.android.billingclient:billing,
 * served only from Google's repository), with the members this project calls (from several
 * library versions). It plays Google Play's part unpaid: the catalogue is empty, nothing is
 * owned, and every purchase flow ends as cancelled by the user, unless a test's own calls say
 * otherwise through the test hooks (addProductDetailsForTest, addSkuDetailsForTest,
 * setNextPurchaseForTest, resetForTest). A purchase that a flow completes is owned until it is
 * consumed; owning an in-app product blocks buying it again. Answers arrive on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All catalogue, ownership and next-purchase state is static, so every client in the process sees
 * the same Play, and that state lasts until resetForTest; with the real library it lives in Google
 * Play.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // Google Play as this stand-in sees it; only the test hooks and completed flows change it.
    private static final List<ProductDetails> sProducts = new ArrayList<>();
    private static final List<SkuDetails> sSkus = new ArrayList<>();
    private static final Map<String, List<Purchase>> sOwned = new HashMap<>();
    private static Purchase sNextPurchase;

    /** Test hook: puts a product into Play's catalogue. */
    public static synchronized void addProductDetailsForTest(ProductDetails productDetails) {
        sProducts.add(productDetails);
    }

    /** Test hook: puts an item into Play's catalogue for the SkuDetails API. */
    public static synchronized void addSkuDetailsForTest(SkuDetails skuDetails) {
        sSkus.add(skuDetails);
    }

    /** Test hook: the next purchase flow for one of this purchase's products is paid with it. */
    public static synchronized void setNextPurchaseForTest(Purchase purchase) {
        sNextPurchase = purchase;
    }

    /** Test hook: empty catalogue, nothing owned, no paid flow. */
    public static synchronized void resetForTest() {
        sProducts.clear();
        sSkus.clear();
        sOwned.clear();
        sNextPurchase = null;
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Connection always succeeds at once, and isReady turns true before the callback runs,
        // whereas the library connects to the Play service asynchronously;
        // onBillingServiceDisconnected is never called here.
        mReady = true;
        final BillingResult result = BillingResult.of(BillingResponseCode.OK, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!mReady) {
            return disconnected();
        }
        // Only SUBSCRIPTIONS counts as supported; the library also supports other feature types,
        // which this stub answers with FEATURE_NOT_SUPPORTED.
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    /**
     * No purchase screen is shown: the activity, account and profile ids, offer token and
     * subscription update are ignored, the call returns OK whenever connected, and the outcome
     * reaches the listener on the main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return disconnected();
        }
        final String productId;
        final String productType;
        if (params.skuDetails != null) {
            productId = params.skuDetails.getSku();
            productType = params.skuDetails.getType();
        } else {
            // Only the first product in the list is looked at, though the library's flow can buy
            // several.
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.getProductType();
        }
        final BillingResult result;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (ProductType.INAPP.equals(productType) && findOwned(productType, productId) != null) {
                result = BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (sNextPurchase != null && sNextPurchase.getProducts().contains(productId)) {
                owned(productType).add(sNextPurchase);
                purchases = new ArrayList<>();
                purchases.add(sNextPurchase);
                sNextPurchase = null;
                result = BillingResult.of(BillingResponseCode.OK, "");
            } else {
                result = BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
                purchases = null;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, purchases);
            }
        });
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : sProducts) {
                    if (details.getProductId().equals(product.productId)
                            && details.getProductType().equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
        }
        final BillingResult result = mReady ? BillingResult.of(BillingResponseCode.OK, "") : disconnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : sSkus) {
                if (params.skusList.contains(details.getSku()) && details.getType().equals(params.skuType)) {
                    found.add(details);
                }
            }
        }
        final BillingResult result = mReady ? BillingResult.of(BillingResponseCode.OK, "") : disconnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, mReady ? found : null);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final Purchase.PurchasesResult purchases = queryPurchases(params.productType);
        final BillingResult result = mReady ? BillingResult.of(BillingResponseCode.OK, "") : disconnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When disconnected, the listener gets a null list here, where the library passes
                // an empty one.
                listener.onQueryPurchasesResponse(result, purchases.getPurchasesList());
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""),
                    new ArrayList<>(owned(skuType)));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            result = mReady ? changeOwned(params.purchaseToken, false) : disconnected();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            result = mReady ? changeOwned(params.purchaseToken, true) : disconnected();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener listener) {
        final BillingResult result = mReady ? BillingResult.of(BillingResponseCode.OK, "") : disconnected();
        final BillingConfig config = mReady
                ? new BillingConfig(mContext.getResources().getConfiguration().getLocales().get(0).getCountry()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingConfigResponse(result, config);
            }
        });
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> list = sOwned.get(type);
        if (list == null) {
            list = new ArrayList<>();
            sOwned.put(type, list);
        }
        return list;
    }

    private static Purchase findOwned(String type, String productId) {
        for (Purchase purchase : owned(type)) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    /** Consumes (removes) or acknowledges the owned purchase with this token. */
    private static BillingResult changeOwned(String token, boolean consume) {
        for (List<Purchase> list : sOwned.values()) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                if (purchase.getPurchaseToken().equals(token)) {
                    if (consume) {
                        list.remove(i);
                    } else {
                        try {
                            list.set(i, new Purchase(purchase.json().put("acknowledged", true).toString(),
                                    purchase.getSignature()));
                        } catch (JSONException e) {
                            return BillingResult.of(BillingResponseCode.ERROR, e.getMessage());
                        }
                    }
                    return BillingResult.of(BillingResponseCode.OK, "");
                }
            }
        }
        return BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchasesEnabled;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            mPendingPurchasesEnabled = params.oneTimeProducts;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!mPendingPurchasesEnabled) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(mContext, mListener);
        }
    }
}
