/*
 * Implements the payment-client interface on Huawei HMS IAP, using an IapClient taken from the
 * activity at construction. init checks isEnvReady and maps its failure codes to SDK errors.
 * purchaseFlow asks for a purchase intent and starts its resolution on the activity.
 * onActivityResult then parses the returned intent and ends the flow through notifyPurchased,
 * which resets purchaseState. Purchase and product queries each chain two asynchronous HMS calls,
 * in-app then subscription, into one shared list that the listener receives after the second call
 * ends. consume sends the purchase token to HMS.
 */
package com.garbelix.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.GPCPayment;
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
import com.garbelix.util.LogUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Huawei AppGallery client over HMS IAP: a purchase runs on HMS's payment screen and comes back
 * through onActivityResult.
 */
public class HuaweiPaymentClient implements IGPCPaymentClient {

    public static final String TAG = "HuaweiPaymentClient";
    /**
     * Request code of the payment screen; onActivityResult returns false for any other code.
     */
    public static final int REQ_ACTIVITY_CODE_BUY = 257;

    /**
     * Starts the payment screen's resolution and supplies the IapClient in the constructor.
     */
    public Activity activity;
    /**
     * Created once in the constructor and used for every HMS call this client makes.
     */
    public IapClient client;
    // initState: 1 = not started, 2 = setting up, 3 = ready, -1 = failed
    public int initState = 1;
    // purchaseState: 5 = idle, 4 = purchasing
    public int purchaseState = 5;
    /**
     * Product type of the latest accepted purchase flow; onActivityResult stamps it on the
     * resulting purchase as its item type.
     */
    public String purchaseFlowType = "inapp";
    /**
     * Listener of the running flow, reached through notifyPurchased.
     */
    public PaymentClientPurchasedListener purchasedListener;

    /**
     * The IapClient is fetched at once, so it stays tied to this activity for the client's
     * lifetime.
     */
    public HuaweiPaymentClient(Activity activity) {
        this.activity = activity;
        this.client = Iap.getIapClient(activity);
    }

    /**
     * "inapp" is a consumable, anything else a subscription.
     */
    public static int priceTypeOf(String purchaseFlowType) {
        // Only the exact string "inapp" selects consumable, so "subs" or a null type both give a
        // subscription.
        return "inapp".equals(purchaseFlowType) ? IapClient.PriceType.IN_APP_CONSUMABLE : IapClient.PriceType.IN_APP_SUBSCRIPTION;
    }

