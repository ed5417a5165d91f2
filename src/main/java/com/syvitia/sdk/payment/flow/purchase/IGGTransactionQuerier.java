/*
 * Wraps a payment client proxy to fetch current purchases and hand them to a listener. The proxy
 * is built in the constructor and initialized only for the Google Billing client, and the init
 * callback is empty. queryTransactions discards the proxy's error and reports every result with a
 * none error, so callers judge the outcome only by the purchases list. destroy releases the proxy.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.util.LogUtils;

import java.util.List;

public class IGGTransactionQuerier implements IGGPaymentClientInitializeListener {
    
    private static final String TAG = "InventoryQuerier";
    
    private IGGPaymentClientProxy client;
    
    public IGGTransactionQuerier(Activity hostingActivity, final IGGSDKConstant.PaymentType paymentType) {
        client = new IGGPaymentClientProxy(hostingActivity,paymentType);
        // Other payment clients are used without an init call.
        if (client.getPaymentClient() instanceof GoogleBillingPaymentClient)
            client.init(this);
    }
    
    /**
     * Query inventory; the result is always reported with a none error
     */
    public void queryTransactions(final IGGQueryTransactionListener listener) {
        client.queryPurchases(new IGGPaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(IGGException error, List<IGGPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                // The purchases list is passed on exactly as the proxy supplied it, whatever the
                // proxy's error was.
                listener.onQueriedFinish(IGGException.noneException(), purchases);
            }
        });
    }
    
    public void destroy() {
        if (null != client) {
            LogUtils.i(TAG, "IGGTransactionQuerier destroy:" + client);
            client.destroy();
        }
    }

    @Override
    public void onInitialized(IGGException error) {
    }

    /**
     * A non-static inner class, so each instance needs an enclosing querier.
     */
    public class QueryResult{
        public Purchase purchase;
        public String purchaseToken;
    }
    
    public interface IGGQueryTransactionListener {
        
        void onQueriedFinish(IGGException error, List<IGGPaymentClientPurchase> purchases);
    }
    
}
