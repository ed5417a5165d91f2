/*
 * Drives consumable purchases through Amazon's PurchasingService and submits their receipts to the
 * gateway purchase service. initialize stores the result listener, registers a purchasing listener
 * built around this manager, and asks Amazon for user data. loadItems fetches the game's item list
 * from the payment service, then requests Amazon product data in batches of SEARCHPRECOUNT ids,
 * while getValidPurchaseForSkus merges each batch and counts searchTimes down to report the full
 * product map. pay starts a purchase only for a loaded product. handleReceipt submits consumable
 * receipts with a gateway payload cached in local storage under receipt id plus Amazon user id.
 */
package com.garbelix.sdk.payment.amazon_iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.bean.GPCGameItemAndUserLimit;
import com.garbelix.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Amazon In App Purchase access point class
 */
public class GPCIapManager {

    public static final int GPCPaymentPurchaseLimitationBoth = 3;
    public static final int GPCPaymentPurchaseLimitationDevice = 2;
    public static final int GPCPaymentPurchaseLimitationNone = 0;
    public static final int GPCPaymentPurchaseLimitationUser = 1;
    /**
     * Most product ids sent to Amazon in one getProductData call.
     */
    public static final int SEARCHPRECOUNT = 20;

    /**
     * Activity given to the constructor; used to register the purchasing listener.
     */
    public final Context context;

    public static final String LOG_TAG = "GPCLapManager";
    /**
     * File name for caching the payload data of orders.
     */
    public static final String PAYLOAD_CACHE_FILE = "payload_info_cache.tmp";
    /**
     * Whether to load complete, true: complete, false: loading
     */
    public AtomicBoolean loadItemsEnd;
    /**
     * Business identifier
     */
    public String gameId, userId;
    /**
     * Cached data (receipt and user keyed payloads)
     */
    public LocalStorage localStorage;

    /**
     * Gateway service that receives Amazon receipts for both purchases and cancellations.
     */
    public PurchaseService purchaseService;

    /**
     * Payload from the most recent pay call. getOrCreatePayload reads it when creating a new
     * cached payload, so a receipt handled later uses whichever payload was set last.
     */
    public IGGPaymentPayload paymentPayload;
    /**
     * Amazon transaction callback
     */
    public GPCPurchaseListener purchaseListener;
    /**
     *  Loaded product cache
     */
    public Map<String, Product> purchaseProducts;

    public int itemCount;

    /**
     * Number of product-data batches still awaited; set in handleItemsLimit and decremented in
     * getValidPurchaseForSkus without going below zero.
     */
    public int searchTimes;

    /**
     * Purchase limit from the last item load; 0 until a load succeeds.
     */
    public int purchaseLimit = 0;

    /**
     * Constructor.
     *
     * @param activity   Context.
     * @param businessId Business ID.
     * @param userId     Authenticated user ID.
     */
    public GPCIapManager(Activity activity, String businessId, String userId) {
        // Starts true so that the first loadItems call can claim the flag.
        loadItemsEnd = new AtomicBoolean(true);
        this.gameId = businessId;
        this.userId = userId;
        this.context = activity;
        this.localStorage = new LocalStorage(activity, PAYLOAD_CACHE_FILE);
        this.purchaseProducts = new HashMap<String, Product>();
        this.purchaseService = PaymentFactory.getPurchaseService();

    }

    /**
     * Initialize.When user purchase flow finished or purchase failed, need listener tell the client.
     *
     * @param listener Purchase result listener.
     */
    public void initialize(GPCPurchaseListener listener) {
        purchaseListener = listener;
        // purchaseListener is stored first because the handlers in this class call it without a
        // null check.
        PurchasingService.registerListener(context, new GPCIapPurchasingListener(this));
        getUserData();
    }

    /**
     * Clears the cached products.
     */
    public void dispose() {
        // Only the product map is cleared. Emptying it is what lets loadItems run again instead of
        // answering with code 101.
        if (purchaseProducts != null) {
            if (purchaseProducts.size() > 0) {
                purchaseProducts.clear();
            }
        }
    }

    /**
     * Marks loading as finished and reports a failure while preparing Amazon data.
     */
    public void PurchasePrepare(AmazonPreparingFailureType amazonPreparingFailureType, String ssoToken) {
        // Resets the loading flag so that a later loadItems call is not refused with code 102.
        loadItemsEnd.set(true);
        purchaseListener.onGPCPurchasePreparingFailedFinished(amazonPreparingFailureType, ssoToken);
    }

