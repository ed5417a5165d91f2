/*
 * Implements the payment-client contract over Huawei's IapClient, turning its asynchronous task
 * callbacks into the SDK's listener calls. init checks billing support and records the outcome in
 * initState. purchaseFlow asks for a buy intent and launches its resolution under request code
 * 257; the host must forward the activity result to onActivityResult, which reports to the
 * listener that purchaseFlow saved and clears purchaseState. Purchase and SKU-detail queries run
 * the in-app query first and the subscription query after it, merging both into one list. A
 * separate price-based path builds a fixed request and launches its screens under request codes
 * 3001 and 3002.
 */
package com.syvitia.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceReq;
import com.huawei.hms.support.api.entity.iap.GetPurchaseReq;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.huawei.hms.support.api.entity.iap.SkuDetailReq;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.huawei.hms.support.api.iap.ConsumePurchaseResult;
import com.huawei.hms.support.api.iap.GetBuyIntentResult;
import com.huawei.hms.support.api.iap.GetPurchasesResult;
import com.huawei.hms.support.api.iap.IsBillingSupportedResult;
import com.huawei.hms.support.api.iap.SkuDetailResult;
import com.huawei.hms.support.api.iap.json.Iap;
import com.huawei.hms.support.api.iap.json.IapApiException;
import com.huawei.hms.support.api.iap.json.IapClient;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-purchase state lives in fields, so one instance runs one purchase flow at a time; queries
 * and consumes do not touch that state.
 */
public class HuaweiPaymentClient implements IIGGPaymentClient {

    private static final String TAG = "HuaweiPaymentClient";
    /**
     * Request code given to startResolutionForResult in purchaseFlow and matched in
     * onActivityResult to route the pay screen's result back here.
     */
    private static final int REQ_ACTIVITY_CODE_BUY = 257;

    /**
     * Created once from the activity in the constructor and used for every Huawei call.
     */
    private IapClient client;
    /**
     * Set by purchaseFlow and kept after the flow ends; onPurchasesFail and onPurchasesUpdated
     * report to whichever listener was stored last.
     */
    private IGGPaymentClientPurchasedListener currentPaymentClientPurchasedListener;

    private String currentSku;
    /**
     * Both maps are keyed by purchase token; consume adds the purchase and its listener, and
     * nothing in this class removes entries.
     */
    private ConcurrentHashMap<String, IGGPaymentClientPurchase> consumePurchases;
    private ConcurrentHashMap<String, IGGPaymentClientConsumePurchaseListener> consumePurchaseListeners ;

    /**
     * 初始化状态。
     * <pre>
     * <li>  1，未初始化（初始状态）。</li>
     * <li>  2，正在init。</li>
     * <li>  3，初始化完成。</li>
     * <li> -1，初始化失败。</li>
     * */
    private int initState = 1;
    /**
     * 购买状态。
     * <pre>
     * <li>  4，购买中。</li>
     * <li>  5，未购买（默认状态）。</li>
     * */
    private int purchaseState = 5;
    /**
     * Activity given to the constructor; it launches the buy resolution in purchaseFlow and the
     * protocol resolution in dealIAPFailed.
     */
    private Activity activity;
    /**
     * Type of the latest purchaseFlow call, starting as inapp. onActivityResult tags the new
     * purchase with it. It cannot change mid-flow, because purchaseFlow refuses new calls while
     * purchaseState is 4.
     */
    private String purchaseFlowType = "inapp";

    /**
     * Creates empty token maps and binds the IapClient to the activity; initState starts at 1 and
     * purchaseState at 5.
     */
    public HuaweiPaymentClient(Activity activity) {
        this.activity = activity;
        consumePurchases = new ConcurrentHashMap();
        consumePurchaseListeners = new ConcurrentHashMap();
        client = Iap.getIapClient(activity);
    }

