package com.garbelix.sdk.payment.utils;

/**
 * Payment settings shared by every payment: the price tag text shown for items without a price,
 * and the store's public key (Base64 X.509) that legacy IabHelper purchases are verified against.
 */
public class PaymentConfiguration {

    /**
     * Created lazily; both static methods hold the class lock while they touch it.
     */
    private static PaymentConfiguration instance;

    private String gameItemDefaultPriceTagText;
    /**
     * Null until set, so a verification run before setPaymentKey has no key to use.
     */
    private String paymentKey;

    private PaymentConfiguration() {
    }

    /**
     * Creates the shared instance once; later calls keep the settings made so far.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new PaymentConfiguration();
        }
    }

    /**
     * Calls init itself, so callers need not call init first, and the result is never null.
     */
    public static synchronized PaymentConfiguration sharedInstance() {
        init();
        return instance;
    }

    public String getGameItemDefaultPriceTagText() {
        return gameItemDefaultPriceTagText;
    }

    public void setGameItemDefaultPriceTagText(String gameItemDefaultPriceTagText) {
        this.gameItemDefaultPriceTagText = gameItemDefaultPriceTagText;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }
}
