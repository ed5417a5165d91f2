/*
 * Connects the payment client to RuStore's billing SDK. The constructor builds the RuStore client
 * and checks that payments are available, reporting through the BillingUpdatesListener. Each later
 * call forwards to the client's async tasks and maps their outcomes to the channel's codes and
 * data classes. Purchases report to the shared listener, while queries and confirmations report to
 * the listener passed with each call. Success is code 0, cancellation -3 and other failures -1;
 * the client is held in one field that destroy clears.
 */
package com.garbelix.sdk.channel.rustore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.rustore.sdk.billingclient.BuildConfig;
import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.product.ProductType;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.presentation.BillingClientTheme;
import ru.rustore.sdk.billingclient.presentation.BillingClientThemeProvider;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

/**
 * The RuStore channel over the RuStore billing SDK. The app names its RuStore console id and its
 * payment deeplink scheme in the manifest meta-data console_app_id_value and
 * sdk_pay_scheme_value; setup succeeds only when RuStore can take payments from its user.
 */
public class RuStoreBillingManagerImpl implements RuStoreBillingManager {

    public static final String TAG = "RuStoreBillingManagerImpl";
    public static final String META_CONSOLE_APP_ID = "console_app_id_value";
    public static final String META_PAY_SCHEME = "sdk_pay_scheme_value";
    /**
     * Sent to onPurchasesUpdated when RuStore reports the payment sheet as cancelled; every other
     * failure uses CODE_FAILED.
     */
    public static final int CODE_CANCELLED = -3;
    public static final int CODE_FAILED = -1;

    public final Activity activity;
    public final BillingUpdatesListener listener;
    /**
     * Null until initRuStoreBilling creates it, and again after destroy; the purchase, query and
     * confirm methods need it to be set.
     */
    public RuStoreBillingClient billingClient;

    /**
     * Runs setup at once, so the listener may hear onBillingClientSetupFail during construction
     * when the client cannot be created.
     */
    public RuStoreBillingManagerImpl(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        initRuStoreBilling();
    }

