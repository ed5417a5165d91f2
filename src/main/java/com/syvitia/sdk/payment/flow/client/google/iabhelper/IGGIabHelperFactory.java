/*
 * Builds an IabHelper for the billing store chosen by paymentType. GOOGLE_PLAY and any unlisted
 * type bind to the Play Store billing action, and BAZAAR binds to its own billing action and
 * package. The helper also gets the context, the payment key from the shared configuration as its
 * signature key, and debug logging turned on.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;

public class IGGIabHelperFactory {
    public static IabHelper create(Context context, IGGSDKConstant.PaymentType paymentType){
        IabHelper iabHelper = new IabHelper();
        // Used only by the default branch; GOOGLE_PLAY builds an identical intent of its own.
        Intent packageIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        packageIntent.setPackage("com.android.vending");
        switch (paymentType){
            case GOOGLE_PLAY:
                Intent defaultIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                defaultIntent.setPackage("com.android.vending");
                iabHelper.setServiceIntent(defaultIntent);
                break;
            case BAZAAR:
                Intent bazaarInent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
                bazaarInent.setPackage("com.farsitel.bazaar");
                iabHelper.setServiceIntent(bazaarInent);
                break;
            default:
                iabHelper.setServiceIntent(packageIntent);
                break;
        }
        iabHelper.setContext(context);
        iabHelper.setSignatureBase64(IGGConfigurationManager.sharedInstance().configuration().getPaymentKey());
        iabHelper.enableDebugLogging(true);
        return iabHelper;
    }
}
