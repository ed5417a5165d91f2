package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.IGGNewPayment;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.util.LogUtils;

/**
 * The IGG payment interface.
 */
public class IGGPayment implements IIGGPayment {

    /** logs' tag */
    private static final String TAG = "IGGPayment";

    private IGGPaymentItemsLoadingManager itemsLoadingManager;
    /**
     * Starts empty so that the first loadItems call with any non-empty IGGID always creates the
     * items loading manager.
     */
    private String lastIGGId = "";
    private IGGNewPayment paymentFlow;
    private Activity activity = null;
    private IGGSDKConstant.PaymentType paymentType = null;
    /**
     * Read only when the items loading manager is created, so a change through
     * setGetThirdPlatormPrice affects loading only after the IGGID changes.
     */
    private boolean getThirdPlatformPrice = true;
    /**
     * Creates a payment for the given payment type, game and user.
     *
     * @param activity
     * @param paymentType Sets the payment type for IGGPayment.
     * @param enabled Stored in the payment client's {@code enabled} flag.
     */
    public IGGPayment(Activity activity,
                      IGGSDKConstant.PaymentType paymentType,
                      String gameId, String iggId,
                      boolean enabled) {
        this.activity = activity;
        this.paymentType = paymentType;
        LogUtils.i(TAG, "paymentType:" + paymentType);
        LogUtils.i(TAG, "gameId:" + gameId);
        LogUtils.i(TAG, "IGGID:" + iggId);
        // This is a static field, so every IGGPayment instance created later overwrites the value
        // set by earlier ones.
        IGGPaymentClientProxy.enabled = enabled;
        this.paymentFlow = new IGGNewPayment(activity, paymentType, gameId, iggId);
    }