    /**
     * Starts a billing-support check unless one is pending or has succeeded; in those two states
     * it only logs a warning and never calls the listener. From state 1 or after a failure (-1) it
     * sets 2, then moves to 3 with a none exception on success, or to -1 with an IAB_SETUP
     * exception on failure.
     */
    @Override
    public void init(final IGGPaymentClientInitializeListener listener) {
        if (initState ==2||initState == 3 ){// 正在init或已init成功，不进行下一步
            LogUtils.w(TAG,"Developer Error!");
            return;
        }
        // Marking 2 before the asynchronous call makes a second init during the pending check
        // return early.
        initState = 2;
        client.isBillingSupported().addOnSuccessListener(new OnSuccessListener<IsBillingSupportedResult>() {
            @Override
            public void onSuccess(IsBillingSupportedResult result) {
                initState = 3;
                onInitialized(listener, IGGException.noneException());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Status code 60050 maps to 120311 and 60054 to 120312; every other status, and
                // any exception that is not an IapApiException, maps to 120303.
                String code = "120303";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == 60050) {
                        code = "120311";
                    } else if (status.getStatusCode() == 60054) {
                        code = "120312";
                    } else {
                        code = "120303";
                    }
                } else {
                    code = "120303";
                }
                initState = -1;
                // The last argument is the ordinal of IAB_SETUP, so reordering that enum changes
                // the value reported.
                onInitialized(listener, IGGExceptionUtils.instantiatedIGGException(code,"10",IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
            }
        });
    }

    /**
     * Null check lets init be called without a listener.
     */
    private void onInitialized(IGGPaymentClientInitializeListener listener, IGGException e) {
        if (listener != null) {
            listener.onInitialized(e);
        }
    }

