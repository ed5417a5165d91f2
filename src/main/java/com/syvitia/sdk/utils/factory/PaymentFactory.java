/*
 * Static getters for payment-related services, using the same lookup as the other factories. Each
 * getter first calls getSpyObject with its interface's class, e.g. PaymentService.class.getName(),
 * which gives "com.syvitia.sdk.service.PaymentService". If an object is registered under that key,
 * the getter logs it at error level and returns that same shared instance. Otherwise it constructs
 * a new default implementation on every call. None of the getters takes arguments, so an override
 * replaces the default completely.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.payment.external.ExPaymentService;
import com.syvitia.sdk.payment.external.ExPaymentServiceImpl;
import com.syvitia.sdk.payment.service.PurchaseService;
import com.syvitia.sdk.payment.service.PurchaseGatewayServiceAGImpl;
import com.syvitia.sdk.payment.service.SubscriptionService;
import com.syvitia.sdk.payment.service.SubscriptionGatewayServiceAGImpl;
import com.syvitia.sdk.service.PaymentService;
import com.syvitia.sdk.service.PaymentServiceAGImpl;
import com.syvitia.util.LogUtils;

/**
 * Payment factory.
 * 
 */
public final class PaymentFactory extends ModuleBaseFactory {

	/**
	 * Log tag for the override warnings emitted by the four getters.
	 */
	private static final String TAG = "PaymentFactory";

	public static ExPaymentService getExPaymentService() {

		ExPaymentService obj = getSpyObject(ExPaymentService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new ExPaymentServiceImpl();
	}

	/**
	 * PaymentService is in com.syvitia.sdk.service rather than the payment packages, so that is
	 * the package its override key must use.
	 */
	public static PaymentService getPaymentService() {
		PaymentService obj = getSpyObject(PaymentService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new PaymentServiceAGImpl();
	}

	public static SubscriptionService getSubscriptionService() {
		SubscriptionService obj = getSpyObject(SubscriptionService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new SubscriptionGatewayServiceAGImpl();
	}

	public static PurchaseService getPurchaseService() {
		PurchaseService obj = getSpyObject(PurchaseService.class);
		if (obj != null) {
			LogUtils.e(TAG, obj.getClass().getName() + " is a spy.");
			return obj;
		}
		return new PurchaseGatewayServiceAGImpl();
	}
}
