package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;

/**
 * Builds the legacy IabHelper bound to the payment type's store service: Cafe Bazaar for BAZAAR,
 * Google Play for every other type. Purchases are verified against the configured payment key.
 */
public class GPCIabHelperFactory {
    /**
     * Only BAZAAR binds to Cafe Bazaar. Every other type, including any added later, falls through
     * to Google Play.
     */
    public static IabHelper createIabHelper(Context context, GPCSDKConstant.PaymentType paymentType) {
        IabHelper iabHelper = new IabHelper();
        Intent serviceIntent;
        if (paymentType == GPCSDKConstant.PaymentType.BAZAAR) {
            serviceIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
            // Setting the package makes the intent explicit, which Android requires for binding a
            // service.
            serviceIntent.setPackage("com.farsitel.bazaar");
        } else {
            serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
        }
        iabHelper.setServiceIntent(serviceIntent);
        iabHelper.setContext(context);
        // The key is read when the helper is built, so a key configured later never reaches this
        // helper.
        iabHelper.setSignatureBase64(PaymentConfiguration.sharedInstance().getPaymentKey());
        iabHelper.enableDebugLogging(true);
        return iabHelper;
    }
}
