package com.garbelix.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * One store's client. init first: the other operations need the client set up.
 */
public interface IGPCPaymentClient {

    /**
     * The listener gets onInitialized with the none exception on success or a setup exception on
     * failure. Both shown clients ignore a second init while setting up or ready.
     */
    void init(GPCPaymentInitParams initParams, PaymentClientInitializeListener listener);

    /**
     * Whether the store can sell the product (an in-app product, or a subscription).
     */
    boolean isAvailable(String productId, boolean inAppProduct);

    /**
     * productType is "inapp" or "subs"; sourceInfo identifies the buying account to the store and
     * developerPayload is the gateway payload of the order.
     */
    void purchaseFlow(String productId, String productType, String sourceInfo, String developerPayload,
                      GPCPaymentPurchaseParams purchaseParams, PaymentClientPurchasedListener listener);

    /**
     * The purchases the store holds for the user that are not consumed yet.
     */
    void queryPurchases(PaymentClientQueryPurchasesListener listener);

    /**
     * Both shown clients hand the in-app details and the subscription details to the listener as
     * one list.
     */
    void querySkuDetails(List<String> inAppSkuList, List<String> subscriptionSkuList,
                         PaymentClientQuerySkuDetailsResponseListener listener);

    /**
     * Lets an in-app product be bought again.
     */
    void consume(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientConsumePurchaseListener listener);

    /**
     * Confirms a subscription (or other non-consumed purchase) to the store.
     */
    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientAcknowledgePurchaseListener listener);

    /**
     * Returns true when the activity result belonged to this client.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Both shown clients do nothing here.
     */
    void onNewIntent(Intent intent);

    /**
     * Releases the store connection and helpers. Neither shown client resets its init state here.
     */
    void destroy();
}
