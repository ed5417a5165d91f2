/*
 * Wraps a payment client proxy to acknowledge purchases and reports each outcome to the caller as
 * a plain success flag. The constructor builds the proxy for the given payment type and
 * initializes it only when the underlying client is the Google Billing one. The initialization
 * callback does nothing, so acknowledgePurchase neither waits for nor checks initialization. Call
 * destroy after the last acknowledgement to release the proxy.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.util.LogUtils;

public class IGGPurchaseAcknowledgement implements IGGPaymentClientInitializeListener {
	
	private static final String TAG = "PurchaseConsumer";
	
	private IGGPaymentClientProxy client;
	
	public IGGPurchaseAcknowledgement(Activity hostingActivity, final IGGSDKConstant.PaymentType paymentType) {
		client = new IGGPaymentClientProxy(hostingActivity,paymentType);
		// Other payment clients get no init call and are used as constructed.
		if (client.getPaymentClient() instanceof GoogleBillingPaymentClient)
			client.init(this);
	}

	/**
	 * Acknowledge Purchases
	 */
	public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String extraData, final IGGAcknowledgePurchaseListener listener) {
		// The error is read without a null check, so the proxy must pass a non-null error.
		// isNone() maps to true and any other error maps to false.
		client.acknowledgePurchase(purchase, extraData, new IGGPaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(IGGException error) {
                if (error.isNone())
                    listener.onAcknowledgeFinished(true);
                else
                    listener.onAcknowledgeFinished(false);
            }
        });
	}
	
	public void destroy() {
		if (null != client) {
			LogUtils.i(TAG, "IGGPurchaseAcknowledgement destroy:" + client);
			client.destroy();
		}
	}

	@Override
	public void onInitialized(IGGException error) {
	}


	public interface IGGAcknowledgePurchaseListener {
		
		void onAcknowledgeFinished(boolean success);
	}
	
}
