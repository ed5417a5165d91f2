/*
 * Contract for the repayment flow: set the compat proxy, initialize with an activity and listener,
 * then repay items or query products, forward activity results, and destroy when done.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

public interface IIGGRepayment {

    void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy);

    void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener);

    void repay(IGGRepaymentItem item);

    void queryProducts(IQueryRepaymentProductsListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();

}
