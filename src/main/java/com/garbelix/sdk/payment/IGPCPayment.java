package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * The in-app purchase of one store: initialize it, then pay or subscribe; forward the host
 * activity's results and new intents, and destroy it with the activity.
 */
public interface IGPCPayment {

    /**
     * Connects to the store; the listener learns the outcome and every later purchase event.
     */
    void initialize(GPCPayment.GPCPurchaseListener listener);

    /**
     * Same as initialize(listener), with init params added; the listener has the same role.
     */
    void initialize(GPCPaymentInitParams initParams, GPCPayment.GPCPurchaseListener listener);

    void pay(String itemId, IGGPaymentPayload payload);

    void subscribeTo(String productId, IGGPaymentPayload payload);

    /**
     * The earlier subscription flow: refuses a product similar to one the user owns.
     */
    void subscribeToDeprecated(String productId, IGGPaymentPayload payload);

    /**
     * Buys the item again as a fraud repayment of the gateway's repay id.
     */
    void fraudPay(String itemId, String rmId, IGGPaymentPayload payload);

    /**
     * This is the user the store's purchases are made for; setUserID replaces it.
     */
    String getUserID();

    void setUserID(String userId);

    String getGameId();

    void setGameId(String gameId);

    Activity getActivity();

    GPCSDKConstant.PaymentType getPaymentType();

    boolean isAvailable();

    /**
     * The host forwards every activity result here.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void destroy();
}
