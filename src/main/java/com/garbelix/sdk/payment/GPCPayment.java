/*
 * Provides the game-facing payment API by wrapping a GPCNewPayment, to which purchase,
 * subscription, identity and activity-result calls are delegated. The constructor takes an items
 * cache from the payment module if one is registered, creates a new cache otherwise, and hands it
 * to the GPCNewPayment it builds. initialize wraps the game's listener so each callback is logged
 * and any exception it throws is caught and logged. loadItems maps the payment type to a channel
 * name and reuses one GPCPaymentItemsLoadingManager per user, replacing it when the user ID
 * changes. initialize should come before the first loadItems, because the loading manager receives
 * initParams when it is created and that field is null until initialize runs.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.GPCNewPayment;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.listener.GPCPurchaseRedeliveryListener;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

import java.util.ArrayList;
import java.util.List;

public class GPCPayment implements IGPCPayment {

    public static final String TAG = "GPCPayment";

    public Activity activity;
    public GPCSDKConstant.PaymentType paymentType;

    public GPCNewPayment newPayment;

    /**
     * The same cache instance is given to newPayment and to every loading manager, so both sides
     * work with the same item cache.
     */
    public PaymentItemsCache itemsCacheManager;

    /**
     * Starts as "" and loadItems returns early when the user ID is empty, so the first successful
     * loadItems always differs from it and creates a loading manager.
     */
    public String previousUserId;
    /**
     * Read only when a loading manager is created, so a change through setGetThirdPlatormPrice
     * takes effect at the next user change and not for the current manager.
     */
    public boolean thirdPlatformPrice = true;
    /**
     * Set by initialize, which replaces null with default params; it stays null before initialize.
     */
    public GPCPaymentInitParams initParams;

    /**
     * Created lazily by loadItems and replaced on each user change; null until the first
     * successful loadItems.
     */
    public GPCPaymentItemsLoadingManager itemsLoadingManager;

    /**
     * Assumes Google Play when no payment type is given.
     */
    public GPCPayment(Activity activity, String gameId, String userID) {
        this(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, gameId, userID);
    }
    /**
     * The game ID and user ID are read from the configuration and current session once, here;
     * later session changes reach newPayment only through setUserID or setGameId.
     */
    public GPCPayment(Activity activity) {
        this(activity,
                GPCSDKConstant.PaymentType.GOOGLE_PLAY,
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getUserId());
    }
    public GPCPayment(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        this(activity,
                paymentType,
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getUserId());
    }
    public GPCPayment(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameId, String userID) {
        this.previousUserId = "";
        this.activity = activity;
        this.paymentType = paymentType;
        LogUtils.i(TAG, "paymentType:" + paymentType);
        LogUtils.i(TAG, "gameId:" + gameId);
        LogUtils.i(TAG, "userId:" + userID);

        // Either module may be absent, in which case the lookup falls through to the locally
        // created cache below.
        DynamicModule dynamicModule = ModulesManager.module(DynamicModule.class);
        if (dynamicModule != null) {
            PaymentModule paymentModule = dynamicModule.module(PaymentModule.class);
            if (paymentModule != null) {
                itemsCacheManager = paymentModule.getPaymentItemsCacheManager(paymentType);
            }
        }

        // Covers both a missing module and a module that returned no cache for this payment type.
        if (itemsCacheManager == null) {
            LogUtils.w(TAG, "paymentModule is null.");
            itemsCacheManager = new PaymentItemsCache();
        }

        newPayment = new GPCNewPayment(activity, paymentType, gameId, userID, itemsCacheManager);
        PaymentConfiguration.init();
    }

    /**
     * Passes the current initParams, payment type and thirdPlatformPrice into the new manager, so
     * later changes to those fields do not reach a manager that already exists.
     */
    public GPCPaymentItemsLoadingManager createItemsLoadingManager(int itemsPageSize, String IGXID, String channelName, List<String> itemIds) {
        return new GPCPaymentItemsLoadingManager(itemsPageSize, activity, initParams, paymentType, IGXID, channelName, thirdPlatformPrice, itemIds, itemsCacheManager);
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        // Both objects are destroyed but the fields keep their references, so this instance is not
        // set up for reuse afterwards.
        if (newPayment != null) {
            newPayment.destroy();
        }
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
    }

    @Override
    public void fraudPay(String signature, String signatureData, IGGPaymentPayload paymentPayload) {
        LogUtils.i(TAG, "fraudPay :" + signature + ", " + signatureData);
        newPayment.fraudPay(signature, signatureData, paymentPayload);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getGameId() {
        return newPayment.getGameId();
    }

    @Override
    public GPCSDKConstant.PaymentType getPaymentType() {
        return newPayment.getPaymentType();
    }

    public int getPurchaseLimit() {
        // Before any items have been loaded there is no manager, and the limit reported is
        // GPCPaymentPurchaseLimitationNone.
        return itemsLoadingManager == null ? GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue() : itemsLoadingManager.getPurchaseLimit();
    }

    @Override
    public String getUserID() {
        return newPayment.getUserID();
    }

    @Override
    public void initialize(GPCPurchaseListener listener) {
        // Equivalent to passing default init params.
        initialize(new GPCPaymentInitParams(), listener);
    }

    @Override
    public void initialize(GPCPaymentInitParams initParams, final GPCPurchaseListener listener) {
        LogUtils.i(TAG, "initialize");
        this.initParams = initParams == null ? new GPCPaymentInitParams() : initParams;
        LogUtils.d(TAG, "paymentInitParams:" + this.initParams.toString());
        // Each forwarding callback catches exceptions thrown by the game's listener, so an error
        // in game code is logged and not thrown back into the payment flow.
        newPayment.initialize(this.initParams, new IGPCPurchaseStateListener() {
            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String productId) {
                LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
                try {
                    listener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(exception, productId);
                } catch (Exception e) {
                    LogUtils.e(TAG, "OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem, game side error!", e);
                }
            }

            @Override
            public void onGPCPurchaseFailed(GPCException exception, GPCPurchaseFailureType purchaseFailureType, GPCPaymentClientPurchase purchase) {
                LogUtils.i(TAG, "PurchaseFailed:" + exception.getCode());
                if (purchaseFailureType != null)
                    LogUtils.i(TAG, "PurchaseFailureType:" + purchaseFailureType.name());
                else
                    LogUtils.i(TAG, "PurchaseFailureType is null.");

                if (purchase != null)
                    LogUtils.i(TAG, "PaymentClientPurchase:" + purchase.toString());
                else
                    LogUtils.i(TAG, "PaymentClientPurchase is null.");
                try {
                    listener.onGPCPurchaseFailed(exception, purchaseFailureType, purchase);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onGPCPurchaseFailed, game side error!", e);
                }
            }

            @Override
            public void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult paymentGatewayResult) {
                LogUtils.i(TAG, "PurchaseFinished:" + exception.getCode());
                if (purchase != null)
                    LogUtils.i(TAG, "PaymentClientPurchase:" + purchase.toString());
                else
                    LogUtils.i(TAG, "PaymentClientPurchase is null.");
                if (paymentGatewayResult != null)
                    LogUtils.i(TAG, "PaymentGatewayResult:" + paymentGatewayResult.getUserId());
                else
                    LogUtils.i(TAG, "PaymentGatewayResult is null.");
                try {
                    listener.onGPCPurchaseFinished(exception, purchase, paymentGatewayResult);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onGPCPurchaseFinished, game side error!", e);
                }
            }

            @Override
            public void onGPCPurchasePreparingFinished(GPCException exception) {
                LogUtils.i(TAG, "PurchasePreparingFinished:" + exception.getCode());
                try {
                    listener.onGPCPurchasePreparingFinished(exception);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onGPCPurchasePreparingFinished, game side error!", e);
                }
            }

            @Override
            public void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem gameItem, GPCSubscriptionPayload paymentPayload) {
                LogUtils.i(TAG, "PurchaseStartingFinished:" + exception.getCode());
                try {
                    listener.onGPCPurchaseStartingFinished(exception, gameItem, paymentPayload);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onGPCPurchaseStartingFinished, game side error!", e);
                }
            }

            @Override
            public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase) {
                LogUtils.i(TAG, "PurchaseSuccessFromPlatfrom");
                if (purchase != null)
                    LogUtils.i(TAG, "PaymentClientPurchase:" + purchase.toString());
                else
                    LogUtils.i(TAG, "PaymentClientPurchase is null.");
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem, GPCGameItem subscription, GPCSubscriptionPayload paymentPayload) {
                LogUtils.i(TAG, "SubscriptionShouldMakeRecurringPaymentsInstead");
                if (gameItem.getId() != null)
                    LogUtils.i(TAG, "gameItem:" + gameItem.getId() + "," + gameItem.getTitle());
                else
                    LogUtils.i(TAG, "gameItem is null.");
                try {
                    listener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(gameItem, subscription, paymentPayload);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onGPCSubscriptionShouldMakeRecurringPaymentsInstead, game side error!", e);
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return newPayment.isAvailable();
    }

    @Override
    public void setGameId(String gameId) {
        newPayment.setGameId(gameId);
    }

    public void setGameItemDefaultPriceTagText(String priceTagText) {
        LogUtils.i(TAG, "setGameItemDefaultPriceTagText:" + priceTagText);
        // Stored on the shared PaymentConfiguration instance, so it applies to every GPCPayment in
        // the process, not only this one.
        PaymentConfiguration.sharedInstance().setGameItemDefaultPriceTagText(priceTagText);
    }

    public void setGameSupportMultipleRoles(boolean isSupportMultipleRoles) {
        newPayment.setGameSupportMultipleRoles(isSupportMultipleRoles);
    }

    /**
     * Only stored; it is applied when loadItems next creates a loading manager.
     */
    public void setGetThirdPlatormPrice(boolean getThirdPlatormPrice) {
        this.thirdPlatformPrice = getThirdPlatormPrice;
    }

    public void setRedeliveryListener(GPCPurchaseRedeliveryListener listener) {
        LogUtils.i(TAG, "setRedeliveryListener:" + listener);
        newPayment.setRedeliveryListener(listener);
    }

    @Override
    public void setUserID(String userId) {
        newPayment.setUserID(userId);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult :" + requestCode + ", " + resultCode);
        return newPayment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.i(TAG, "onNewIntent");
        if (newPayment != null) {
            newPayment.onNewIntent(intent);
        } else {
            LogUtils.w(TAG, "Payment is null, please initialize first.");
        }
    }

    @Override
    public void pay(String skuId, IGGPaymentPayload paymentPayload) {
        LogUtils.i(TAG, "pay :" + skuId + ", " + paymentPayload.toString());
        newPayment.pay(skuId, paymentPayload);
    }

    @Override
    public void subscribeTo(String productId, IGGPaymentPayload paymentPayload) {
        LogUtils.i(TAG, "subscribeTo :" + productId + ", " + paymentPayload.toString());
        newPayment.subscribeTo(productId, paymentPayload);
    }

    @Override
    public void subscribeToDeprecated(String productId, IGGPaymentPayload paymentPayload) {
        LogUtils.i(TAG, "subscribeToDeprecated :" + productId + ", " + paymentPayload.toString());
        newPayment.subscribeToDeprecated(productId, paymentPayload);
    }

    public boolean loadItems(GPCPaymentItemsListener listener) {
        // An empty list is passed for the item IDs, whereas loadItems(channelName, listener)
        // passes null.
        return this.loadItems(new ArrayList<String>(), listener);
    }

    public boolean loadItems(List<String> itemIds, GPCPaymentItemsListener listener) {
        // The channel name follows the payment type: Samsung, Huawei and RuStore have their own
        // names, and any other type, including Google Play, uses "android".
        LogUtils.i(TAG, "loadItems:" + paymentType.getName());
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            return this.loadItems("samsung", itemIds, listener);
        } else if (paymentType == GPCSDKConstant.PaymentType.HUAWEI) {
            return this.loadItems("huawei", itemIds, listener);
        } else if (paymentType == GPCSDKConstant.PaymentType.RUSTORE) {
            return this.loadItems("rustore", itemIds, listener);
        } else {
            return this.loadItems("android", itemIds, listener);
        }
    }

    public boolean loadItems(String channelName, GPCPaymentItemsListener listener) {
        // Item IDs are passed as null here, unlike the empty list used by loadItems(listener).
        return loadItems(channelName, null, listener);
    }

    public boolean loadItems(String channelName, List<String> itemIds, GPCPaymentItemsListener listener) {
        LogUtils.i(TAG, "loadItems channelName:" + channelName);

        // The user ID comes from newPayment, so a setUserID call is picked up by the next load.
        String IGXID = getUserID();

        // With no user ID the listener receives an error and null items and false is returned; no
        // manager is created and previousUserId is left unchanged.
        if (TextUtils.isEmpty(IGXID)) {
            listener.onPaymentItemsLoadFinished(GPCExceptionUtils.instantiatedException("120105", "10"), null);
            LogUtils.e(TAG, "IGXID is null, login yet?");
            return false;
        }

        LogUtils.d(TAG, "prevIGXId:" + previousUserId);
        LogUtils.d(TAG, "IGXID:" + IGXID);

        // A new manager is built only when the user ID changes; otherwise the existing one is
        // reused with the channel name and item IDs it was created with. For example,
        // loadItems("huawei", ids, l) followed by loadItems("android", other, l) for the same user
        // still loads through the Huawei manager with the first IDs.
        if (!previousUserId.equals(IGXID)) {
            previousUserId = IGXID;
            if (itemsLoadingManager != null)
                itemsLoadingManager.destroy();

            // The page size is read from the configuration at each rebuild, so a configuration
            // change takes effect on the next user change.
            int itemsPageSize = GPCConfigurationManager.sharedInstance().configuration().getIapItemsPageSize();
            LogUtils.d(TAG, "IapItemsPageSize:" + itemsPageSize);

            itemsLoadingManager = createItemsLoadingManager(itemsPageSize, IGXID, channelName, itemIds);
        }
        // The return value is whatever the manager reports for starting the load; the results
        // themselves arrive through the listener.
        return itemsLoadingManager.loadItems(listener);
    }

    /**
     * Callbacks the game implements; initialize forwards each of them from the payment flow.
     */
    public interface GPCPurchaseListener {
        void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String extra);

        void onGPCPurchaseFailed(GPCException exception, GPCPurchaseFailureType failureType, GPCPaymentClientPurchase purchase);

        void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult paymentGatewayResult);

        void onGPCPurchasePreparingFinished(GPCException exception);

        void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem gameItem, GPCSubscriptionPayload paymentPayload);

        void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem, GPCGameItem subscription, GPCSubscriptionPayload paymentPayload);
    }

    public enum GPCPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        GPC_GATEWAY,
        IAB_CANCELED,
        ;

        GPCPurchaseFailureType() {
        }

        /**
         * Returns a new array on every call, listing the constants in declaration order.
         */
        public static GPCPurchaseFailureType[] getAllTypes() {
            return new GPCPurchaseFailureType[]{IAB_SETUP, IAB_PURCHASE, GPC_GATEWAY, IAB_CANCELED};
        }
    }

    /**
     * Declares nothing of its own; it gives the game a type under GPCPayment for item-loading
     * callbacks.
     */
    public interface GPCPaymentItemsListener extends IGPCLoadItemsListener {
    }
}