    /**
     * Generate IGGPayment instance of GOOGLE_PLAY.
     * @param activity
     * @param gameId
     * @param iggId
     * @param enabled Stored in the payment client's {@code enabled} flag.
     */
    public IGGPayment(Activity activity,
                      String gameId, String iggId,
                      boolean enabled) {
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, gameId, iggId, enabled);
    }

    /**
     * Default constructor. The default paymentType is GOOGLE_PLAY.
     * The gameId and iggId are obtained from 'IGGConfigurationManager' and 'IGGSessionManager'.
     * @param activity
     */
    public IGGPayment(Activity activity) {
        // The IGGID is read at construction time; a session that changes afterwards is seen only
        // through setIGGID.
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY,
                IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                IGGSessionManager.sharedInstance().currentSession().getIGGId(), false);
    }

    /**
     * The gameId and iggId are obtained from 'IGGConfigurationManager' and 'IGGSessionManager'.
     * @param activity
     * @param paymentType
     */
    public IGGPayment(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this(activity, paymentType,
                IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                IGGSessionManager.sharedInstance().currentSession().getIGGId(), false);
    }

    /**
     * Registers the listener that receives the purchase state callbacks.
     *
     * @param listener The listener of purchase.
     * @see #pay(String, IGGPaymentPayload)
     */
    @Override
    public void initialize(final IGGPurchaseListener listener) {
        LogUtils.i(TAG, "initialize");
        this.paymentFlow.initialize(new IIGGPurchaseStateListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException e) {
                // e.getCode() is called without a null check, so a null exception from the flow
                // throws here before the listener is reached; the same holds for the other
                // callbacks that log e.getCode().
                LogUtils.i(TAG, "onIGGPurchasePreparingFinished:" + e.getCode());
                // The listener given to initialize is used without a null check; passing null
                // fails on the first callback.
                listener.onIGGPurchasePreparingFinished(e);
            }
            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                LogUtils.i(TAG, "onIGGPurchaseStartingFinished:" + e.getCode());
                listener.onIGGPurchaseStartingFinished(e);
            }
            @Override
            public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase iggPaymentClientPurchase, IGGPaymentGatewayResult iggPaymentGatewayResult) {
                LogUtils.i(TAG, "onIGGPurchaseFinished:" + e.getCode());
                if (iggPaymentClientPurchase != null) {
                    LogUtils.i(TAG, "IGGPaymentClientPurchase:" + iggPaymentClientPurchase.toString());
                } else {
                    LogUtils.i(TAG, "IGGPaymentClientPurchase is null.");
                }
                if (iggPaymentGatewayResult != null) {
                    LogUtils.i(TAG, "IGGPaymentGatewayResult:" + iggPaymentGatewayResult.getIGGID());
                } else {
                    LogUtils.i(TAG, "IGGPaymentGatewayResult is null.");
                }
                listener.onIGGPurchaseFinished(e, iggPaymentClientPurchase, iggPaymentGatewayResult);
            }
            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem iggGameItem) {
                LogUtils.i(TAG, "onIGGSubscriptionShouldMakeRecurringPaymentsInstead");
                // iggGameItem itself is dereferenced without a check; only its id is tested for
                // null.
                if (iggGameItem.getId() != null) {
                    LogUtils.i(TAG, "gameItem:" + iggGameItem.getId() + "," + iggGameItem.getTitle());
                } else {
                    LogUtils.i(TAG, "gameItem is null.");
                }
                listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(iggGameItem);
            }
            // This callback is only logged and is not passed on to the listener.
            @Override
            public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase iggPaymentClientPurchase) {
                LogUtils.i(TAG, "onIGGPurchaseSuccessFromPlatfrom");
                if (iggPaymentClientPurchase != null) {
                    LogUtils.i(TAG, "IGGPaymentClientPurchase:" + iggPaymentClientPurchase.toString());
                } else {
                    LogUtils.i(TAG, "IGGPaymentClientPurchase is null.");
                }
            }
            @Override
            public void onIGGPurchaseFailed(IGGException e,
                                            IGGPurchaseFailureType iggPurchaseFailureType,
                                            IGGPaymentClientPurchase iggPaymentClientPurchase) {
                LogUtils.i(TAG, "onIGGPurchaseFailed:" + e.getCode());
                if (iggPurchaseFailureType != null) {
                    LogUtils.i(TAG, "IGGPurchaseFailureType:" + iggPurchaseFailureType.name());
                } else {
                    LogUtils.i(TAG, "IGGPurchaseFailureType is null.");
                }
                if (iggPaymentClientPurchase != null) {
                    LogUtils.i(TAG, "IGGPaymentClientPurchase:" + iggPaymentClientPurchase.toString());
                } else {
                    LogUtils.i(TAG, "IGGPaymentClientPurchase is null.");
                }
                listener.onIGGPurchaseFailed(e, iggPurchaseFailureType, iggPaymentClientPurchase);
            }
        });
    }

    /**
     * Releases the payment flow and the items loading manager.
     */
    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        if (paymentFlow != null) {
            paymentFlow.destroy();
        }
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
    }

    /**
     * Load the {@code IGGGameItem}s of the channel matching the payment type
     * ("samsung" for SAMSUNG, otherwise "android").
     *
     * @param listener {@link IGGPaymentItemsListener} interface that will receive
     *                 the loaded items.
     */
    public boolean loadItems(final IGGPaymentItemsListener listener) {
        LogUtils.i(TAG, "loadItems:" + paymentType.getName());
        // Every payment type other than SAMSUNG uses the "android" channel.
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            return loadItems("samsung", listener);
        }
        return loadItems("android", listener);
    }

    /**
     * Load the {@code IGGGameItem}s of the given payment channel.
     * Fails with an error when no IGGID is set.
     *
     * @param listener {@link IGGPaymentItemsListener} interface that will receive
     *                 the loaded items.
     */
    public boolean loadItems(String channelName, final IGGPaymentItemsListener listener) {
        LogUtils.i(TAG, "loadItems channelName:" + channelName);
        String IGGID = this.getIGGID();

        // The listener receives error code "120105" with the sub-code "10" and a null item list,
        // and the call returns false without loading.
        if (TextUtils.isEmpty(IGGID)) {
            listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120105", "10"), null);
            LogUtils.e(TAG, "IGGID is null, login yet?");
            return false;
        }
        LogUtils.i(TAG, "prevIGGId:" + lastIGGId);
        LogUtils.i(TAG, "IGGID:" + IGGID);
        // The manager is rebuilt only when the IGGID changes; a call with a different channelName
        // for the same IGGID reuses the manager built with the earlier channel.
        if (!this.lastIGGId.equals(IGGID)) {
            lastIGGId = IGGID;
            if (itemsLoadingManager != null) {
                // The old manager is destroyed before being replaced so that it cannot keep
                // delivering results for the previous user.
                itemsLoadingManager.destroy();
            }
            itemsLoadingManager = new IGGPaymentItemsLoadingManager(activity, paymentType, IGGID, channelName, getThirdPlatformPrice);
        }
        // The result of this call is the return value of loadItems.
        return itemsLoadingManager.loadItems(listener);
    }
    public void setGetThirdPlatormPrice(boolean isGet) {
        this.getThirdPlatformPrice = isGet;
    }

    /**
     * Complete a fraudulent payment through the payment flow.
     *
     * @param gameItemID The gameItemId of the purchased item.
     * @param receipt Content of the payment receipt.
     * @param payload The payload of user.
     */
    @Override
    public void fraudPay(final String gameItemID, final String receipt, final IGGPaymentPayload payload) {
        // The receipt is written to the log in full.
        LogUtils.i(TAG, "fraudPay :" + gameItemID + ", " + receipt);
        this.paymentFlow.fraudPay(gameItemID, receipt, payload);
    }

    @Override
    public void pay(String gameItemID, IGGPaymentPayload payload) {
        // payload.toString() throws if payload is null, before the flow is called; subscribeTo
        // behaves the same way.
        LogUtils.i(TAG, "pay :" + gameItemID + ", " + payload.toString());
        this.paymentFlow.pay(gameItemID, payload);
    }

    @Override
    public void subscribeTo(String gameItemID, IGGPaymentPayload payload) {
        LogUtils.i(TAG, "subscribeTo :" + gameItemID + ", " + payload.toString());
        this.paymentFlow.subscribeTo(gameItemID, payload);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult :" + requestCode + ", " + resultCode);
        return this.paymentFlow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public IGGSDKConstant.PaymentType getPaymentType() {
        return this.paymentFlow.getPaymentType();
    }

    @Override
    public Activity getActivity () {
        return this.activity;
    }

    @Override
    public String getGameId() {
        return this.paymentFlow.getGameId();
    }

    @Override
    public void setGameId(String gameId) {
        this.paymentFlow.setGameId(gameId);
    }

    @Override
    public String getIGGID() {
        return this.paymentFlow.getIGGID();
    }

    @Override
    public void setIGGID(String IGGID) {
        this.paymentFlow.setIGGID(IGGID);
    }

    public int getPurchaseLimit() {
        // Before the first successful loadItems there is no manager, so the limit is reported as
        // IGGPaymentPurchaseLimitationNone.
        return itemsLoadingManager == null
                ? IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue()
                : itemsLoadingManager.getPurchaseLimit();
    }

    @Override
    public boolean isAvailable() {
        return this.paymentFlow.isAvailable();
    }

    /**
     * Callback when the payment items are loaded or an error happens.
     *
     * @see #loadItems(IGGPaymentItemsListener)
     */
    public interface IGGPaymentItemsListener extends IIGGLoadItemsListener {
    }

    /**
     * The stage at which a purchase failed.
     */
    public static enum IGGPurchaseFailureType {
        /* Failed to initialize in app billing */
        IAB_SETUP,
        /* Failed to make the in-app billing purchase */
        IAB_PURCHASE,
        /* Failed to verify purchase to the gateway */
        IGG_GATEWAY,
        /**
         * Unlike the other values, this one has no comment of its own describing the stage it
         * stands for.
         */
        IAB_CANCELED
    }

    /**
     * Receives purchase state notifications.
     *
     * @see #initialize(com.syvitia.sdk.payment.IGGPayment.IGGPurchaseListener)
     */
    public interface IGGPurchaseListener {

        /** Callback on preparing purchase completion. */
        void onIGGPurchasePreparingFinished(IGGException e);

        /** Callback on purchase starting. */
        void onIGGPurchaseStartingFinished(IGGException e);

        /**
         * Callback on purchase finished, with the client purchase and the gateway result.
         */
        void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase clientPurchase, IGGPaymentGatewayResult gtwResult);

        /**
         * Callback when SubscriptionShouldMakeRecurringPaymentsInstead.
         */
        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem);

        /**
         * Callback on purchase failed. {@code e} contains the failure reason;
         * {@code type} depicts the stage at which the purchase failed;
         * {@code clientPurchase} contains the client purchase, if any.
         */
        void onIGGPurchaseFailed(IGGException e, IGGPurchaseFailureType type, IGGPaymentClientPurchase clientPurchase);

    }
}