    /**
     * Returns whether or not loading is complete.
     *
     * @return true if no item loading is in progress, otherwise false.
     */
    public boolean isLoadItemsEnd() {
        return loadItemsEnd.get();
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    /**
     * Carry out Amazon market transactions.
     */
    public boolean pay(String productId, IGGPaymentPayload gpcPaymentPayload) {

        // The payload is stored even when the product is unknown and false is returned without
        // calling Amazon.
        this.paymentPayload = gpcPaymentPayload;
        if (purchaseProducts.containsKey(productId)) {
            PurchasingService.purchase(productId);
            return true;
        }
        return false;
    }

    /**
     * Prompt payment error.
     *
     * @param sku Amazon product key.
     */
    public void purchaseFailed(String sku) {
        LogUtils.e(LOG_TAG, "purchaseFailed sku:" + sku);
        purchaseListener.onGPCPurchaseFailed(GPCPurchaseFailureType.IAB_PURCHASE, sku);
    }

    /**
     * If the product id clicked on was not previously synchronized.
     *
     * @param sku product key,
     */
    public void purchaseInvalidProductFailed(String sku) {
        LogUtils.e(LOG_TAG, "purchaseInvalidProductFailed sku:" + sku);
        purchaseListener.onGPCPurchaseFailed(GPCPurchaseFailureType.INVALID_PRODUCT_PURCHASE, sku);
    }

    /**
     * init user info.
     *
     * @param amazonUserId user id.
     * @param ssoToken token.
     */
    public void setAmazonUserId(String amazonUserId, String ssoToken) {
        // A null Amazon user id drops the stored user data. A different id replaces it, while the
        // same id keeps the existing object and ignores the new token.
        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else {
            if (userIapData == null || !amazonUserId.equals(userIapData.getAmazonUserId()))
                userIapData = createUserIapData(amazonUserId, ssoToken);
        }
    }

    public GPCUserIapData userIapData;

    public final GPCUserIapData createUserIapData(String amazonUserId, String ssoToken) {
        GPCUserIapData userIapData = new GPCUserIapData(amazonUserId, ssoToken);
        return userIapData;
    }

    public GPCUserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * Amazon product in-app item list loading.
     */
    public interface PaymentItemsListener {
        /**
         * Receive that the result of the in-app product list loading.
         *
         * @param error Product list loading exception.
         * @param items Product list.
         */
        void onPaymentItemsLoadFinished(GPCException error, List<GPCGameItem> items);
    }

    /**
     * Product purchase failure.
     */
    public enum GPCPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        INVALID_PRODUCT_PURCHASE,
        GPC_GATEWAY
    }

    public enum AmazonPreparingFailureType {
        GET_USER_DATA,
        GET_PRODUCT_DATA
    }

    /**
     * Amazon product purchase callback interface.
     */
    public interface GPCPurchaseListener {
        /**
         * Product purchase failed.
         *
         * @param failureType GPCPurchaseFailureType
         */
        void onGPCPurchaseFailed(GPCPurchaseFailureType failureType, String sku);

        void onGPCPurchasePreparingFailedFinished(AmazonPreparingFailureType amazonPreparingFailureType, String ssoToken);

        /**
         * Get the amazon product.
         */
        void onGPCGetPurchaseProuduct(Map<String, Product> purchaseProducts);

        /**
         * Product purchase finished.
         *
         * @param purchaseInformations IAP transaction information.
         */
        void onGPCPurchaseFinished(Receipt purchaseInformations);
    }

    public void getPurchaseUpdates(boolean reset) {
        PurchasingService.getPurchaseUpdates(reset);
    }

    public void getUserData() {
        PurchasingService.getUserData();
    }

    /**
     * Merges one batch of product data, and once the batch counter reaches zero marks loading done
     * and hands the whole map to the listener. Example: 45 items give three batches, so the
     * listener fires on the third call. A call made while searchTimes is already 0 fires it
     * straight away.
     */
    public void getValidPurchaseForSkus(Map<String, Product> productsData) {

        this.purchaseProducts.putAll(productsData);
        if (searchTimes != 0) {
            LogUtils.e(LOG_TAG, "searchTimes" + searchTimes);
            searchTimes--;
        }
        LogUtils.e(LOG_TAG, "second searchTimes:" + searchTimes);
        if (searchTimes == 0) {
            loadItemsEnd.set(true);
            purchaseListener.onGPCGetPurchaseProuduct(purchaseProducts);
        }
    }

