/*
 * Hands out payment, purchase and subscription services. Each getter first asks the inherited
 * getSpyObject for an object registered under its interface and returns it when found. Otherwise
 * it builds a new gateway implementation, so separate calls never share an instance.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.payment.PaymentServiceAGImpl;
import com.garbelix.sdk.payment.SubscriptionGatewayServiceAGImpl;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.PurchaseGatewayServiceAGImpl;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.util.LogUtils;

/**
 * Payment factory: every getter checks for a registered spy first, otherwise builds a new service.
 */
public final class PaymentFactory extends ModuleBaseFactory {

    public static final String TAG = "PaymentFactory";

    public static PaymentService getPaymentService() {
        // A non-null lookup replaces the real service entirely, and the error-level log records
        // each substitution.
        PaymentService spyObject = getSpyObject(PaymentService.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }
        // Nothing is cached: two calls without a spy give two distinct PaymentServiceAGImpl
        // objects.
        return new PaymentServiceAGImpl();
    }

    public static PurchaseService getPurchaseService() {
        PurchaseService spyObject = getSpyObject(PurchaseService.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }
        return new PurchaseGatewayServiceAGImpl();
    }

    public static SubscriptionService getSubscriptionService() {
        SubscriptionService spyObject = getSpyObject(SubscriptionService.class);
        if (spyObject != null) {
            LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
            return spyObject;
        }
        return new SubscriptionGatewayServiceAGImpl();
    }
}
