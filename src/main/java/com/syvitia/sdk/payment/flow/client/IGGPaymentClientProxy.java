/*
 * Picks one concrete in-app payment backend at construction and forwards every client call to it
 * unchanged. The constructor checks the payment type for Samsung or Huawei first. Any other type
 * gets one of two Google clients, chosen by the static USE_LEGACY_VERSION flag, so that flag must
 * be set before construction to have an effect. Each interface method passes its arguments and
 * listener straight to the delegate and returns the delegate's result.
 */
package com.syvitia.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.syvitia.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.List;

public class IGGPaymentClientProxy implements IIGGPaymentClient {

    // 为true时使用GoogleIabHelperPaymentClient，否则使用GoogleBillingPaymentClient
    public static boolean USE_LEGACY_VERSION;

    // IGGPayment 构造时写入的开关
    public static boolean enabled;

    /**
     * Assigned once in the constructor and never reassigned afterwards. Every interface method
     * dereferences it.
     */
    private IIGGPaymentClient paymentClient;
    /**
     * Samsung and Huawei are checked before the legacy flag, so the flag only matters for other
     * payment types. For example, HUAWEI with USE_LEGACY_VERSION true still yields
     * HuaweiPaymentClient.
     */
    public IGGPaymentClientProxy(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if(paymentType == IGGSDKConstant.PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        } else if (USE_LEGACY_VERSION) {
            // Only the legacy Google client is given the payment type.
            paymentClient = new GoogleIabHelperPaymentClient(activity, paymentType);
        } else {
            paymentClient = new GoogleBillingPaymentClient(activity);
        }
    }

    @Override
    public void init(IGGPaymentClientInitializeListener init) {
        paymentClient.init(init);
    }

    @Override
    public void purchaseFlow(String userRoleID, String productID, String orderID, String currency, IGGPaymentClientPurchasedListener purchased) {
        paymentClient.purchaseFlow(userRoleID, productID, orderID, currency, purchased);
    }

    @Override
    public void queryPurchases(IGGPaymentClientQueryPurchasesListener query) {
        paymentClient.queryPurchases(query);
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String orderId, IGGPaymentClientAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(purchase, orderId, listener);
    }

    @Override
    public void consume(IGGPaymentClientPurchase purchase,String orderId, IGGPaymentClientConsumePurchaseListener listener) {
        paymentClient.consume(purchase, orderId, listener);
    }

    @Override
    public void querySkuDetails(List<String> skuList,  List<String> skuTypeList,IGGPaymentClientQuerySkuDetailsResponseListener responseListener) {
        paymentClient.querySkuDetails(skuList, skuTypeList, responseListener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands back the delegate's boolean unchanged.
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        paymentClient.destroy();
    }

    /**
     * Returns the same delegate object the constructor chose, so callers can reach the concrete
     * backend directly.
     */
    public IIGGPaymentClient getPaymentClient(){
        return paymentClient;
    }

}
