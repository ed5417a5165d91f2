/*
 * Connects the SDK's generic payment client contract to the Samsung in-app purchase helper, and
 * turns its ErrorVo codes and value objects into IGGException results and SDK purchase or SKU
 * beans. A purchase first asks PaymentService for a server order number and hands it to the helper
 * as the pass-through parameter. The payment is accepted only when the helper echoes that same
 * value back. Query, consume and product-detail calls go straight to the shared IapHelper. Those
 * three create the helper on demand, but purchaseFlow does not, so init must run before any
 * purchase. Only one purchase may run at a time: purchaseState tracks it and is cleared once its
 * single stored listener is notified.
 */
package com.syvitia.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.service.PaymentService;
import com.syvitia.sdk.service.PaymentServiceAGImpl;
import com.syvitia.sdk.service.listener.PaymentItemsOrdersSerialListener;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * IGGSDK-三星支付
 *
 */
public class SamsungPaymentClient implements IIGGPaymentClient {

    private static final String TAG = "SamsungPaymentClient";
    /**
     * Init states: init moves from INITING through BUILDING to READY within one call, and any
     * state other than INITING makes a later init return early.
     */
    private final int INITING = 1, BUILDING = 2, READY = 3;
    /**
     * Any value other than PURCHASING means no purchase is in progress, and onPurchasesUpdated
     * sets it back to 5 after each report.
     */
    private int purchaseState = 5;
    private final int PURCHASING = 4;
    /**
     * Read each time iapHelperInit runs and applied to the helper there, so a change takes effect
     * only on the next helper set-up.
     */
    public static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private int initState = INITING;
    private Activity activity;
    /**
     * Used only by getOrderSign, to get the order number for a purchase from the server.
     */
    private PaymentService service;

    /**
     * 初始化结果
     */
    private IGGPaymentClientInitializeListener paymentClientInitializeListener;
    /**
     * Holds the listener of the purchase in progress; each accepted purchaseFlow call replaces it,
     * and onPurchasesUpdated uses it to deliver the single result.
     */
    private IGGPaymentClientPurchasedListener purchasedListener;

    public SamsungPaymentClient(Activity activity) {
        this.activity = activity;
        service = new PaymentServiceAGImpl();
    }

    @Override
    public void init(IGGPaymentClientInitializeListener paymentClientInitializeListener) {
        // A second init after the first has finished is rejected with only a warning, and its
        // listener is never called.
        if (initState == READY || initState == BUILDING) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        initState = BUILDING;
        this.paymentClientInitializeListener = paymentClientInitializeListener;
        // Helper set-up is synchronous, so readiness is reported at once with a no-error result,
        // without waiting for any helper callback.
        iapHelperInit();
        initState = READY;
        onInitialized(IGGException.noneException());
    }

    /**
     * Null-safe forward to the listener stored by init.
     */
    private void onInitialized(IGGException e) {
        if (paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(e);
        }
    }

    /**
     * Shared helper created by iapHelperInit; it stays null until then, which queryPurchases,
     * consume and querySkuDetails check before using it.
     */
    private IapHelper iapHelper = null;

