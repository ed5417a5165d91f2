package com.garbelix.sdk.payment.flow.composing;

/**
 * Loads the items of a store channel once; retrying is left to the loading manager.
 */
public class GPCPaymentGoogleCardsLoader extends BasePaymentCardsLoader {

    public GPCPaymentGoogleCardsLoader(String userId, String channelName) {
        super(userId, channelName);
    }

    public void loadItemsWithoutRetry(GPCPaymentCardsLoadedListener listener) {
        // The channel name is sent as the pay method, with no customized labels and no temporary
        // retry.
        paymentService.loadItemsAndUserLimit(userId, channelName, null, false, createResultListener(listener));
    }
}
