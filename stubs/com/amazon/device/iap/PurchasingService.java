/*
 * Stand-in for the Amazon Appstore SDK's PurchasingService (com.amazon.device.iap; Amazon's own
 * download, not Maven Central), with the members this project calls plus registerListener and
 * getProductData, without which no answer has anywhere to go. No Amazon Appstore is reachable
 * here, so it plays the store unpaid: nobody is signed in (requests that need a user fail), the
 * catalogue is empty and nothing is owned, unless a test's own calls say otherwise through the
 * test hooks (setUserForTest, addProductForTest, setNextReceiptForTest, resetForTest). A
 * consumable stays among the purchase updates until it is fulfilled. Answers arrive on the main
 * thread, at the registered listener; with none registered nothing is delivered.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    // The Appstore as this stand-in sees it; only the test hooks and purchases change it.
    private static UserData sUser;
    private static final Map<String, Product> sCatalogue = new HashMap<>();
    private static final List<Receipt> sOwned = new ArrayList<>();
    private static Receipt sNextReceipt;
    private static PurchasingListener sListener;

    private PurchasingService() {
    }

    /** Test hook: the signed-in Amazon user, or a null id for none. */
    public static synchronized void setUserForTest(String userId, String marketplace) {
        sUser = userId == null ? null : new UserData(userId, marketplace);
    }

    /** Test hook: puts an item into the store's catalogue. */
    public static synchronized void addProductForTest(Product product) {
        sCatalogue.put(product.getSku(), product);
    }

    /** Test hook: the next purchase of this receipt's SKU is paid and gives this receipt. */
    public static synchronized void setNextReceiptForTest(Receipt receipt) {
        sNextReceipt = receipt;
    }

    /** Test hook: nobody signed in, empty catalogue, nothing owned. */
    public static synchronized void resetForTest() {
        sUser = null;
        sCatalogue.clear();
        sOwned.clear();
        sNextReceipt = null;
    }

    /**
     * The context is ignored here; only the listener is kept, and a later call replaces it.
     */
    public static synchronized void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static synchronized RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final UserDataResponse response = new UserDataResponse(requestId,
                sUser != null ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED, sUser);
        final PurchasingListener listener = sListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(response);
            }
        });
        return requestId;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (sCatalogue.containsKey(sku)) {
                found.put(sku, sCatalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        final ProductDataResponse response = new ProductDataResponse(requestId,
                ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable);
        final PurchasingListener listener = sListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(response);
            }
        });
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (sUser == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else if (!sCatalogue.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (findOwned(sku) != null) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (sNextReceipt != null && sNextReceipt.getSku().equals(sku)) {
            receipt = sNextReceipt;
            sNextReceipt = null;
            sOwned.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else {
            // With no receipt set by setNextReceiptForTest the purchase fails at once, and no
            // store dialog is shown.
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, sUser, status, receipt);
        final PurchasingListener listener = sListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /**
     * The reset flag is ignored: every owned receipt comes back each time, with hasMore false,
     * whereas the Appstore with reset false sends only what changed since the last call.
     */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                sUser != null ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.FAILED,
                sUser, new ArrayList<>(sOwned), false);
        final PurchasingListener listener = sListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        for (int i = 0; i < sOwned.size(); i++) {
            Receipt receipt = sOwned.get(i);
            if (receipt.getReceiptId().equals(receiptId) && fulfillmentResult == FulfillmentResult.FULFILLED
                    && receipt.getProductType() == Receipt.ProductType.CONSUMABLE) {
                sOwned.remove(i);
                return;
            }
        }
    }

    private static Receipt findOwned(String sku) {
        for (Receipt receipt : sOwned) {
            if (receipt.getSku().equals(sku)) {
                return receipt;
            }
        }
        return null;
    }

    private static void post(final Runnable runnable) {
        // With no listener registered the answer has nowhere to go: nothing is delivered.
        if (sListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
