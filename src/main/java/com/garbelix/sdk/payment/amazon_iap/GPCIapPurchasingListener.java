/*
 * Receives Amazon in-app purchasing callbacks and turns each response status into a call on the
 * GPCIapManager passed to the constructor. Product data goes to the manager as a map of SKU to
 * Product. Before receipts from a purchase or a purchase-updates page reach handleReceipt, the
 * Amazon user id and marketplace are recorded. Failures are reported either as a preparation
 * failure of a given type or as a purchase failure carrying the receipt's SKU, or null when there
 * is no receipt. The listener keeps no state beyond the manager reference, so any bookkeeping is
 * done by the manager.
 */
package com.garbelix.sdk.payment.amazon_iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.garbelix.util.LogUtils;

import java.util.Map;
import java.util.Set;

/**
 * This class is for receiving the response of Amazon sdk, inherits from PurchasingListener.
 */
public class GPCIapPurchasingListener implements PurchasingListener {
    public static final String TAG = "PurchasingListener";
    /**
     * Target of every callback below; it is set once in the constructor and never replaced.
     */
    public final GPCIapManager iapManager;

    /**
     * @param iapManager - GPCIapManager
     */
    public GPCIapPurchasingListener(GPCIapManager iapManager) {
        this.iapManager = iapManager;
    }

    /**
     * @param productDataResponse - ProductDataResponse
     */
    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        LogUtils.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        // Only SUCCESSFUL forwards product data. FAILED and NOT_SUPPORTED both become a
        // GET_PRODUCT_DATA preparation failure, and any other status returns without telling the
        // manager anything.
        switch (status) {
            case SUCCESSFUL:
                LogUtils.d(TAG, "onProductDataResponse: successful.  "
                        + "The item data map in this response includes the valid SKUs");
                // Unavailable SKUs are only counted in the log and are not passed on; the manager
                // receives just the map of valid SKUs to Product objects.
                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                LogUtils.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                final Map<String, Product> productData = productDataResponse.getProductData();
                LogUtils.d(TAG, "onProductDataResponse: " + productData.size() + " available skus");

                for (final Map.Entry<String, Product> pair : productData.entrySet()) {
                    LogUtils.e(TAG, " sku=" + pair.getValue().getSku() + " price=" + pair.getValue().getPrice());
                }

                // The map is handed over even when it is empty, so a response with zero available
                // and three unavailable SKUs still calls getValidPurchaseForSkus with an empty
                // map.
                iapManager.getValidPurchaseForSkus(productData);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onProductDataResponse: failed, should retry request");
                iapManager.PurchasePrepare(GPCIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA,
                        "Get product data failed, should retry request");
                break;
            default:
                break;
        }
    }

    /**
     * @param purchaseResponse - PurchaseResponse
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        LogUtils.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                // The user id and marketplace are stored before the receipt is handled, so they
                // are already recorded when handleReceipt runs.
                iapManager.setAmazonUserId(purchaseResponse.getUserData().getUserId(), purchaseResponse.getUserData().getMarketplace());
                LogUtils.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                iapManager.handleReceipt(receipt, purchaseResponse.getUserData());
                break;
            case ALREADY_PURCHASED:
                // This status only logs; no manager method is called, so the manager gets neither
                // a success nor a failure notice for it.
                LogUtils.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case INVALID_SKU:
                LogUtils.d(TAG, "onPurchaseResponse: invalid SKU!  "
                        + "onProductDataResponse should have disabled buy button already.");
                // The SKU stays null unless the response carries a receipt, so
                // purchaseInvalidProductFailed can be called with null.
                String invalidSku = null;
                if (purchaseResponse.getReceipt() != null) {
                    invalidSku = purchaseResponse.getReceipt().getSku();
                }
                iapManager.purchaseInvalidProductFailed(invalidSku);
                break;
            case FAILED:
                LogUtils.d(TAG, "onPurchaseResponse status :" + status);
                String sku = null;
                if (purchaseResponse.getReceipt() != null) {
                    sku = purchaseResponse.getReceipt().getSku();
                }
                iapManager.purchaseFailed(sku);
                break;
            // NOT_SUPPORTED is reported the same way as FAILED, through purchaseFailed with the
            // receipt SKU or null. INVALID_SKU uses its own manager method instead.
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onPurchaseResponse status :" + status);
                String purchaseFailedSku = null;
                if (purchaseResponse.getReceipt() != null) {
                    purchaseFailedSku = purchaseResponse.getReceipt().getSku();
                }
                iapManager.purchaseFailed(purchaseFailedSku);
                break;
            default:
                break;
        }
    }

    /**
     * @param purchaseUpdatesResponse - PurchaseUpdatesResponse
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        LogUtils.e(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
                + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                iapManager.setAmazonUserId(purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());
                // The user id is recorded first, as in onPurchaseResponse, and then each receipt
                // on this page is passed with the same user data.
                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    iapManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
                }
                // Updates arrive in pages. When hasMore is true, the next page is requested with
                // reset set to false, and that page comes back through this same method, so the
                // chain continues until a page reports no more.
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onPurchaseUpdatesResponse: failed, should retry request");
                // Failure here is reported with the GET_PRODUCT_DATA type and message, the same
                // values onProductDataResponse uses.
                iapManager.PurchasePrepare(GPCIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA,
                        "Get product data failed, should retry request");
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        LogUtils.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus()
                + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        // On success the user id and marketplace are passed on. On failure both are passed as null
        // to setAmazonUserId before a GET_USER_DATA preparation failure is reported, and any other
        // status is ignored.
        switch (status) {
            case SUCCESSFUL:
                LogUtils.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace()
                        + ") ");
                iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onUserDataResponse failed, status code is " + status);
                iapManager.setAmazonUserId(null, null);
                iapManager.PurchasePrepare(GPCIapManager.AmazonPreparingFailureType.GET_USER_DATA,
                        "Get user data failed");
                break;
            default:
                break;
        }
    }
}
