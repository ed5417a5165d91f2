/*
 * Adapts the Samsung in-app purchase helper to the SDK's generic payment client interface. init,
 * and any query or consume that finds no helper, creates an IapHelper through initIapHelper using
 * the shared static operation mode. A purchase first asks PaymentService for an order serial
 * through requestOrderSerial. It then starts the Samsung payment with that serial and accepts the
 * result only when the returned pass-through value equals it. Store ErrorVo codes are translated
 * into GPCException codes, and the fields initStatus and purchaseStatus guard against repeated
 * init and overlapping purchases.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.sdk.payment.listener.PaymentItemsOrdersSerialListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;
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
import com.syvitia.sdk.payment.flow.client.samsung.SamsungPaymentConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SamsungPaymentClient implements IGPCPaymentClient {

  public static final String TAG = "SamsungPaymentClient";

  public Activity activity;

  /**
   * initStatus moves from 1 to 2 while init builds the helper and to 3 once it is done; any value
   * other than 2 or 3 lets init run.
   */
  public int initStatus = 1;
  /**
   * purchaseStatus is 4 from the start of purchaseFlow until notifyPurchased sets it back to 5, so
   * a second purchaseFlow in between is refused.
   */
  public int purchaseStatus = 5;

  public PaymentService paymentService;
  public PaymentClientInitializeListener initializeListener;
  /**
   * Stored by purchaseFlow so that the asynchronous payment callbacks can reach the caller through
   * notifyPurchased.
   */
  public PaymentClientPurchasedListener purchasedListener;

  // Receives the order serial number requested from the payment service
  public interface OrderSerialCallback {

    void onOrderSerialFetched(GPCException GPCException, String orderSerial);
  }

  /**
   * Static, so every instance shares it; it is read each time initIapHelper runs, so a change only
   * affects helpers obtained afterwards.
   */
  public static HelperDefine.OperationMode operationMode = SamsungPaymentConfig.IAP_MODE;

  /**
   * Null until init, a query, a consume or initIapHelper runs; purchaseFlow reads it through
   * getIapHelper without creating it.
   */
  public IapHelper iapHelper = null;

  /**
   * The activity is kept for obtaining the IapHelper; the payment service is fetched from the
   * factory once, at construction.
   */
  public SamsungPaymentClient(Activity activity) {
    LogUtils.i(TAG, "SAMSUNG Payment");
    this.activity = activity;
    paymentService = PaymentFactory.getPaymentService();
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Payment results arrive through the helper's listeners, so no activity result is claimed
    // here.
    return false;
  }

  @Override
  public void onNewIntent(Intent newIntent) {
  }

  @Override
  public void init(GPCPaymentInitParams initParams, final PaymentClientInitializeListener listener) {
    // A second call while initializing or after success only logs a warning; the new listener is
    // not stored and is never called.
    if (initStatus == 3 || initStatus == 2) {
      LogUtils.w(TAG, "Developer Error!");
    } else {
      initStatus = 2;
      initializeListener = listener;
      // Helper setup runs synchronously, so initStatus reaches 3 and the listener receives a
      // success result before init returns.
      initIapHelper();
      initStatus = 3;
      notifyInitialized(GPCException.noneException());
    }
  }

  @Override
  public void destroy() {
    // Does nothing if no helper was ever created.
    if (iapHelper != null) {
      iapHelper.dispose();
    }
  }

  @Override
  public boolean isAvailable(String productId, boolean inAppProduct) {
    return false;
  }

  @Override
  public void querySkuDetails(List<String> inAppSkuList, List<String> subscriptionSkuList,
      final PaymentClientQuerySkuDetailsResponseListener listener) {

    // Creates the helper lazily so queries also work when init was never called; queryPurchases
    // and consume do the same.
    if (iapHelper == null) {
      initIapHelper();
    }
    LogUtils.i(TAG, "querySkuDetails====== inAppSkus.size:" + inAppSkuList.toString());
    // Joins the in-app ids into one comma-separated string, e.g. ["gem1", "gem2"] becomes
    // "gem1,gem2," and then "gem1,gem2" after the trailing comma is cut; an empty list leaves an
    // empty string, which is sent as is.
    String itemSb = "";
    for (int j = 0; j < inAppSkuList.size(); j++) {
      itemSb += inAppSkuList.get(j) + ",";
    }

    if (itemSb != null && !itemSb.equals("")) {
      itemSb = itemSb.substring(0, itemSb.length() - 1);
    }
    LogUtils.i(TAG, "querySkuDetails====== itemsid:" + itemSb);

    iapHelper.getProductsDetails(itemSb, new OnGetProductsDetailsListener() {
      @Override
      public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> productList) {
        LogUtils.i(TAG, "getProductsDetails errorVO.getErrorCode():" + errorVO.getErrorCode());
        if (productList != null) {
          for (int passedItem = 0; passedItem < productList.size(); passedItem++) {
            LogUtils.i(TAG, productList.get(passedItem).getJsonString());
          }
        }
        // Code 0 is the only success; -1090 gets its own SDK code 120911 and every other code
        // becomes 120902, each with the store code attached and a null details list.
        if (errorVO.getErrorCode() == 0) {
          listener.onSkuDetailsResponse(GPCException.noneException(), convertProductDetails(productList));
        } else if (errorVO.getErrorCode() == -1090) {
          listener.onSkuDetailsResponse(
              GPCExceptionUtils.instantiatedException("120911",
                  "20", errorVO.getErrorCode()), null);
        } else {
          listener.onSkuDetailsResponse(
              GPCExceptionUtils.instantiatedException("120902",
                  "20", errorVO.getErrorCode()), null);
        }
      }
    });
  }

  @Override
  public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
    LogUtils.d(TAG, "Samsung pay queryPurchases");
    if (iapHelper == null) {
      initIapHelper();
    }
    LogUtils.d(TAG, "Samsung pay queryPurchases iapHelper != null");
    // Requests owned products of type "item" and passes on only those marked consumable.
    iapHelper.getOwnedList("item", new OnGetOwnedListListener() {
      @Override
      public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedProductVoList) {
        LogUtils.d(TAG, "Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + errorVO.getErrorCode());
        if (errorVO.getErrorCode() == 0) {
          if (ownedProductVoList != null && ownedProductVoList.size() > 0) {
            LogUtils.d(TAG, "Samsung iapHelper.getOwnedList size:" + ownedProductVoList.size());
            List<OwnedProductVo> list = new ArrayList<>();
            for (OwnedProductVo product : ownedProductVoList) {
              LogUtils.d(TAG, "Samsung iapHelper.getOwnedList product:" + product.getJsonString());
              if (product.getIsConsumable()) {
                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList Consumable product:" + product.getJsonString());
                list.add(product);
              }
            }
            // An empty owned list, or one with no consumable entries, is reported as success with
            // a null list rather than an empty one.
            if(list.size() > 0){
              listener.onQueryPurchasesFinished(GPCException.noneException(), convertOwnedProducts(list));
            } else {
              listener.onQueryPurchasesFinished(GPCException.noneException(), null);
            }
          } else {
            listener.onQueryPurchasesFinished(GPCException.noneException(), null);
          }
        } else if (errorVO.getErrorCode() == -1090) {
          listener.onQueryPurchasesFinished(GPCExceptionUtils.instantiatedException("120910",
              "20", errorVO.getErrorCode()), null);
        } else if (errorVO.getErrorCode() == -1002) {
          listener.onQueryPurchasesFinished(GPCExceptionUtils.instantiatedException("120903",
              "20", errorVO.getErrorCode()), null);
        } else {
          listener.onQueryPurchasesFinished(GPCExceptionUtils.instantiatedException("120903",
              "20", errorVO.getErrorCode()), null);
        }
      }
    });
  }
  /**
   * Wraps each owned product in GPCPaymentClientPurchase. An entry whose conversion throws is
   * logged and dropped, so the result can be shorter than the input, and null input gives an empty
   * list.
   */
  public final List<GPCPaymentClientPurchase> convertOwnedProducts(List<OwnedProductVo> ownedProductVoList) {
    List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
    if (ownedProductVoList != null) {
      for (OwnedProductVo p : ownedProductVoList) {
        try {
          purchases.add(new GPCPaymentClientPurchase(p));
        } catch (Exception e) {
          LogUtils.e(TAG, "Convert SkuDetails", e);
        }
      }
    }
    return purchases;
  }

  /**
   * Same drop-on-failure conversion as convertOwnedProducts, here for product details returned to
   * the query listener.
   */
  private List<GPCPaymentClientSkuDetails> convertProductDetails(List<ProductVo> productVoList) {
    List<GPCPaymentClientSkuDetails> productDetails = new ArrayList<>();
    if (productVoList != null) {
      for (ProductVo p : productVoList) {
        try {
          productDetails.add(new GPCPaymentClientSkuDetails(p));
        } catch (Exception e) {
          LogUtils.e(TAG, "Convert SkuDetails", e);
        }
      }
    }
    return productDetails;
  }

  @Override
  public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String payload,
      PaymentClientAcknowledgePurchaseListener acknowledgePurchaseListener) {
    // Reports success immediately without contacting the store.
    acknowledgePurchaseListener.onAcknowledgeFinished(GPCException.noneException());
  }

  @Override
  public void consume(final GPCPaymentClientPurchase purchase, String payload,
      final PaymentClientConsumePurchaseListener consumePurchaseListener) {
    LogUtils.d(TAG, "Samsung pay consume isConsumable:" + purchase.isConsumable());
    // Non-consumable purchases are refused with 120912 without calling the helper.
    if (purchase.isConsumable()) {
      if (iapHelper == null) {
        initIapHelper();
      }
      LogUtils.d(TAG, "Samsung pay consume item:" + purchase.getSku());
      // The store consumes by purchase id, not by sku; the same purchase object is handed back to
      // the listener in every outcome.
      iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
        @Override
        public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> consumeVoList) {
          // A null ErrorVo is reported as 120906 without a store code; a non-null one with -1090
          // becomes 120909, and any other non-zero code becomes 120906 with the store code.
          if (errorVO != null) {
            LogUtils.d(TAG, "Samsung pay consume errorVO.getErrorCode():" + errorVO.getErrorCode());
            if (errorVO.getErrorCode() == 0) {
              consumePurchaseListener.onConsumeFinished(GPCException.noneException(), purchase);
            } else if (errorVO.getErrorCode() == -1090) {
              consumePurchaseListener.onConsumeFinished(
                  GPCExceptionUtils.instantiatedException("120909",
                      "20", errorVO.getErrorCode()), purchase);
            } else {
              consumePurchaseListener.onConsumeFinished(
                  GPCExceptionUtils.instantiatedException("120906",
                      "20", errorVO.getErrorCode()), purchase);
            }
          } else {
            consumePurchaseListener.onConsumeFinished(
                GPCExceptionUtils.instantiatedException("120906",
                    "20"), purchase);
          }
        }
      });
    } else {
      consumePurchaseListener.onConsumeFinished(
          GPCExceptionUtils.instantiatedException("120912",
              "20"), purchase);
    }
  }

  @Override
  public void purchaseFlow(final String skuId, String productType, String sourceInfo, final String developerPayload,
      final GPCPaymentPurchaseParams purchaseParams, final PaymentClientPurchasedListener listener) {

    LogUtils.d(TAG, "purchaseFlow developPayload:" + developerPayload);

    // An overlapping call is answered directly on its own listener with -2. purchasedListener and
    // purchaseStatus are left untouched, so the running purchase still completes normally.
    if (purchaseStatus == 4) {
      listener.onPurchased(GPCException.exception("-2"), null);
      return;
    }

    // Set before the order serial request so that the busy check covers the whole asynchronous
    // chain; every later branch ends in notifyPurchased, which clears it.
    purchaseStatus = 4;
    purchasedListener = listener;
    requestOrderSerial(skuId, developerPayload, new OrderSerialCallback() {
      @Override
      public void onOrderSerialFetched(GPCException GPCException, final String orderNumber) {
        // A serial request error or an empty serial ends the purchase with 120904 before
        // startPayment is called.
        if (GPCException.isNone() && !TextUtils.isEmpty(orderNumber)) {
          LogUtils.d(TAG, "Samsung pay orderNumber:" + orderNumber);
          // The order serial goes to startPayment and is expected back as the purchase's
          // pass-through parameter.
          getIapHelper().startPayment(skuId, orderNumber, false, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVO, PurchaseVo purchasedVO) {
              if (errorVO != null) {
                LogUtils.d(TAG, errorVO.dump());
                if (errorVO.getErrorCode() == 0) {
                  LogUtils.d(TAG, "Samsung pay queryPurchases IAP_ERROR_NONE" + orderNumber);
                  // Success counts only when the returned pass-through parameter equals the order
                  // serial, tying the payment to the order created by the payment service;
                  // otherwise 120908 is reported.
                  if (purchasedVO != null && orderNumber!= null && purchasedVO.getPassThroughParam() != null && orderNumber.equals(purchasedVO.getPassThroughParam())) {
                    LogUtils.d(TAG, "Samsung pay queryPurchases ====" + purchasedVO.getPassThroughParam());
                    List<PurchaseVo> list = new ArrayList<>();
                    list.add(purchasedVO);
                    notifyPurchased(GPCException.noneException(), convertPurchases(list));
                  } else {
                    LogUtils.e(TAG,"passThroughParam is mismatched!");
                    notifyPurchased(GPCExceptionUtils.instantiatedException("120908",
                        "10"), null);
                  }
                } else if (errorVO.getErrorCode() == 1) {
                  // Code 1 maps to -3 and -1090 to -4, plain SDK codes without a store code; all
                  // other non-zero codes become 120907 with the store code.
                  LogUtils.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED " + errorVO.getErrorCode());
                  notifyPurchased(GPCException.exception("-3"), null);
                } else if (errorVO.getErrorCode() == -1090) {
                  LogUtils.e(TAG, "Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING " + errorVO.getErrorCode());
                  notifyPurchased(GPCException.exception("-4"), null);
                } else {
                  LogUtils.d(TAG, "Samsung pay queryPurchases Other Error " + errorVO.getErrorCode());
                  notifyPurchased(GPCExceptionUtils.instantiatedException("120907",
                      "10", errorVO.getErrorCode()), null);
                }
              } else {
                // A missing ErrorVo is reported as 120901.
                notifyPurchased(GPCExceptionUtils.instantiatedException("120901",
                    "10"), null);
              }
            }
          });
        } else {
          notifyPurchased(GPCExceptionUtils.instantiatedException("120904",
              "20"), null);
        }
      }
    });
  }

  private void notifyInitialized(GPCException GPCException) {
    // Called only from init, right after the listener is stored.
    if (initializeListener != null) {
      initializeListener.onInitialized(GPCException);
    }
  }

  private void notifyPurchased(GPCException GPCException, List<GPCPaymentClientPurchase> purchases) {
    // The finally block resets purchaseStatus to 5 even if the caller's listener throws, so a
    // failing callback cannot block later purchases.
    try {
      if (purchasedListener != null) {
        purchasedListener.onPurchased(GPCException, purchases);
      }
    } finally {
      purchaseStatus = 5;
    }
  }

  // Obtains the Samsung IAP helper and applies the configured operation mode
  public final void initIapHelper() {
    LogUtils.d(TAG, "IAP_MODE:" + operationMode.name());
    // The operation mode is applied to the returned helper every time this runs, including each
    // lazy creation.
    iapHelper = IapHelper.getInstance(activity);
    iapHelper.setOperationMode(operationMode);
  }

  /**
   * Unlike the other converters, null input returns null instead of an empty list; purchaseFlow
   * always passes a one-element list.
   */
  private List<GPCPaymentClientPurchase> convertPurchases(List<PurchaseVo> results) {
    if (results == null) {
      return null;
    }

    List<GPCPaymentClientPurchase> result = new ArrayList<>();
    for (PurchaseVo item : results) {
      try {
        result.add(new GPCPaymentClientPurchase(item));
      } catch (Exception e) {
        LogUtils.e(TAG, "Convert Purchases", e);
      }
    }
    return result;
  }

  public final void requestOrderSerial(final String productId, String developPayload, final OrderSerialCallback callback) {
    // Both ids start empty and are only logged, not sent; the payload string itself is what
    // reaches the service.
    String chaId = "";
    String serverId = "";

    try {
      if (!TextUtils.isEmpty(developPayload)) {
        // A payload that parses and has both keys is forwarded in its re-serialized JSON form. If
        // parsing or either key lookup fails, the original string is forwarded unchanged, and an
        // empty payload is forwarded as is.
        JSONObject payload = new JSONObject(developPayload);
        serverId = payload.getString("server_id");
        chaId = payload.getString("cha_id");
        developPayload = payload.toString();
      }
    } catch (Exception e) {
      // a malformed or incomplete payload keeps the values read so far
    }

    LogUtils.d(TAG, "getOrderSign chaId:" + chaId);
    LogUtils.d(TAG, "getOrderSign serverId:" + serverId);
    // Uses the user id of the current session. On error, the service exception is passed on with a
    // null serial; on success, a fresh none exception is passed with the serial.
    paymentService
        .getSamsungOrdersSerialNumber(GPCSessionManager.sharedInstance().currentSession().getUserId(), productId,
            developPayload, new PaymentItemsOrdersSerialListener() {
              @Override
              public void onPaymentItemsOrdersSerialFinished(GPCException GPCException, String serial) {
                if (GPCException.isNone()) {
                  callback.onOrderSerialFetched(GPCException.noneException(), serial);
                } else {
                  callback.onOrderSerialFetched(GPCException, null);
                }
              }
            });
  }

  private IapHelper getIapHelper() {
    // Plain accessor; it never creates the helper.
    return iapHelper;
  }
}