    @Override
    public void init(GPCPaymentInitParams initParams, final PaymentClientInitializeListener listener) {
        if (initState == 2 || initState == 3) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        initState = 2;
        client.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                initState = 3;
                listener.onInitialized(GPCException.noneException());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Not signed in to a HUAWEI ID is 120311, a region without IAP 120312.
                String code = "120303";
                // Other exception types and other status codes keep the generic 120303.
                if (e instanceof IapApiException) {
                    int statusCode = ((IapApiException) e).getStatusCode();
                    if (statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        code = "120311";
                    } else if (statusCode == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        code = "120312";
                    }
                }
                initState = -1;
                // Every cause shares the IAB_SETUP failure type, so callers can tell the causes
                // apart only by the code.
                listener.onInitialized(GPCExceptionUtils.instantiatedException(code, "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
            }
        });
    }

    @Override
    public boolean isAvailable(String productId, boolean inAppProduct) {
        return initState == 3;
    }

    @Override
    public void purchaseFlow(String productId, String productType, String sourceInfo, String developerPayload,
                             GPCPaymentPurchaseParams purchaseParams, PaymentClientPurchasedListener listener) {
        if (purchaseState == 4) {
            listener.onPurchased(GPCException.exception("-2"), null);
            return;
        }
        purchaseState = 4;
        // Kept so that onActivityResult can label the purchase with the type that was asked for.
        purchaseFlowType = productType;
        purchasedListener = listener;
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceTypeOf(productType));
        req.setDeveloperPayload(developerPayload);
        client.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // Without a resolution there is no payment screen to show, so the flow ends here
                // as "-1".
                if (status == null || !status.hasResolution()) {
                    notifyPurchased(GPCException.exception("-1"), null);
                    return;
                }
                try {
                    // The outcome comes back through onActivityResult.
                    status.startResolutionForResult(activity, REQ_ACTIVITY_CODE_BUY);
                } catch (IntentSender.SendIntentException e) {
                    LogUtils.e(TAG, "", e);
                    notifyPurchased(GPCException.exception("-1"), null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "createPurchaseIntent", e);
                // Every failure path calls notifyPurchased, so purchaseState returns to idle and
                // another flow can start.
                notifyPurchased(GPCException.exception("-1"), null);
            }
        });
    }

    public final void notifyPurchased(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
        // Reset before the callback so the listener can begin a new purchase from inside it.
        purchaseState = 5;
        if (purchasedListener != null) {
            purchasedListener.onPurchased(exception, purchases);
        }
    }

    /**
     * The payment screen's result: 0 paid, 60000 cancelled ("-3"), 60051 already owned ("-2"),
     * anything else failed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_ACTIVITY_CODE_BUY) {
            return false;
        }
        // A null intent still ends the flow, as a failure, and the result counts as handled.
        if (data == null) {
            notifyPurchased(GPCException.exception("-1"), null);
            return true;
        }
        PurchaseResultInfo info = client.parsePurchaseResultInfoFromIntent(data);
        if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
            List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
            // Success gives a one-item list holding the purchase data and its signature, typed by
            // purchaseFlowType.
            purchases.add(new GPCPaymentClientPurchase(purchaseFlowType, info.getInAppPurchaseData(), info.getInAppDataSignature()));
            notifyPurchased(GPCException.noneException(), purchases);
        } else if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_CANCEL) {
            notifyPurchased(GPCException.exception("-3"), null);
        } else if (info.getReturnCode() == OrderStatusCode.ORDER_PRODUCT_OWNED) {
            notifyPurchased(GPCException.exception("-2"), null);
        } else {
            notifyPurchased(GPCException.exception("-1"), null);
        }
        // Every result with the buy request code is reported as handled, whatever its outcome.
        return true;
    }

    /**
     * Consumables first, then subscriptions; a failed query of either adds nothing.
     */
    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        // Filled in place by both queries. The listener gets noneException even when both queries
        // failed, and then the list is empty.
        final List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
        queryOwned("inapp", purchases, new Runnable() {
            @Override
            public void run() {
                queryOwned("subs", purchases, new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryPurchasesFinished(GPCException.noneException(), purchases);
                    }
                });
            }
        });
    }

    /**
     * Adds one purchase per entry of the data list, pairing entry i with signature i of the same
     * result; two data strings, for example, give two purchases of the given type. next runs after
     * success and after failure alike, so the chain always reaches the listener.
     */
    public final void queryOwned(final String type, final List<GPCPaymentClientPurchase> purchases, final Runnable next) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceTypeOf(type));
        client.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                List<String> data = result.getInAppPurchaseDataList();
                // The null check in the loop condition makes a result without a data list add
                // nothing.
                for (int i = 0; data != null && i < data.size(); i++) {
                    purchases.add(new GPCPaymentClientPurchase(type, data.get(i), result.getInAppSignature().get(i)));
                }
                next.run();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "obtainOwnedPurchases " + type, e);
                next.run();
            }
        });
    }

    /**
     * Consumables first, then subscriptions; a failed query of either adds nothing.
     */
    @Override
    public void querySkuDetails(List<String> inAppSkuList, final List<String> subscriptionSkuList,
                                final PaymentClientQuerySkuDetailsResponseListener listener) {
        // Filled by both product queries in turn; the subscription list is final because the inner
        // callback reads it.
        final List<GPCPaymentClientSkuDetails> details = new ArrayList<>();
        queryProducts("inapp", inAppSkuList, details, new Runnable() {
            @Override
            public void run() {
                queryProducts("subs", subscriptionSkuList, details, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(GPCException.noneException(), details);
                    }
                });
            }
        });
    }

    public final void queryProducts(final String type, List<String> productIds, final List<GPCPaymentClientSkuDetails> details, final Runnable next) {
        // A null or empty id list skips the HMS call and goes straight to next, so a request
        // without subscription ids still gets an answer.
        if (productIds == null || productIds.isEmpty()) {
            next.run();
            return;
        }
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceTypeOf(type));
        // The ids are copied into a new list for the request.
        req.setProductIds(new ArrayList<>(productIds));
        client.obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                if (result.getProductInfoList() != null) {
                    for (ProductInfo productInfo : result.getProductInfoList()) {
                        // Each returned product becomes one SDK details object tagged with this
                        // query's type.
                        details.add(new GPCPaymentClientSkuDetails(type, productInfo));
                    }
                }
                next.run();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "obtainProductInfo " + type, e);
                // A failure is logged and the chain continues, with details unchanged.
                next.run();
            }
        });
    }

    @Override
    public void consume(final GPCPaymentClientPurchase purchase, String developerPayload, final PaymentClientConsumePurchaseListener listener) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchase.getToken());
        client.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                listener.onConsumeFinished(GPCException.noneException(), purchase);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int code = e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : -1;
                listener.onConsumeFinished(GPCException.exception(String.valueOf(code)), purchase);
            }
        });
    }

    /**
     * HMS needs no acknowledgement apart from consuming.
     */
    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientAcknowledgePurchaseListener listener) {
        listener.onAcknowledgeFinished(GPCException.noneException());
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void destroy() {
    }
}
