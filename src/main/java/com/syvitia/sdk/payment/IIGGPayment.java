package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * Interface for payment purposes.
 */
public interface IIGGPayment {
    /**
     * Initialize the APP and connect to various payment platforms
     * <p>In order to get notified for the initialization results or for subsequent events, please set callback on the
     * IGGPurchaseListener you provide.
     * @param purchaseListener IGG payment state listener that monitors IGG payment and status changes
     */
    void initialize(IGGPayment.IGGPurchaseListener purchaseListener);

    /**
     * Start the payment process.
     * @param sku SKU of the item to be purchased
     * @param payload Included Developer data
     */
    void pay(String sku, IGGPaymentPayload payload);
    
    /**
     * Start the subscription process.
     * @param sku SKU of the item to be purchased
     * @param payload Included Developer data
     */
    void subscribeTo(String sku, IGGPaymentPayload payload);
    
    /**
     * Return the current user's IGGID
     * @return IGGID
     */
    String getIGGID();
    
    /**
     * Specify the current user's IGGID
     * @param IGGID IGG ID
     */
    void setIGGID(String IGGID);

    /**
     * Return the current game's ID
     * @return Game ID
     */
    String getGameId();
    
    /**
     * Specify the current game's ID
     * @param gameId Game ID
     */
    void setGameId(String gameId);

    /**
     * Return the current active activity instance
     * @return Activity objects
     */
    Activity getActivity();

    /**
     * Returns the payment platform type
     * @return payment type
     */
    IGGSDKConstant.PaymentType getPaymentType();

    /**
     * Respond to the onActivityResult method in the activity class to continue the purchase process
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Clear connections with third-party payment platforms and IGG Gateway Server, and release resources
     */
    void destroy();

    /**
     * Submit fraudulent purchase data to the IGG Gateway Server
     * @param orderId IGG Gateway order ID
     * @param sku orderId's sku
     * @param payload Included Developer data
     */
    void fraudPay(String orderId,String sku, IGGPaymentPayload payload);

    /**
     *  Check if has been initialized
     * @return Boolean value indicates whether it is ready
     */
    boolean isAvailable();

}