    private void iapHelperInit() {
        LogUtils.d(TAG, "IAP_MODE:" + IAP_MODE.name());
        iapHelper = IapHelper.getInstance(activity);
        iapHelper.setOperationMode(IAP_MODE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * 支付
     */
    @Override
    public void purchaseFlow(final String itemId, final String cancelId, final String ctp, final String developPayload, final IGGPaymentClientPurchasedListener purchasedListener) {
        LogUtils.d(TAG, "purchaseFlow developPayload:" + developPayload);
        // While a purchase is running, a new call fails at once with "-2" on its own listener, and
        // the running purchase's stored listener and state are left untouched.
        if (purchaseState == PURCHASING) {
            purchasedListener.onPurchased(IGGException.exception("-2"), null);
            return;
        }
        // Set before the server request, so a second call made during the network round trip is
        // also rejected.
        purchaseState = PURCHASING;
        this.purchasedListener = purchasedListener;
        getOrderSign(itemId, developPayload, new OrderSignCallback() {
            @Override
            public void onOrderSignFinished(IGGException exception, String orderNumber) {
                // A server error or an empty order number ends the flow with 120904 before the
                // helper is touched.
                if (exception.isNone() && !TextUtils.isEmpty(orderNumber)) {
                    LogUtils.d(TAG, "Samsung pay orderNumber:" + orderNumber);
                    // The order number goes in as the pass-through parameter, so the PurchaseVo of
                    // a finished payment carries it back and the check below can tie the payment
                    // to this order.
                    iapHelper.startPayment(itemId, orderNumber, false, new OnPaymentListener() {
                        @Override
                        public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                            if (errorVo != null) {
                                LogUtils.d(TAG, errorVo.dump());
                                // Code 0 is success, but the payment is still rejected unless the
                                // echoed pass-through parameter equals the order number. For
                                // example, order "A1" with echo "A1" succeeds, while an echo of
                                // null or "B2" reports 120908.
                                if (errorVo.getErrorCode() == 0) {
                                    LogUtils.d(TAG, "Samsung pay queryPurchases IAP_ERROR_NONE" + orderNumber + "===="+ purchaseVo.getPassThroughParam());
                                    if (orderNumber != null && purchaseVo.getPassThroughParam() != null
                                            && orderNumber.equals(purchaseVo.getPassThroughParam())) {     //支付成功
                                        List<PurchaseVo> purchaseVos = new ArrayList<>();
                                        purchaseVos.add(purchaseVo);
                                        // Wrapped in a one-element list because convertPurchases
                                        // works on lists; if that single conversion throws, an
                                        // empty list is passed on.
                                        onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchaseVos));
                                    } else {
                                        LogUtils.e(TAG, "passThroughParam is mismatched!");
                                        onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120908", "10"), null );
                                    }
                                } else if (errorVo.getErrorCode() == 1) {
                                    LogUtils.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED " + errorVo.getErrorCode());
                                    onPurchasesUpdated(IGGException.exception("-3"), null );
                                } else if (errorVo.getErrorCode() == -1090) {
                                    LogUtils.e(TAG, "Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING " + errorVo.getErrorCode());
                                    onPurchasesUpdated(IGGException.exception("-4"), null );
                                } else {
                                    LogUtils.d(TAG, "Samsung pay queryPurchases Other Error " + errorVo.getErrorCode());
                                    onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120907", "10", errorVo.getErrorCode()), null );
                                }
                            }else{
                                // A null ErrorVo gives no code to report, so the purchase ends
                                // with 120901.
                                onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120901", "10"), null );
                            }
                        }
                    });
                } else {
                    onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120904", "20"), null );
                }
            }
        });
    }

    /**
     * Every purchase outcome passes through here, and the finally block clears the purchase state
     * even if the listener throws, so the next purchaseFlow is allowed.
     */
    private void onPurchasesUpdated(IGGException e, List<IGGPaymentClientPurchase> purs) {
        try {
            if (purchasedListener != null) {
                purchasedListener.onPurchased(e, purs);
            }
        } finally {
            purchaseState = 5;
        }
    }

    /**
     * 转换成表现层实体类
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<PurchaseVo> purs) {
        // A null input gives a null output; a PurchaseVo whose conversion throws is logged and
        // skipped, so the output can be shorter than the input.
        if (purs == null) {
            return null;
        }
        List<IGGPaymentClientPurchase> purchases = new ArrayList<IGGPaymentClientPurchase>();
        for (PurchaseVo pur : purs) {
            try {
                purchases.add(new IGGPaymentClientPurchase(pur));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return purchases;
    }

    /**
     * 查询未结束订单
     */
    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        LogUtils.d(TAG, "Samsung pay queryPurchases");
        // Creates the helper on demand, so querying also works when init was never called.
        if (iapHelper == null) {
            iapHelperInit();
        }
        LogUtils.d(TAG, "Samsung pay queryPurchases iapHelper != null");
        // Asks for owned products of type "item" and keeps and reports only the consumable
        // entries.
        iapHelper.getOwnedList("item", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedProductList) {
                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + errorVO.getErrorCode());
                if (errorVO != null && errorVO.getErrorCode() == 0) {
                    if (ownedProductList != null && ownedProductList.size() > 0) {
                        LogUtils.d(TAG, "Samsung iapHelper.getOwnedList size:" + ownedProductList.size());
                        List<OwnedProductVo> productList = new ArrayList<>();
                        for (OwnedProductVo product : ownedProductList) {
                            LogUtils.d(TAG, "Samsung iapHelper.getOwnedList product:" + product.getJsonString());
                            if (product.getIsConsumable()) { //消耗性商品
                                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList Consumable product:" + product.getJsonString());
                                productList.add(product);
                            }
                        }
                        // An empty owned list and a list with no consumable entries both report
                        // success with null rather than an empty list.
                        if (productList.size() > 0) {
                            listener.onQueryPurchasesFinished(IGGException.noneException(), resultConvertPurchases(productList));
                        } else {
                            listener.onQueryPurchasesFinished(IGGException.noneException(), null);
                        }
                    } else {
                        listener.onQueryPurchasesFinished(IGGException.noneException(), null);
                    }
                } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120910", "20", errorVO.getErrorCode()), null);
                } else if (errorVO != null && errorVO.getErrorCode() == -1002) {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120903", "20", errorVO.getErrorCode()), null);
                } else if (errorVO != null) {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120903", "20", errorVO.getErrorCode()), null);
                } else {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120903", "20"), null);
                }
            }
        });
    }

    /**
     * 转化实体类
     */
    private List<IGGPaymentClientPurchase> resultConvertPurchases(List<OwnedProductVo> skuDetailsResult) {
        // Unlike convertPurchases, a null input yields an empty list; entries that fail to convert
        // are logged and dropped.
        List<IGGPaymentClientPurchase> skuDetailsList = new ArrayList<IGGPaymentClientPurchase>();
        if (skuDetailsResult != null) {
            for (OwnedProductVo skuDetail : skuDetailsResult) {
                try {
                    skuDetailsList.add(new IGGPaymentClientPurchase(skuDetail));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return skuDetailsList;
    }

    /**
     * 去确认
     */
    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developPayload, final IGGPaymentClientAcknowledgePurchaseListener listener) {
        // Reports success at once, without contacting the helper or using the purchase or payload.
        listener.onAcknowledgeFinished(IGGException.noneException());
    }

    /**
     * 结束订单
     */
    @Override
    public void consume(final IGGPaymentClientPurchase purchase, String developPayload, final IGGPaymentClientConsumePurchaseListener consumeListener) {
        LogUtils.d(TAG, "Samsung pay consume isConsumable:" + purchase.isConsumable());
        // Only consumable purchases are sent to the helper; any other purchase ends with 120912
        // right away. Every outcome hands the same purchase object back to the listener.
        if (purchase.isConsumable()) {
            if (iapHelper == null) {
                iapHelperInit();
            }
            LogUtils.d(TAG, "Samsung pay consume item:" + purchase.getSku());
            // Consumption is keyed by the purchase id; the SKU is only logged.
            iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
                @Override
                public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> consumeList) {
                    if (errorVO != null) {
                        LogUtils.d(TAG, "Samsung pay consume errorVO.getErrorCode():" + errorVO.getErrorCode());
                        // Code 0 is success and -1090 maps to 120909; any other code, or a null
                        // ErrorVo, maps to 120906.
                        if (errorVO.getErrorCode() == 0) {
                            consumeListener.onConsumeFinished(IGGException.noneException(), purchase);
                        } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                            consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120909", "20", errorVO.getErrorCode()), purchase);
                        } else {
                            consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120906", "20", errorVO.getErrorCode()), purchase);
                        }
                    } else {
                        consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120906", "20"), purchase);
                    }
                }
            });
        } else {
            consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120912", "20"), purchase);
        }
    }

    /**
     * 获取商品信息
     *
     * @param inAppSkus in-app skus
     * @param subsSkus  subscription skus (unused)
     * @param listener  {@link IGGPaymentClientQuerySkuDetailsResponseListener}.
     */
    @Override
    public void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        if (iapHelper == null) {
            iapHelperInit();
        }
        LogUtils.i(TAG, "querySkuDetails====== inAppSkus.size:" + inAppSkus.toString());
        // Joins the in-app SKUs into one comma-separated string for the helper. For example,
        // ["gem_1","gem_2"] first builds "gem_1,gem_2," and the trailing comma is then cut to give
        // "gem_1,gem_2".
        String itemsid = "";
        for (int i = 0; i < inAppSkus.size(); i++) {
            itemsid = itemsid + inAppSkus.get(i) + ",";
        }
        // An empty SKU list leaves the string empty, and skipping the trim keeps substring from
        // being called with an end index of -1.
        if (itemsid != null && !itemsid.equals("")) {
            itemsid = itemsid.substring(0, itemsid.length() - 1);
        }
        LogUtils.i(TAG, "querySkuDetails====== itemsid:" + itemsid);
        iapHelper.getProductsDetails(itemsid, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> products) {
                LogUtils.i(TAG, "getProductsDetails errorVO.getErrorCode():" + errorVO.getErrorCode());
                for (int i = 0; i < products.size(); i++) {
                    LogUtils.i(TAG, products.get(i).getJsonString());
                }
                if (errorVO != null) {
                    // Code 0 returns the converted details and -1090 maps to 120911; any other
                    // code, or a null ErrorVo, maps to 120902 with null details.
                    if (errorVO.getErrorCode() == 0) {
                        listener.onSkuDetailsResponse(IGGException.noneException(), convertSkuDetails(products));
                    } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                        listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException("120911", "20", errorVO.getErrorCode()), null);
                    } else {
                        listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException("120902", "20", errorVO.getErrorCode()), null);
                    }
                } else {
                    listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException("120902", "20"), null);
                }
            }
        });
    }

    /**
     * 转换成表现层实体类
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<ProductVo> skuDetailsResult) {
        // A null list gives an empty result, and a ProductVo whose conversion throws is logged and
        // left out.
        List<IGGPaymentClientSkuDetails> skuDetailsList = new ArrayList<IGGPaymentClientSkuDetails>();
        if (skuDetailsResult != null) {
            for (ProductVo skuDetail : skuDetailsResult) {
                try {
                    skuDetailsList.add(new IGGPaymentClientSkuDetails(skuDetail));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return skuDetailsList;
    }

    @Override
    public void destroy() {
        // Releases the helper only if it was ever created.
        if (iapHelper != null) {
            iapHelper.dispose();
        }
    }

    /**
     * 获取订单号
     */
    private void getOrderSign(String productId, String developPayload, final OrderSignCallback callback) {
        // server_id and cha_id are read only for logging. getString throws when a key is missing,
        // and the catch keeps whatever was read before that. For example, a payload with server_id
        // but no cha_id logs the serverId and an empty chaId.
        JSONObject obj = null;
        String serverId = "";
        String chaId = "";
        try {
            if (!TextUtils.isEmpty(developPayload)) {
                obj = new JSONObject(developPayload);
                serverId = obj.getString("server_id");
                chaId = obj.getString("cha_id");
                // Reached only when both keys were read, and in that case the payload sent on is
                // re-serialized JSON. Otherwise the raw string goes through unchanged, even when
                // it is not JSON.
                developPayload = obj.toString();
            }
        } catch (Exception e) {
            // payload fields are optional; keep whatever was read
        }
        LogUtils.d(TAG, "getOrderSign chaId:" + chaId);
        LogUtils.d(TAG, "getOrderSign serverId:" + serverId);
        // Requests the order number for the current session's IGG id, the product and the payload.
        service.getSamsungOrdersSerialNumber(IGGSessionManager.sharedInstance().currentSession().getIGGId(), productId, developPayload, new PaymentItemsOrdersSerialListener() {
            @Override
            public void onPaymentItemsOrdersSerialFinished(IGGException e, String orderNumber) {
                // On success the server's order number is passed on as is, even if empty, and
                // purchaseFlow rejects an empty one; on failure the service's error is passed on
                // with a null number.
                if (e.isNone()) {
                    callback.onOrderSignFinished(IGGException.noneException(), orderNumber);
                } else {
                    callback.onOrderSignFinished(e, null);
                }
            }
        });
    }

    /**
     * 已获取订单号
     */
    private interface OrderSignCallback {
        /**
         * getOrderSign calls this once per request, with a no-error exception and the number on
         * success, or the service's error and null on failure.
         */
        void onOrderSignFinished(IGGException exception, String orderNumber);
    }
}