    public void loadItems(PaymentItemsListener itemsListener) {
        // Default channel used when the caller names none.
        loadItems("amazonmobile", itemsListener);
    }

    /**
     * Load products from server.
     */
    public void loadItems(String channel, final PaymentItemsListener itemsListener) {
        // Three outcomes: products already loaded answer with code 101 and a load in progress
        // answers with 102. Otherwise the flag is claimed atomically from true to false, so only
        // one load runs at a time.
        if (purchaseProducts != null && purchaseProducts.size() > 0) {
            itemsListener.onPaymentItemsLoadFinished(GPCExceptionUtils.instantiatedException("120405", "10", 101), null);
        } else if (loadItemsEnd.compareAndSet(true, false)) {

            PaymentFactory.getPaymentService().loadItemsAndUserLimit(userId, channel, "", true, new PaymentItemsAndUserLimitListener() {
                @Override
                public void onPaymentItemsLoadFinished(GPCException error, GPCGameItemAndUserLimit data) {
                    // A failed load resets the flag and converts the error code before reporting
                    // it.
                    if (error.isOccurred()) {
                        loadItemsEnd.set(true);
                        itemsListener.onPaymentItemsLoadFinished(convertException(error), null);
                    } else {
                        // On a fresh load the flag stays false until the last product-data batch
                        // arrives in getValidPurchaseForSkus.
                        handleItemsLimit(data);
                    }
                }

                @Override
                public void onPaymentItemsLoadFinishedWithCache(GPCException error, GPCGameItemAndUserLimit data) {
                    // Cached data resets the flag at once, yet the product-data batches are still
                    // requested below.
                    loadItemsEnd.set(true);
                    handleItemsLimit(data);
                }

                public void handleItemsLimit(GPCGameItemAndUserLimit data) {
                    purchaseLimit = data.getPurchaseLimit();
                    itemCount = data.getGameItems().size();

                    //Search count: one product query per SEARCHPRECOUNT items, rounded up
                    searchTimes = itemCount / SEARCHPRECOUNT;

                    // Example: 45 items give 45 / 20 = 2, and the remainder of 5 adds one more, so
                    // 3 batches of 20, 20 and 5 ids.
                    if (itemCount % SEARCHPRECOUNT != 0) {
                        searchTimes += 1;
                    }
                    // One product data query per SEARCHPRECOUNT item ids; each answer counts
                    // searchTimes down in getValidPurchaseForSkus.
                    for (int start = 0; start < itemCount; start += SEARCHPRECOUNT) {
                        Set<String> skus = new HashSet<String>();
                        // The subList end is capped at itemCount so the last batch holds the
                        // remainder. Ids are sent in string form, and duplicate ids in a batch
                        // collapse in the set.
                        for (GPCGameItem item : data.getGameItems().subList(start, Math.min(start + SEARCHPRECOUNT, itemCount))) {
                            skus.add(String.valueOf(item.getId()));
                        }
                        PurchasingService.getProductData(skus);
                    }

                    // The caller gets the gateway item list without waiting for Amazon's product
                    // answers, so pay returns false for an id until its batch has been merged.
                    itemsListener.onPaymentItemsLoadFinished(GPCException.noneException(), data.getGameItems());
                }
            });
        } else {
            // A load is already in progress, so it is logged and refused with code 102.
            LogUtils.i(LOG_TAG, "上次请求未结束，请等待结束后重新获取商品信息");
            itemsListener.onPaymentItemsLoadFinished(GPCExceptionUtils.instantiatedException("120405", "10", 102), null);
        }
    }

    public void handleReceipt(Receipt receipt, UserData userData) {
        final Receipt.ProductType productType = receipt.getProductType();
        // Only consumable receipts are handled; receipts of any other product type are ignored.
        switch (productType) {
            case CONSUMABLE:
                //Consumable purchase
                handleConsumablePurchase(receipt, userData);
                break;
            default:
                break;
        }
    }


