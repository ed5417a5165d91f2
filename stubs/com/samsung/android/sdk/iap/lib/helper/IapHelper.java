/*
 * Stand-in for Samsung In-App Purchase's IapHelper (com.samsung.android.sdk.iap.lib; Samsung's own
 * download, not Maven Central), with the members this project calls. No Galaxy Store is
 * reachable here, so it plays the store unpaid: the catalogue is empty, nothing is owned and
 * every payment ends as cancelled, unless a test's own calls say otherwise through the test
 * hooks (addProductForTest, setNextPurchaseForTest, resetForTest). In
 * OPERATION_MODE_TEST_FAILURE every request fails, as in the library. Answers arrive on the main
 * thread.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapHelper {

    // Galaxy Store as this stand-in sees it; only the test hooks and completed payments change it.
    private static final List<ProductVo> sProducts = new ArrayList<>();
    private static final List<OwnedProductVo> sOwned = new ArrayList<>();
    private static PurchaseVo sNextPurchase;

    private static IapHelper sInstance;

    /** Test hook: puts an item into the store's catalogue. */
    public static synchronized void addProductForTest(ProductVo product) {
        sProducts.add(product);
    }

    /** Test hook: the next payment for this purchase's item is completed with it. */
    public static synchronized void setNextPurchaseForTest(PurchaseVo purchase) {
        sNextPurchase = purchase;
    }

    /** Test hook: empty catalogue, nothing owned, no paid payment. */
    public static synchronized void resetForTest() {
        sProducts.clear();
        sOwned.clear();
        sNextPurchase = null;
    }

    private HelperDefine.OperationMode mMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IapHelper();
        }
        return sInstance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        mMode = mode;
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
            final OnPaymentListener listener) {
        ErrorVo error;
        PurchaseVo purchase = null;
        // No payment screen opens here; the test hooks decide the outcome, whereas the library
        // shows the store's payment activity.
        synchronized (IapHelper.class) {
            if (failing()) {
                error = new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Test failure mode");
            } else if (findOwned(itemId) != null) {
                error = new ErrorVo(HelperDefine.IAP_ERROR_ALREADY_PURCHASED, "Already purchased");
            } else if (sNextPurchase != null && sNextPurchase.getItemId().equals(itemId)) {
                purchase = sNextPurchase;
                sNextPurchase = null;
                try {
                    sOwned.add(new OwnedProductVo(purchase.getJsonString()));
                    error = new ErrorVo(HelperDefine.IAP_ERROR_NONE, "");
                } catch (JSONException e) {
                    error = new ErrorVo(HelperDefine.IAP_ERROR_COMMON, e.getMessage());
                }
            } else {
                error = new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled");
            }
        }
        final ErrorVo result = error;
        final PurchaseVo paid = error.getErrorCode() == HelperDefine.IAP_ERROR_NONE ? purchase : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(result, paid);
            }
        });
        return true;
    }

    /** The owned items of a type ("item", "subscription" or "all"). */
    public boolean getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> owned = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (OwnedProductVo vo : sOwned) {
                if (HelperDefine.PRODUCT_TYPE_ALL.equals(productType) || vo.getType().equals(productType)) {
                    owned.add(vo);
                }
            }
        }
        final ErrorVo error = failing() ? new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Test failure mode")
                : new ErrorVo(HelperDefine.IAP_ERROR_NONE, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(error, owned);
            }
        });
        return true;
    }

    /** The catalogue items of the comma-separated ids; an empty string asks for all of them. */
    public boolean getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        List<String> ids = itemIds == null || itemIds.isEmpty() ? null : Arrays.asList(itemIds.split(","));
        final ArrayList<ProductVo> products = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (ProductVo vo : sProducts) {
                if (ids == null || ids.contains(vo.getItemId())) {
                    products.add(vo);
                }
            }
        }
        final ErrorVo error = failing() ? new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Test failure mode")
                : new ErrorVo(HelperDefine.IAP_ERROR_NONE, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetProducts(error, products);
            }
        });
        return true;
    }

    /** Consumes the owned consumable items of the comma-separated purchase ids. */
    public boolean consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        boolean all = !failing();
        synchronized (IapHelper.class) {
            for (String purchaseId : purchaseIds.split(",")) {
                OwnedProductVo vo = all ? findByPurchaseId(purchaseId) : null;
                if (vo != null && vo.getIsConsumable()) {
                    sOwned.remove(vo);
                    consumed.add(new ConsumeVo(purchaseId, 0));
                } else {
                    consumed.add(new ConsumeVo(purchaseId, 1));
                    all = false;
                }
            }
        }
        final ErrorVo error = all ? new ErrorVo(HelperDefine.IAP_ERROR_NONE, "")
                : new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Not consumed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumePurchasedItems(error, consumed);
            }
        });
        return true;
    }

    public void dispose() {
        synchronized (IapHelper.class) {
            sInstance = null;
        }
    }

    /**
     * Only TEST_FAILURE changes behaviour here. In the library, OPERATION_MODE_TEST returns
     * success without any charge, while this stub treats it like PRODUCTION.
     */
    private boolean failing() {
        return mMode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;
    }

    private static OwnedProductVo findOwned(String itemId) {
        for (OwnedProductVo vo : sOwned) {
            if (vo.getItemId().equals(itemId)) {
                return vo;
            }
        }
        return null;
    }

    private static OwnedProductVo findByPurchaseId(String purchaseId) {
        for (OwnedProductVo vo : sOwned) {
            if (vo.getPurchaseId().equals(purchaseId)) {
                return vo;
            }
        }
        return null;
    }
}