    /**
     * Only one purchase may be open. While purchaseState is 4, the new caller is told -2 at once
     * and the open flow keeps its listener. Otherwise the state becomes 4 and a buy intent is
     * requested; userId is not sent and devPayLoad is only logged. The flow ends in
     * onPurchasesFail when the intent cannot be shown, or in onActivityResult after the host
     * forwards the pay screen's result.
     */
    @Override
    public void purchaseFlow(String sku, String purchaseFlowType, String userId, String devPayLoad, IGGPaymentClientPurchasedListener paymentClientPurchasedListener) {
        if (purchaseState == 4) {
            paymentClientPurchasedListener.onPurchased(IGGException.exception("-2"),null);
            return;
        }
        purchaseState = 4;
        this.purchaseFlowType = purchaseFlowType;
        currentPaymentClientPurchasedListener = paymentClientPurchasedListener;
        currentSku = sku;
        GetBuyIntentReq req = new GetBuyIntentReq();
        req.productId = sku;
        req.priceType = HuaweiPaymentHelper.purchaseFlowTypeToHuaweiPriceType(purchaseFlowType);
        LogUtils.i(TAG,"productId:" + sku);
        LogUtils.i(TAG,"priceType:" + HuaweiPaymentHelper.purchaseFlowTypeToHuaweiPriceType(purchaseFlowType));
        LogUtils.i(TAG,"developerPayload:" + devPayLoad);
        client.getBuyIntent(req).addOnSuccessListener(new OnSuccessListener<GetBuyIntentResult>() {
            @Override
            public void onSuccess(GetBuyIntentResult result) {
                Status status = result.getStatus();
                // A result without a resolution gives nothing to show, so the flow ends as a
                // failure.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, REQ_ACTIVITY_CODE_BUY);
                    } catch (IntentSender.SendIntentException exp) {
                        LogUtils.e(TAG, "", exp);
                        onPurchasesFail();
                    }
                } else {
                    onPurchasesFail();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "", e);
                onPurchasesFail();
            }
        });
    }

    /**
     * Reports -1 and resets purchaseState to 5 so the next purchaseFlow call is accepted; the
     * reset happens even when no listener is stored.
     */
    private void onPurchasesFail() {
        if(currentPaymentClientPurchasedListener != null) {
            currentPaymentClientPurchasedListener.onPurchased(IGGException.exception("-1"),null);
        }
        this.purchaseState = 5;
    }

    /**
     * Same reset as onPurchasesFail, but passes on the given exception and purchase list.
     */
    private void onPurchasesUpdated(IGGException e, List<IGGPaymentClientPurchase> purchases) {
        if(currentPaymentClientPurchasedListener != null) {
            currentPaymentClientPurchasedListener.onPurchased(e,purchases);
        }
        this.purchaseState = 5;
    }

    /**
     * Acts only on request code 257 with non-null data. The return code then decides the report:
     * 60000 gives -3, 60051 gives -2, 0 gives a none exception with one purchase built from the
     * result, and any other code goes through onPurchasesFail. Returns true for every request
     * code, including ignored ones. If the 257 result never arrives with data, purchaseState stays
     * 4 and later purchaseFlow calls are refused.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ACTIVITY_CODE_BUY && data != null){
            BuyResultInfo buyResultInfo = client.getBuyResultInfoFromIntent(data);
            if (buyResultInfo.getReturnCode() == 60000) {
                onPurchasesUpdated(IGGException.exception("-3"),null);
            } else if (buyResultInfo.getReturnCode() == 60051) {
                onPurchasesUpdated(IGGException.exception("-2"),null);
            } else if (buyResultInfo.getReturnCode() == 0) {
                LogUtils.d(TAG,"Purchase successful try to post to igg");
                onPurchasesUpdated(IGGException.noneException(),convertPurchases(purchaseFlowType,buyResultInfo));
            } else {
                onPurchasesFail();
            }
        }
        return true;
    }

    /**
     * Wraps a single buy result as a one-element list tagged with the given type.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(String type,BuyResultInfo buyResultInfo) {
        List<IGGPaymentClientPurchase> purchases = new ArrayList<>();
        purchases.add(new IGGPaymentClientPurchase(type,buyResultInfo));
        return purchases;
    }

    /**
     * Queries in-app purchases, then subscriptions, adding both into one shared list. A failed
     * query is skipped rather than reported. Whichever way each query ends, the listener gets a
     * none exception with whatever was collected, which may be an empty list.
     */
    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener queryPurchasesListener) {
        final List<IGGPaymentClientPurchase> purchases = new ArrayList();
        queryPurchases("inapp", new OnSuccessListener<GetPurchasesResult>() {
            @Override
            public void onSuccess(GetPurchasesResult result) {
                purchases.addAll(convertPurchases("inapp",result));
                querySubsPurchases(purchases,queryPurchasesListener);

            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                querySubsPurchases(purchases,queryPurchasesListener);
            }
        });

    }

    /**
     * Second stage of queryPurchases. It is public, so a direct caller must pass a mutable list,
     * because results are appended to it.
     */
    public void querySubsPurchases(final List<IGGPaymentClientPurchase> purchases, final IGGPaymentClientQueryPurchasesListener listener) {

        queryPurchases("subs", new OnSuccessListener<GetPurchasesResult>() {
            @Override
            public void onSuccess(GetPurchasesResult result) {
                purchases.addAll(convertPurchases("subs",result));
                onQueryPurchasesFinished(purchases,listener);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                onQueryPurchasesFinished(purchases, listener);
            }
        });
    }

    private void onQueryPurchasesFinished(List<IGGPaymentClientPurchase> purchases, IGGPaymentClientQueryPurchasesListener queryPurchasesListener) {
        if(queryPurchasesListener != null) {
            queryPurchasesListener.onQueryPurchasesFinished(IGGException.noneException(),purchases);
        }
    }

    /**
     * Rebuilds each owned item from three parallel lists by index: item i takes data i and
     * signature i, so both lists must be at least as long as itemList. For example, two items give
     * two purchases with data 0 and 1 and signatures 0 and 1. A null or empty item list gives an
     * empty result.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(String purchaseFlowType,GetPurchasesResult getPurchasesResult) {
        List<IGGPaymentClientPurchase> purchases = new ArrayList<>();
        List<String> itemList = getPurchasesResult.getItemList();
        List<String> dataList = getPurchasesResult.getInAppPurchaseDataList();
        List<String> signatureList = getPurchasesResult.getInAppSignature();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0, size = itemList.size(); i < size; i++) {
                BuyResultInfo buyResultInfo = new BuyResultInfo();
                buyResultInfo.setInAppPurchaseData(dataList.get(i));
                buyResultInfo.setInAppDataSignature(signatureList.get(i));
                purchases.add(new IGGPaymentClientPurchase(purchaseFlowType, buyResultInfo));
            }
        }
        return purchases;
    }

    /**
     * Attaches the caller's listeners directly to the task, so they receive Huawei's raw result or
     * exception.
     */
    public void queryPurchases(String purchaseFlowType, OnSuccessListener<GetPurchasesResult> onSuccessListener, OnFailureListener onFailureListener) {
        GetPurchaseReq getPurchaseReq = new GetPurchaseReq();
        // 商品类型：inapp 为 0，其余为 2
        getPurchaseReq.priceType = TextUtils.equals(purchaseFlowType, "inapp") ? 0 : 2;
        client.getPurchases(getPurchaseReq).addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    /**
     * Sends nothing to Huawei and passes a none exception to the callback at once; cb must not be
     * null.
     */
    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String devPayload, IGGPaymentClientAcknowledgePurchaseListener cb) {
        cb.onAcknowledgeFinished(IGGException.noneException());
    }

    /**
     * Stores the purchase and listener under the purchase token, then sends a consume request for
     * that token.
     */
    @Override
    public void consume(IGGPaymentClientPurchase purchase, String devPayload, IGGPaymentClientConsumePurchaseListener listener) {
        String token = purchase.getToken();
        if (consumePurchases.contains(token)) {
            return;
        }
        consumePurchases.put(token,purchase);
        consumePurchaseListeners.put(token,listener);
        ConsumePurchaseReq consumePurchaseReq = new ConsumePurchaseReq();
        consumePurchaseReq.purchaseToken = purchase.getToken();
        client.consumePurchase(consumePurchaseReq).addOnSuccessListener(new OnSuccessListener<ConsumePurchaseResult>() {
            @Override
            public void onSuccess(ConsumePurchaseResult consumePurchaseResult) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Same two-stage pattern as queryPurchases: in-app details first, then subscription details,
     * merged into one list, with failures skipped and the listener given a none exception. Both id
     * lists are cast to ArrayList, so any other List type throws ClassCastException; for
     * subsSkuList that happens inside the task callback.
     */
    @Override
    public void querySkuDetails(List<String> skuList,
                                List<String> subsSkuList,
                                IGGPaymentClientQuerySkuDetailsResponseListener skuDetailsResponseListener) {
        final List<IGGPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
        querySkuDetails("inapp", (ArrayList<String>) skuList, new OnSuccessListener<SkuDetailResult>() {
            @Override
            public void onSuccess(SkuDetailResult result) {
                skuDetailsList.addAll(convertSkuDetails("inapp",result));
                querySubsSkuDetails((ArrayList<String>) subsSkuList,skuDetailsList,skuDetailsResponseListener);

            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                querySubsSkuDetails((ArrayList<String>) subsSkuList,skuDetailsList,skuDetailsResponseListener);
            }
        });

    }

    /**
     * Public second stage of querySkuDetails; results are appended to the list that is passed in.
     */
    public void querySubsSkuDetails(ArrayList<String> skuList, final List<IGGPaymentClientSkuDetails> skuDetailsList, final IGGPaymentClientQuerySkuDetailsResponseListener skuDetailsResponseListener) {

        querySkuDetails("subs", skuList, new OnSuccessListener<SkuDetailResult>() {
            @Override
            public void onSuccess(SkuDetailResult result) {
                skuDetailsList.addAll(convertSkuDetails("subs",result));
                onQuerySkuDetailsFinished(skuDetailsList, skuDetailsResponseListener);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                onQuerySkuDetailsFinished(skuDetailsList, skuDetailsResponseListener);
            }
        });
    }

    /**
     * Sets priceType 0 for inapp and 2 for any other type, the same rule queryPurchases uses, then
     * attaches the given listeners to the task.
     */
    public void querySkuDetails(String purchaseFlowType,
                                ArrayList<String> productIds,
                                OnSuccessListener<SkuDetailResult> skuDetailResultOnSuccessListener,
                                OnFailureListener skuDetailResultOnFailureListener) {
        SkuDetailReq skuDetailReq = new SkuDetailReq();
        int priceType = TextUtils.equals(purchaseFlowType, "inapp") ? 0 : 2;
        skuDetailReq.priceType = priceType;
        skuDetailReq.skuIds = productIds;
        client.getSkuDetail(skuDetailReq).addOnSuccessListener(skuDetailResultOnSuccessListener).addOnFailureListener(skuDetailResultOnFailureListener);
    }

    private void onQuerySkuDetailsFinished(List<IGGPaymentClientSkuDetails> skuDetailsList, IGGPaymentClientQuerySkuDetailsResponseListener skuDetailsResponseListener) {
        if (skuDetailsResponseListener!=null) {
            skuDetailsResponseListener.onSkuDetailsResponse(IGGException.noneException(), skuDetailsList);
        }
    }

    /**
     * Converts each SkuDetail inside its own try/catch, so an item that fails to convert is logged
     * and dropped while the rest are kept; a null or empty list gives an empty result.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(String purchaseFlowType,SkuDetailResult result) {
        List<IGGPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
        List<SkuDetail> products = result.getSkuList();
        if (products!=null &&products.size() > 0) {
            Iterator<SkuDetail> iterator = products.iterator();
            while (iterator.hasNext()) {
                SkuDetail product = iterator.next();
                try {
                    IGGPaymentClientSkuDetails clientSkuDetails = new IGGPaymentClientSkuDetails(purchaseFlowType,product);
                    skuDetailsList.add(clientSkuDetails);
                } catch (Exception e) {
                    LogUtils.e(TAG,"Convert SkuDetails",e);
                }
            }
        }
        return skuDetailsList;
    }

    /**
     * Releases nothing; the client, maps and listeners stay as they are.
     */
    @Override
    public void destroy() {

    }


    /**
     * Separate buy path using the fixed request from createGetBuyIntentWithPriceReq with amount
     * 0.02. On success, dealSuccess may launch the pay screen with PAY_INTENT. On failure, only an
     * IapApiException is handled, and its code and status are passed to dealIAPFailed; any other
     * exception is dropped. Neither request code matches the one onActivityResult checks, so these
     * outcomes never reach the purchase listener.
     */
    public void getBuyIntentWithPrice(final Activity activity) {
        client.getBuyIntentWithPrice(createGetBuyIntentWithPriceReq("0.02")).addOnSuccessListener(new OnSuccessListener<GetBuyIntentResult>() {
            @Override
            public void onSuccess(GetBuyIntentResult result) {
                dealSuccess(result, activity);
                showLog("getBuyIntentWithPrice success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Status status = apiException.getStatus();
                    dealIAPFailed(returnCode, status);
                }
            }
        });
    }

    /**
     * Launches with the activity field rather than a parameter; any code other than 60055 is only
     * logged.
     */
    public void dealIAPFailed(int returnCode, Status status) {
        // 60055 needs a user action, resolved via PAY_PROTOCOL_INTENT
        if (returnCode == 60055) {
            startActivityForResult(activity, status, PAY_PROTOCOL_INTENT);
        } else {
            showLog("getBuyIntentWithPrice failed");
        }
    }

    /**
     * Launches the pay screen only when the result, its resolution, payment data and payment
     * signature are all present. Each missing piece stops the method, and the first two also write
     * a log line.
     */
    public void dealSuccess(GetBuyIntentResult result, Activity activity) {
        // get the buy product information from a successful request.
        if (result == null) {
            showLog("dealSuccess, result is null");
            return;
        }
        Status status = result.getStatus();

        if (status.getResolution() == null) {
            showLog("intent is null");
            return;
        }
        showLog("paymentData" + result.getPaymentData());
        showLog("paymentSignature" + result.getPaymentSignature());

        if (result.getPaymentSignature() == null || result.getPaymentData() == null) {
            return;
        }
        startActivityForResult(activity, status, PAY_INTENT);
    }

    /**
     * Shared launcher: starts the status resolution under the given request code, or logs when
     * there is no resolution or sending fails; no listener is told either way.
     */
    private void startActivityForResult(Activity activity, Status status, int requestCode) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {
                showLog(exp.getMessage());
            }
        } else {
            showLog("intent is null");
        }
    }


    /**
     * Every message goes to LogUtils at info level with a log: prefix.
     */
    protected void showLog(String message) {
        LogUtils.i(TAG,"log:" + message);
    }

    /**
     * Request codes for the two launches of the price-based path; both differ from
     * REQ_ACTIVITY_CODE_BUY.
     */
    private static final int PAY_PROTOCOL_INTENT = 3001;
    private static final int PAY_INTENT = 3002;

    /**
     * create GetBuyIntentWithPriceReq's instance.
     */
    static GetBuyIntentWithPriceReq createGetBuyIntentWithPriceReq(String amount) {
        GetBuyIntentWithPriceReq req = new GetBuyIntentWithPriceReq();
        req.currency = "CNY";
        req.developerPayload = "test";
        req.priceType = 0;
        req.sdkChannel = "1";
        req.productName = "test: product";
        req.amount = amount;
        // The product id is the current time in milliseconds, so each call gets a new id unless
        // two calls fall in the same millisecond.
        String productID = String.valueOf(System.currentTimeMillis());
        req.productId = productID;
        req.serviceCatalog = "X6";
        req.country = "CN";
        return req;
    }
}
