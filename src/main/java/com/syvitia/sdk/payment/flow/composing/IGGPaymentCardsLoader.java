/*
 * Card loader that requests items and user limit with an empty string and true as the third and
 * fourth arguments, reporting through the base result listener.
 */
package com.syvitia.sdk.payment.flow.composing;

public class IGGPaymentCardsLoader extends BasePaymentCardsLoader {

    private static final String TAG = "PaymentCardsLoader";

    public IGGPaymentCardsLoader(String appId, String userId) {
        super(appId, userId);
    }

    @Override
    public void loadItems(IGGPaymentCardsLoadedListener listener) {
        paymentService.loadItemsAndUserLimit(appId,
                userId,
                "",
                true,
                createResultListener(listener));
    }
}