    public void handleConsumablePurchase(final Receipt receipt, final UserData userData) {
        String sku = null;
        try {
            // A cancelled receipt is submitted to the gateway through revokeConsumablePurchase,
            // and no fulfillment is sent to Amazon for it.
            if (receipt.isCanceled()) {
                LogUtils.e(LOG_TAG, "Canceled receiptId:" + receipt.getReceiptId());
                revokeConsumablePurchase(receipt,userData);
            } else {
                    LogUtils.i(LOG_TAG, "receiptId:" + receipt.getReceiptId());
                    LogUtils.i(LOG_TAG, "userId:" + userData.getUserId());
                    LogUtils.i(LOG_TAG, "userId:" + userId);
                    LogUtils.i(LOG_TAG, "sku:" + receipt.getSku());
                    // The gateway payload comes from the local cache, or is created and cached,
                    // under the receipt id plus the Amazon user id.
                    purchaseService.submitAmazon(receipt.getReceiptId(), userData.getUserId(), gameId, userId, receipt.getSku(), getOrCreatePayload(userId, receipt.getReceiptId(), userData.getUserId()), new SubmittalAmazonOfPurchaseFinishedListener() {
                        @Override
                        public void onPurchaseSubmittalFinished(boolean isSubmit, boolean isGetReceipt, String receiptId) {
                            // Both flags true: Amazon is told the receipt is fulfilled and the
                            // listener gets the receipt. Submitted with isGetReceipt false: the
                            // listener gets a GPC_GATEWAY failure, yet the receipt is still marked
                            // fulfilled. Not submitted: the failure is reported and no fulfillment
                            // is sent.
                            if (isSubmit && isGetReceipt) {
                                LogUtils.e(LOG_TAG, "------------PurchasingService.notifyFulfillment-----------------.");
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                LogUtils.i(LOG_TAG, "purchase success.");
                                purchaseListener.onGPCPurchaseFinished(receipt);
                            }else {
                                purchaseListener.onGPCPurchaseFailed(GPCPurchaseFailureType.GPC_GATEWAY, receipt.getSku());
                                if(isSubmit && !isGetReceipt){
                                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                }
                            }
                        }
                    });

            }

        } catch (Throwable t) {
            // Any throwable, for example from a null userData, ends in purchaseFailed with the
            // receipt's sku when it is known and null otherwise.
            LogUtils.e(LOG_TAG, "Purchase cannot be completed, please retry");
            if (receipt != null && receipt.getSku() != null) {
                sku = receipt.getSku();
            }
            purchaseFailed(sku);
        }
    }

    /**
     * The cache key is receiptId followed by amazonUserId with no separator. An empty or null
     * stored value creates a NORMAL order payload from the current paymentPayload and writes it
     * back, so later handling of the same receipt reuses it.
     */
    public final String getOrCreatePayload(String userId, String receiptId, String amazonUserId) {
        String payload = localStorage.readString(receiptId + amazonUserId);
        if (TextUtils.isEmpty(payload)) {
            payload = GPCGatewayPayload.generateInAppItemPayload(userId,
                    GPCSDKConstant.OrderType.NORMAL,
                    "", paymentPayload);
           localStorage.writeString(receiptId + amazonUserId, payload);
        }
        return payload;
    }

    /**
     * Submits a cancelled consumable purchase to the gateway.
     *
     * @param receipt The cancelled purchase receipt.
     */
    public final void revokeConsumablePurchase(final Receipt receipt,final UserData userData) {
        // Uses the same submission and cached payload as a purchase; the outcome is only logged,
        // and no fulfillment or listener call follows.
        purchaseService.submitAmazon(receipt.getReceiptId(), userData.getUserId(), gameId, userId, receipt.getSku(), getOrCreatePayload(userId, receipt.getReceiptId(), userData.getUserId()), new SubmittalAmazonOfPurchaseFinishedListener() {
            @Override
            public void onPurchaseSubmittalFinished(boolean isSubmit, boolean isGetReceipt, String receiptId) {
                LogUtils.e(LOG_TAG, "revokeConsumablePurchase  receiptId："+receiptId+" submit ");
            }
        });
    }

    /**
     * Wraps a load error: codes 4000 and 6000 map to one exception and 5000 and 5001 to another.
     * Any other code, including a non-integer one read as 0, maps to a third. The original code is
     * kept as the underlying exception. Example: 5001 gives "120403" with "20".
     */
    public final GPCException convertException(GPCException originalException){
        GPCException exception = GPCException.exception(originalException.getCode());
        int errorCode = 0;
        try {
            errorCode = originalException.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }
        switch (errorCode) {
            case 4000:
            case 6000:
                exception = GPCException.exception("120402", "32").underlyingException(exception);
                break;
            case 5000:
            case 5001:
                exception = GPCException.exception("120403", "20").underlyingException(exception);
                break;
            default:
                exception = GPCException.exception("120401", "10").underlyingException(exception);
                break;
        }
        return exception;
    }
}
