/*
 * Queries the purchases the store holds for the user through a store client of its own. The client
 * is initialized on the first query and reused after that. query either goes straight to
 * queryPurchases or runs init first, and both paths end in a listener call that carries an
 * exception and a purchase list.
 */
package com.garbelix.sdk.payment.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.flow.client.GPCPaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.util.LogUtils;

import java.util.List;

/**
 * Owns a store client used only to query the purchases the store holds for the user.
 */
public class GPCTransactionQuerier {

    public static final String TAG = "GPCTransactionQuerier";

    public GPCPaymentClientProxy client;
    public GPCPaymentInitParams initParams;
    /**
     * Volatile because the init callback writes it and later query calls read it. It stays false
     * after a failed init, so the next query tries init again.
     */
    public volatile boolean clientReady = false;

    public GPCTransactionQuerier(Activity activity, GPCPaymentInitParams initParams, GPCSDKConstant.PaymentType paymentType) {
        this.client = new GPCPaymentClientProxy(activity, paymentType);
        // initParams is stored as given; no default replaces a null here.
        this.initParams = initParams;
    }

    /**
     * Sets the client up on first use; a failed setup or query is reported with a null list.
     */
    public void query(final GPCQueryTransactionListener listener) {
        if (clientReady) {
            queryPurchases(listener);
            return;
        }
        client.init(initParams, new PaymentClientInitializeListener() {
            @Override
            public void onInitialized(GPCException exception) {
                if (exception.isOccurred()) {
                    listener.onQueriedFinish(exception, null);
                } else {
                    clientReady = true;
                    queryPurchases(listener);
                }
            }
        });
    }

    public final void queryPurchases(final GPCQueryTransactionListener listener) {
        client.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "queryPurchases:" + (purchases == null ? "null" : purchases.size()));
                // The store's exception and list are passed on unchanged, with no thread switch;
                // the log guards against a null list.
                listener.onQueriedFinish(exception, purchases);
            }
        });
    }

    public void destroy() {
        LogUtils.i(TAG, "destroy:" + client);
        // Releases the store client created in the constructor.
        client.destroy();
    }

    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException exception, List<GPCPaymentClientPurchase> purchases);
    }
}
