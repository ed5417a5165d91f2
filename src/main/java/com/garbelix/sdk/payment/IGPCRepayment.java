package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

/**
 * Repays items through Google Play: set the proxy, then initialize, before repay or queryProducts.
 */
public interface IGPCRepayment {

    /**
     * The default proxy reads the user id during initialize, so set the proxy before that call.
     */
    void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy);

    void initialize(Activity activity, IGPCRepaymentListener listener);

    void repay(IGGRepaymentItem item);

    void queryProducts(IQueryRepaymentProductsListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
