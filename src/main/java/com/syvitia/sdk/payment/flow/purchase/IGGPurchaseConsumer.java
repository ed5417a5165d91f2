/*
 * Wraps a payment client proxy to consume purchases and turns the proxy's error into a success
 * flag for the caller. The proxy is created in the constructor and initialized only when its
 * client is the Google Billing one. The empty onInitialized means consumePurchase does not wait
 * for that initialization. destroy releases the proxy and belongs after the last consume call.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.util.LogUtils;

public class IGGPurchaseConsumer implements IGGPaymentClientInitializeListener {
	
	private static final String TAG = "PurchaseConsumer";
	
	private IGGPaymentClientProxy client;
	
	public IGGPurchaseConsumer(Activity hostingActivity, final IGGSDKConstant.PaymentType paymentType) {
		client = new IGGPaymentClientProxy(hostingActivity,paymentType);
		// Non-Google payment clients skip initialization entirely.
		if (client.getPaymentClient() instanceof GoogleBillingPaymentClient)
			client.init(this);
	}

	/**
	 * Consume Purchases
	 */
	public void consumePurchase(IGGPaymentClientPurchase purchase, String extraData, final IGGConsumePurchaseListener listener) {
		// The listener receives the purchase passed back by the proxy callback, which shadows the
		// method parameter. success is true only when error.isNone(), and a null error would
		// throw.
		client.consume(purchase, extraData, new IGGPaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(IGGException error, IGGPaymentClientPurchase purchase) {
                if (error.isNone())
                    listener.onConsumeFinished(purchase, true);
                else
                    listener.onConsumeFinished(purchase, false);
            }
        });
	}
	
	public void destroy() {
		if (null != client) {
			LogUtils.i(TAG, "IGGPurchaseConsumer destroy:" + client);
			client.destroy();
		}
	}

	@Override
	public void onInitialized(IGGException error) {
	}


	public interface IGGConsumePurchaseListener {
		
		void onConsumeFinished(IGGPaymentClientPurchase purchase, boolean success);
		
	}
	
}
