/*
 * Contract for a store payment client that covers init, queries for SKU details and owned
 * purchases, a purchase flow, acknowledge, consume and destroy. Every operation except destroy and
 * onActivityResult reports its outcome through a listener rather than a return value.
 * onActivityResult receives the activity result triple and returns a boolean.
 */
package com.syvitia.sdk.payment.flow.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * 功能名称：支付客户端业务接口
 */
public interface IIGGPaymentClient {

    void init(IGGPaymentClientInitializeListener listener);
    /**用于已购买的商品再次确认 */
    void acknowledgePurchase(final IGGPaymentClientPurchase purchase, final String developerPayload, final IGGPaymentClientAcknowledgePurchaseListener listener);

    /**
     * Consume reports through its own listener type, and ConsumeResult uses the same 0 and -1
     * values as AcknowledgeResult.
     */
    void consume(final IGGPaymentClientPurchase purchase, final String developerPayload, final IGGPaymentClientConsumePurchaseListener listener);

    void destroy();

    /**
     * purchaseFlowType is a plain String, and PurchaseFlowType in this package defines "inapp" and
     * "subs".
     */
    void purchaseFlow(final String productId, final String purchaseFlowType,final String developerPayload , final String accountId, final IGGPaymentClientPurchasedListener listener);

    void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener);

    /**
     * skuList and skuType are passed as two separate lists.
     */
    void querySkuDetails(final List<String> skuList, final List<String> skuType, final IGGPaymentClientQuerySkuDetailsResponseListener listener);

    boolean onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
