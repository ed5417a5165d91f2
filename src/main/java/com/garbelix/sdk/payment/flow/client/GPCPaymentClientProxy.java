/*
 * Routes every payment call to one store-specific client, picked once in the constructor from the
 * payment type and the static USE_LEGACY_VERSION flag. Samsung, Huawei and RuStore are checked
 * before the flag, so the flag only affects the remaining types. For those, it chooses between the
 * IabHelper client and the Billing Library client. The flag is read only during construction, so
 * it must be set before a proxy is built, and changing it later does not affect an existing proxy.
 * After construction the proxy holds no state of its own, and each method passes its arguments and
 * result straight through.
 */
package com.garbelix.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.SamsungPaymentClient;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.sdk.payment.flow.client.rustore.RustoreBillingPaymentClient;
import com.garbelix.util.LogUtils;

import java.util.List;

/**
 * Chooses the store client for the payment type in the constructor and forwards every call to it.
 */
public class GPCPaymentClientProxy implements IGPCPaymentClient {

    /**
     * Log tag for the constructor's record of which client was chosen.
     */
    public static final String TAG = "GPCPaymentClientProxy";

    /**
     * True sends Google Play to the legacy IabHelper client instead of the Billing Library client.
     */
    public static boolean USE_LEGACY_VERSION;

    /**
     * Every forwarding method dereferences this field directly. The constructor assigns it on
     * every branch, and replacing it sends all later calls to the new client.
     */
    public IGPCPaymentClient paymentClient;

    /**
     * Branch order decides ties. For example, SAMSUNG with USE_LEGACY_VERSION true still gets
     * SamsungPaymentClient because its test comes first, while a Google type with the flag false
     * falls through to GoogleBillingPaymentClient.
     */
    public GPCPaymentClientProxy(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        // Cafe Bazaar speaks only the IabHelper protocol, so it always takes the legacy client.
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if (paymentType == GPCSDKConstant.PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        } else if (paymentType == GPCSDKConstant.PaymentType.RUSTORE) {
            // RuStore's client comes from its own factory method rather than a constructor call.
            paymentClient = RustoreBillingPaymentClient.createClient(activity);
        } else if (USE_LEGACY_VERSION || paymentType == GPCSDKConstant.PaymentType.BAZAAR) {
            // Unlike the Billing Library client, the IabHelper client also receives the payment
            // type.
            paymentClient = new GoogleIabHelperPaymentClient(activity, paymentType);
        } else {
            paymentClient = new GoogleBillingPaymentClient(activity);
        }
        // Logs the payment type together with the chosen client, so the routing decision can be
        // checked from logs.
        LogUtils.i(TAG, "paymentType:" + paymentType + ", client:" + paymentClient);
    }

    @Override
    public void init(GPCPaymentInitParams initParams, PaymentClientInitializeListener listener) {
        paymentClient.init(initParams, listener);
    }

    @Override
    public boolean isAvailable(String productId, boolean inAppProduct) {
        return paymentClient.isAvailable(productId, inAppProduct);
    }

    @Override
    public void purchaseFlow(String productId, String productType, String sourceInfo, String developerPayload,
                             GPCPaymentPurchaseParams purchaseParams, PaymentClientPurchasedListener listener) {
        paymentClient.purchaseFlow(productId, productType, sourceInfo, developerPayload, purchaseParams, listener);
    }

    @Override
    public void queryPurchases(PaymentClientQueryPurchasesListener listener) {
        paymentClient.queryPurchases(listener);
    }

    @Override
    public void querySkuDetails(List<String> inAppSkuList, List<String> subscriptionSkuList,
                                PaymentClientQuerySkuDetailsResponseListener listener) {
        paymentClient.querySkuDetails(inAppSkuList, subscriptionSkuList, listener);
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientConsumePurchaseListener listener) {
        paymentClient.consume(purchase, developerPayload, listener);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(purchase, developerPayload, listener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen client's answer is returned unchanged, so true still means the result was
        // consumed by that store client.
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        paymentClient.onNewIntent(intent);
    }

    @Override
    public void destroy() {
        // Releases the wrapped client; the proxy itself keeps its reference to it.
        paymentClient.destroy();
    }
}