    @Override
    public String getRuStoreVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Creates the client only while none exists, so a second call reuses it and only repeats the
     * availability check. A failure to read the package or build the client reports setup failure
     * and returns without checking availability.
     */
    @Override
    public void initRuStoreBilling() {
        try {
            if (billingClient == null) {
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // Absent meta-data passes null ids to the factory rather than failing here.
                String consoleAppId = metaData == null ? null : metaData.getString(META_CONSOLE_APP_ID);
                String payScheme = metaData == null ? null : metaData.getString(META_PAY_SCHEME);
                billingClient = RuStoreBillingClientFactory.INSTANCE.create(activity, consoleAppId, payScheme, new BillingClientThemeProvider() {
                    @Override
                    public BillingClientTheme provide() {
                        // The theme is read on each provide call rather than fixed at creation, so
                        // a later setTheme still counts for later requests; 1 means dark, any
                        // other value light.
                        return RuStoreBillingConfig.getTheme() == 1 ? BillingClientTheme.Dark : BillingClientTheme.Light;
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogUtils.e(TAG, "create RuStore billing client failed", e);
            listener.onBillingClientSetupFail();
            return;
        }
        billingClient.getPurchases().checkPurchasesAvailability().addOnSuccessListener(new OnSuccessListener<FeatureAvailabilityResult>() {
            @Override
            public void onSuccess(FeatureAvailabilityResult result) {
                // Any result other than Available is cast to Unavailable to log its cause, then
                // reported as setup failure.
                if (result instanceof FeatureAvailabilityResult.Available) {
                    listener.onBillingClientSetupFinished();
                } else {
                    LogUtils.w(TAG, "RuStore payments unavailable:" + ((FeatureAvailabilityResult.Unavailable) result).getCause());
                    listener.onBillingClientSetupFail();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(TAG, "checkPurchasesAvailability", throwable);
                listener.onBillingClientSetupFail();
            }
        });
    }

    /**
     * Buys one unit, passing the gateway order id as RuStore's order id. Success reports code 0
     * with RuStore's purchase, order and product ids. A cancelled sheet gives -3, and any other
     * result or a task failure gives -1, each with a null result.
     */
    @Override
    public void initiatePurchaseFlow(String productId, String gameId, String developerPayload, final String orderId) {
        LogUtils.d(TAG, "purchaseProduct " + productId + " order:" + orderId + " game:" + gameId);
        billingClient.getPurchases().purchaseProduct(productId, orderId, 1, developerPayload).addOnSuccessListener(new OnSuccessListener<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult result) {
                if (result instanceof PaymentResult.Success) {
                    PaymentResult.Success success = (PaymentResult.Success) result;
                    listener.onPurchasesUpdated(0, new RustorePurchaseResultInfo(success.getPurchaseId(), success.getOrderId(), success.getProductId()));
                } else if (result instanceof PaymentResult.Cancelled) {
                    listener.onPurchasesUpdated(CODE_CANCELLED, null);
                } else {
                    listener.onPurchasesUpdated(CODE_FAILED, null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(TAG, "purchaseProduct", throwable);
                listener.onPurchasesUpdated(CODE_FAILED, null);
            }
        });
    }

    /**
     * The purchases still to finish: paid ones, confirmed subscriptions, and ones still being paid
     * (pending).
     */
    @Override
    public void queryPurchases(final QueryPurchasesListener queryListener) {
        billingClient.getPurchases().getPurchases().addOnSuccessListener(new OnSuccessListener<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                List<RustorePurchaseInfo> result = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Purchases in any other state are left out of the list, so the caller never
                    // sees them.
                    if (purchase.getPurchaseState() == PurchaseState.PAID || purchase.getPurchaseState() == PurchaseState.CONFIRMED
                            || purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
                        result.add(convertPurchase(purchase));
                    }
                }
                queryListener.onQueryPurchasesFinished(0, "", result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                // String.valueOf turns a missing message into the text "null", and the list is
                // null on failure; the other query and confirm failures below follow the same
                // form.
                queryListener.onQueryPurchasesFinished(CODE_FAILED, String.valueOf(throwable.getMessage()), null);
            }
        });
    }

    @Override
    public void querySkuDetailsAsync(List<String> productIds, final QueryProductsListener queryListener) {
        // Asks RuStore for the given product ids and converts each returned product.
        billingClient.getProducts().getProducts(productIds).addOnSuccessListener(new OnSuccessListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> products) {
                List<RustoreProductInfo> result = new ArrayList<>();
                for (Product product : products) {
                    // RuStore prices are in minor units (1/100), micros are 1/1000000.
                    long micros = product.getPrice() == null ? 0 : product.getPrice() * 10000L;
                    // A price of 9900 minor units (99.00) gives 99,000,000 micros, and a missing
                    // price gives 0. The product type maps to "subs" or "inapp" through
                    // itemTypeOf.
                    result.add(new RustoreProductInfo(product.getProductId(), itemTypeOf(product.getProductType()), product.getTitle(),
                            product.getDescription(), product.getPriceLabel(), micros, product.getCurrency()));
                }
                queryListener.onQueryProductsFinished(0, "", result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                queryListener.onQueryProductsFinished(CODE_FAILED, String.valueOf(throwable.getMessage()), null);
            }
        });
    }

    @Override
    public void consumeAsync(String purchaseId, String developerPayload, final ConsumePurchaseListener consumeListener) {
        // Confirms the purchase with RuStore; the listener gets 0 and "" on success, or -1 and the
        // failure message.
        billingClient.getPurchases().confirmPurchase(purchaseId, developerPayload).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                consumeListener.onConsumePurchaseFinished(0, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                consumeListener.onConsumePurchaseFinished(CODE_FAILED, String.valueOf(throwable.getMessage()));
            }
        });
    }

    @Override
    public void getPurchaseInfoById(String purchaseId, final QueryPurchasesListener queryListener) {
        // Looks up one purchase by id and returns it as a one-element list, without the state
        // filter queryPurchases applies.
        billingClient.getPurchases().getPurchaseInfo(purchaseId).addOnSuccessListener(new OnSuccessListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                queryListener.onQueryPurchasesFinished(0, "", Collections.singletonList(convertPurchase(purchase)));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                queryListener.onQueryPurchasesFinished(CODE_FAILED, String.valueOf(throwable.getMessage()), null);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without a client, as after destroy, the intent is dropped.
        if (billingClient != null) {
            billingClient.onNewIntent(intent);
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference; a later initRuStoreBilling builds a new client.
        billingClient = null;
    }

    /**
     * Every type other than SUBSCRIPTION, including null, maps to "inapp".
     */
    public final String itemTypeOf(ProductType productType) {
        return productType == ProductType.SUBSCRIPTION ? "subs" : "inapp";
    }

    /**
     * CREATED and INVOICE_CREATED become state 2 (pending) and every other state 1. So a PAID
     * purchase is 1 and not acknowledged, while CONFIRMED is 1 and acknowledged. A missing
     * purchase time gives 0, otherwise its getTime value.
     */
    public final RustorePurchaseInfo convertPurchase(Purchase purchase) {
        boolean pending = purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED;
        return new RustorePurchaseInfo(itemTypeOf(purchase.getProductType()), purchase.getOrderId(), purchase.getPurchaseId(),
                purchase.getProductId(), purchase.getPurchaseTime() == null ? 0 : purchase.getPurchaseTime().getTime(),
                purchase.getDeveloperPayload(), pending ? 2 : 1, purchase.getPurchaseState() == PurchaseState.CONFIRMED);
    }
}
