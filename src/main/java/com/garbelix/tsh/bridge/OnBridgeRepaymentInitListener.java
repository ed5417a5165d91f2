package com.garbelix.tsh.bridge;

/**
 * Results of a repayment started from a web page, as bridge codes for the page's JS handler.
 */
public interface OnBridgeRepaymentInitListener {

    void onGatewayFailed(int code);

    void onRepaymentFailed(int code);

    /**
     * code is the bridge result code (100204 or 100202), subCode the SDK's own code.
     */
    void onTransactionPurchaseFailed(int code, int subCode);

    /**
     * These three state callbacks carry no data. Only the state reached is reported.
     */
    void onTransactionPurchaseFinished();

    void onTransactionPurchasePurchased();

    void onTransactionPurchasePurchasing();
}
