/*
 * Talks to the payment gateway for three kinds of work: creating orders for each payment channel,
 * loading the purchasable item list, and checking a user's purchase limits. Every request goes
 * through one service client, which gets a string-content cache interceptor in the constructor.
 * Each callback follows one pattern: a transport exception goes straight to the listener, and a
 * parsed general response that is not a success becomes its own exception. A failure while reading
 * the reply becomes PARSE_ERROR_CODE. loadItemsAndUserLimit starts the card-list and user-limit
 * requests together, and an inner joiner waits for both before answering.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.service.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.service.listener.PaymentItemsListener;
import com.syvitia.sdk.service.listener.PaymentItemsOrdersSerialListener;
import com.syvitia.sdk.service.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.service.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link PaymentService} over the API gateway: the item list and the user limits (/pay/hub), the
 * WeChat, Alipay and Samsung orders and the approval notify (/pay/gateway).
 */
public class PaymentServiceAGImpl implements PaymentService {

    private static final String TAG = "PaymentServiceAGImpl";
    /**
     * Sent as strings (via + "") to IGGException.exception. The first is used when a reply can't
     * be read. The second is used when a limit query succeeds without a result list.
     */
    public static final int PARSE_ERROR_CODE = 100001;
    public static final int UNKNOWN_ERROR_CODE = 100002;
    /**
     * Connect and read timeouts for the order and card-list requests; the user-limit query passes
     * 5000 for both instead.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 15000;

    private ILegacyServiceClient serviceClient;

    public PaymentServiceAGImpl() {
        serviceClient = ModulesManager.serviceFactory().getService();
        // Registered in the constructor, so it is in place before any request method of this
        // instance can run.
        serviceClient.addHTTPInterceptor(new IGGStringContentCacheInterceptor());
    }

    @Override
    public void getWeChatOrder(String userId, String itemId, String itemName, String winAppID, String quantity,
                               String customizedPayload, final PaymentAdvanceOrderDataListener listener) {
        // The order fields go in the body map, and the client-defined payload travels separately
        // in the extra map.
        HashMap<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        requestParam.put("user_id", userId);
        requestParam.put("item_id", itemId);
        requestParam.put("quantity", quantity);
        requestParam.put("item_name", itemName);

        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("payload", customizedPayload);

        serviceClient.postRequest("/pay/gateway/wechat/app/create", requestParam, extraData, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException iggException, Integer responseCode, String responseString) {
                        // On transport failure the listener gets the exception, false and null
                        // data.
                        if (iggException.isOccurred()) {
                            listener.onPaymentLoadDataFinished(iggException, false, null);
                            return;
                        }
                        try {
                            LogUtils.d(TAG, "responseString:" + responseString);
                            IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseString);
                            if (generalResponse.isSuccess()) {
                                // On success the raw data string is passed through unparsed, so
                                // the caller reads the order data itself.
                                listener.onPaymentLoadDataFinished(IGGException.noneException(), true, generalResponse.getData());
                            } else {
                                // The server's message goes to the caller as the data string.
                                String message = "";
                                if (generalResponse.getError() != null) {
                                    message = generalResponse.getError().getMessage();
                                }
                                listener.onPaymentLoadDataFinished(generalResponse.createException(), false, message);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            // Any exception while reading the reply, not only a JSON one, ends
                            // here with the parse code and null data.
                            listener.onPaymentLoadDataFinished(IGGException.exception(PARSE_ERROR_CODE + ""), false, null);
                        }
                    }
                });
    }

    @Override
    public void getAlipayOrder(String userId, String itemId, String paymentName, String count, String inputAmount,
                               String customizedOrderInfo, String customizedPayload, final PaymentOrdersNoListener listener) {
        HashMap<String, String> bodyParamsMap = new HashMap<String, String>();
        bodyParamsMap.put("user_id", userId);
        bodyParamsMap.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        bodyParamsMap.put("item_id", itemId);
        bodyParamsMap.put("quantity", inputAmount);
        HashMap<String, String> extraMap = new HashMap<>();
        extraMap.put("payload", customizedPayload);
        // The caller's order info and payload both go in the extra map, under "orderInfo" and
        // "payload".
        extraMap.put("orderInfo", customizedOrderInfo);
        serviceClient.postRequest("/pay/gateway/alipay/app/create", bodyParamsMap, extraMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException iggException, Integer responseCode, String responseString) {
                        // Logged before the exception check, so the response string of a failed
                        // request is logged too.
                        LogUtils.d(TAG, "responseString:" + responseString);
                        if (iggException.isOccurred()) {
                            // Failure paths report empty strings, not null, for the order number,
                            // sign and notify URL.
                            listener.onPaymentOrdersNoLoadFinished(iggException, "", "", "");
                            return;
                        }
                        try {
                            IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseString);
                            if (generalResponse.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                String sign = jsonObject.getString("sign");
                                try {
                                    // The sign is URL-encoded as UTF-8 before it reaches the
                                    // listener, e.g. "a+b=" becomes "a%2Bb%3D". UTF-8 is always
                                    // supported on the JVM, so the catch only logs; if it ever
                                    // ran, the raw sign would be passed on.
                                    sign = URLEncoder.encode(sign, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    LogUtils.e(TAG, "", e);
                                }
                                String orderNo = jsonObject.getString("orderNo");
                                String notifyUrl = jsonObject.getString("notifyUrl");
                                // orderInfo is read only for logging, but getString still throws
                                // when it is missing, which sends the whole reply to the
                                // parse-error branch.
                                LogUtils.d(TAG, "orderInfo:" + jsonObject.getString("orderInfo"));
                                listener.onPaymentOrdersNoLoadFinished(IGGException.noneException(), orderNo, sign, notifyUrl);
                            } else {
                                listener.onPaymentOrdersNoLoadFinished(generalResponse.createException(), "", "", "");
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onPaymentOrdersNoLoadFinished(IGGException.exception(PARSE_ERROR_CODE + ""), "", "", "");
                        }
                    }
                });
    }

    /**
     * 取得三星订单编号, payload 由客户端自定义
     */
    @Override
    public void getSamsungOrdersSerialNumber(String userId, String itemId, String customizedPayload, final PaymentItemsOrdersSerialListener listener) {
        HashMap<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        requestParam.put("user_id", userId);
        requestParam.put("item_id", itemId);

        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("payload", customizedPayload);

        serviceClient.postRequest("/pay/gateway/samsung/app/create", requestParam, extraData, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException iggException, Integer responseCode, String responseString) {
                        // On transport failure the listener gets the exception with a null serial.
                        if (iggException.isOccurred()) {
                            listener.onPaymentItemsOrdersSerialFinished(iggException, null);
                            return;
                        }
                        try {
                            LogUtils.d(TAG, "responseString:" + responseString);
                            IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseString);
                            if (generalResponse.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                // The incoming exception is a none-exception at this point,
                                // because the occurred case returned above. The serial is the "sn"
                                // field of the data.
                                listener.onPaymentItemsOrdersSerialFinished(iggException, jsonObject.getString("sn"));
                            } else {
                                listener.onPaymentItemsOrdersSerialFinished(generalResponse.createException(), null);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(PARSE_ERROR_CODE + ""), null);
                        }
                    }
                });
    }

    /**
     * Handed to the purchase service, which owns the gateway's approval notify.
     */
    @Override
    public void getApprovalAppNotify(String receiptCode, String uid, String itemId, String quantity, String currency,
                                     String payload, final ApprovalAppNotifyListener listener) {
        PaymentFactory.getPurchaseService().getApprovalAppNotify(receiptCode, uid, itemId, quantity, currency, payload, listener);
    }

    /**
     * The item list and the user limits are requested at once; the listener hears when both have
     * answered.
     */
    @Override
    public void loadItemsAndUserLimit(String userId, String payMethod, String customizedLabels, boolean needTemporaryRetry,
                                      PaymentItemsAndUserLimitListener listener) {
        // A fresh joiner per call holds the two results, so separate loads never share state.
        ItemsAndLimitLoader loader = new ItemsAndLimitLoader(listener);
        loader.loadItems(this, userId, payMethod, customizedLabels);
        // Both requests start before either answer is seen, and the joiner decides when the
        // listener is called.
        loader.loadLimitState(this, userId, IGGConfigurationManager.sharedInstance().configuration().getGameId(), payMethod);
    }

    /**
     * The monthly restriction is checked with anti-addiction on over the month; the first limit that
     * applies is reported, else a "none" limitation.
     */
    @Override
    public void requestLimitState(String userId, String deviceId, int pcId, IGGPurchaseRestriction restriction,
                                  final PaymentLimitStateWithPriorityListener listener) {
        // The arguments are: anti-addiction flag 1, time range "month", the restriction's monthly
        // quota, and no pay method. A negative monthly value drops the quota parameter.
        requestUserLimit(userId, deviceId, pcId, 1, "month", restriction.getMonthly(), null, new IGGPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException iggException, List<IGGPaymentLimitStateResult> result) {
                if (iggException.isOccurred()) {
                    listener.onPaymentLimitStateFinished(iggException, null);
                    return;
                }
                // A success without a list is reported as UNKNOWN_ERROR_CODE rather than as "no
                // limit".
                if (result == null) {
                    LogUtils.e(TAG, "Unknown error!");
                    listener.onPaymentLimitStateFinished(IGGException.exception(UNKNOWN_ERROR_CODE + ""), null);
                    return;
                }
                // Entries are checked in server order and the first with limit true wins. For
                // example, [{type 20, limit false}, {type 10, limit true}] reports the user
                // limitation.
                for (IGGPaymentLimitStateResult limitStateResult : result) {
                    if (limitStateResult.isLimit()) {
                        listener.onPaymentLimitStateFinished(IGGException.noneException(), limitStateResult);
                        return;
                    }
                }
                // When no entry limits, including an empty list, a fresh result is reported. It
                // has limitation None, limit false and an empty message, so the listener never
                // gets null on success.
                IGGPaymentLimitStateResult none = new IGGPaymentLimitStateResult();
                none.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone);
                none.setLimit(false);
                none.setMessage("");
                listener.onPaymentLimitStateFinished(IGGException.noneException(), none);
            }
        });
    }

    @Override
    public void requestLimitState(String userId, String deviceId, int pcId, int antiAddictionEnabled, float amountQuota,
                                  IGGPaymentLimitStateListener listener) {
        // Passes the caller's values straight through with no time range and no pay method; the
        // float quota widens to double.
        requestUserLimit(userId, deviceId, pcId, antiAddictionEnabled, null, amountQuota, null, listener);
    }

    /**
     * A negative pcId, antiAddictionEnabled or amountQuota, or an empty time range or pay method,
     * leaves that parameter out.
     */
    public void requestUserLimit(String userId, String deviceId, int pcId, int antiAddictionEnabled, String antiAddictionTimeRange,
                                 double amountQuota, String payMethod, final IGGPaymentLimitStateListener listener) {
        // user_id and g_id are always put in the map, even when null; only the later optional
        // parameters are filtered.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("g_id", deviceId);
        if (!TextUtils.isEmpty(payMethod)) params.put("pay_method", payMethod);
        if (pcId >= 0) params.put("pc_id", "" + pcId);
        if (antiAddictionEnabled >= 0) params.put("anti_addiction_enabled", "" + antiAddictionEnabled);
        if (!TextUtils.isEmpty(antiAddictionTimeRange)) params.put("anti_addiction_time_range", antiAddictionTimeRange);
        // The quota is sent as a double's string, e.g. 30 becomes "30.0". Zero is kept, because
        // only negatives are dropped.
        if (amountQuota >= 0) params.put("anti_addiction_pcq", "" + amountQuota);
        // This query uses 5000 for both timeouts and the device-info header delegate, unlike the
        // order requests, which use default headers.
        serviceClient.getRequest("/pay/hub/get_user_limit", params, 5000, 5000, new IGGDeviceInfoHeaderDelegate(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException iggException, Integer responseCode, String responseString) {
                        // With a null listener the reply is dropped before any parsing.
                        if (listener == null) {
                            return;
                        }
                        if (iggException.isOccurred()) {
                            listener.onPaymentLimitStateFinished(iggException, null);
                            return;
                        }
                        LogUtils.d(TAG, "responseString:" + responseString);
                        try {
                            IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseString);
                            if (!generalResponse.isSuccess()) {
                                listener.onPaymentLimitStateFinished(generalResponse.createException(), null);
                                return;
                            }
                            List<IGGPaymentLimitStateResult> result = new ArrayList<IGGPaymentLimitStateResult>();
                            // The data must be a JSON array of objects, each with type, limit and
                            // message. A missing field in any entry throws, and the whole list is
                            // reported as a parse error.
                            JSONArray jsonArray = new JSONArray(generalResponse.getData());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                IGGPaymentLimitStateResult limitStateResult = new IGGPaymentLimitStateResult();
                                // The server's type: 10 user, 11 run out of quota, 20 device.
                                switch (jsonObject.getInt("type")) {
                                    case 10:
                                        limitStateResult.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser);
                                        break;
                                    case 11:
                                        limitStateResult.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota);
                                        break;
                                    case 20:
                                        limitStateResult.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice);
                                        break;
                                    default:
                                        // An unknown type maps to None but keeps the server's
                                        // limit flag. So an entry with limit true and an unknown
                                        // type still counts as limiting in requestLimitState.
                                        limitStateResult.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone);
                                        break;
                                }
                                limitStateResult.setLimit(jsonObject.getBoolean("limit"));
                                limitStateResult.setMessage(jsonObject.getString("message"));
                                result.add(limitStateResult);
                            }
                            // An empty array gives an empty list with a none-exception.
                            listener.onPaymentLimitStateFinished(IGGException.noneException(), result);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            listener.onPaymentLimitStateFinished(IGGException.exception(PARSE_ERROR_CODE + ""), null);
                        }
                    }
                });
    }

    /**
     * The game's items ("card_list") and subscription items ("sub_card_list") for the pay method;
     * during compliance review the approval channel's.
     */
    public void requestCardList(String userId, String payMethod, String customizedLabels, final PaymentItemsListener listener) {
        // During compliance review, the caller's pay method is overwritten with "approval" before
        // the request is built.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.w(TAG, "合规性审查中，使用送审渠道");
            payMethod = "approval";
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        requestParams.put("pay_method", payMethod);
        requestParams.put("user_id", userId);
        // Labels are sent only when non-empty, so an empty string and null both leave the
        // parameter out.
        if (!TextUtils.isEmpty(customizedLabels)) requestParams.put("labels", customizedLabels);

        serviceClient.getRequest("/pay/hub/get_card_list", requestParams, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new IGGDeviceInfoHeaderDelegate(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException iggException, Integer responseCode, String responseString) {
                        if (iggException.isOccurred()) {
                            listener.onComplete(iggException, null, null);
                            return;
                        }
                        LogUtils.d(TAG, "responseString:" + responseString);
                        try {
                            IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseString);
                            if (generalResponse.isSuccess()) {
                                JSONObject data = new JSONObject(generalResponse.getData());
                                // Success passes the incoming none-exception through with both
                                // parsed lists. Each list is empty rather than null when its key
                                // is absent.
                                listener.onComplete(iggException, parseGameItems(data, "card_list"), parseGameItems(data, "sub_card_list"));
                            } else {
                                listener.onComplete(generalResponse.createException(), null, null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(IGGExceptionUtils.instantiatedIGGException("120103", "20"), null, null);
                        }
                    }
                });
    }

    /**
     * A missing or JSON-null list gives an empty list, never null.
     */
    private List<IGGGameItem> parseGameItems(JSONObject data, String name) throws JSONException {
        List<IGGGameItem> gameItemList = new ArrayList<IGGGameItem>();
        // isNull is true both for a missing key and for an explicit JSON null, so either gives the
        // empty list. A present value that is not an array throws from getJSONArray.
        if (!data.isNull(name)) {
            JSONArray itemsJsonArray = data.getJSONArray(name);
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                gameItemList.add(IGGGameItem.createFromJsonV2(itemsJsonArray.getJSONObject(i)));
            }
        }
        return gameItemList;
    }

    /**
     * Joins the item list and the limit state, which arrive independently, into one answer.
     */
    private static class ItemsAndLimitLoader {
        /**
         * The results of each side are written under the loader's own monitor together with their
         * done flag. So dispatchIfReady never sees a flag without its data.
         */
        private PaymentItemsAndUserLimitListener listener;
        private boolean itemsDone;
        private IGGException itemsError;
        private List<IGGGameItem> items;
        private List<IGGGameItem> subItems;
        private boolean limitDone;
        private IGGException limitError;
        private List<IGGPaymentLimitStateResult> limits;

        ItemsAndLimitLoader(PaymentItemsAndUserLimitListener listener) {
            this.listener = listener;
        }

        void loadItems(PaymentServiceAGImpl service, String userId, String payMethod, String customizedLabels) {
            service.requestCardList(userId, payMethod, customizedLabels, new PaymentItemsListener() {
                @Override
                public void onComplete(IGGException error, List<IGGGameItem> list, List<IGGGameItem> subList) {
                    // Locks the loader itself, the same monitor that dispatchIfReady synchronizes
                    // on, so these writes and the later check don't interleave.
                    synchronized (ItemsAndLimitLoader.this) {
                        itemsDone = true;
                        itemsError = error;
                        items = list;
                        subItems = subList;
                    }
                    // Called after leaving the block; it returns early until both sides are marked
                    // done.
                    dispatchIfReady();
                }
            });
        }

        void loadLimitState(PaymentServiceAGImpl service, String userId, String gameId, String payMethod) {
            // The -1 and null arguments leave out pc_id, the anti-addiction flag and range, and
            // the quota. Only user_id, g_id and pay_method are sent.
            service.requestUserLimit(userId, gameId, -1, -1, null, -1, payMethod, new IGGPaymentLimitStateListener() {
                @Override
                public void onPaymentLimitStateFinished(IGGException error, List<IGGPaymentLimitStateResult> list) {
                    synchronized (ItemsAndLimitLoader.this) {
                        limitDone = true;
                        limitError = error;
                        limits = list;
                    }
                    dispatchIfReady();
                }
            });
        }

        /**
         * The limits that apply are OR-ed into one purchase limit. A failed limit request counts as
         * no limitation and never blocks the items; a failed item request is reported with no
         * result.
         */
        private synchronized void dispatchIfReady() {
            if (!itemsDone || !limitDone) {
                return;
            }
            // itemsError is used without a null check, which relies on requestCardList always
            // passing an exception object; each of its callback paths does.
            if (itemsError.isOccurred()) {
                listener.onPaymentItemsLoadFinished(itemsError, null);
                return;
            }
            // Starts from None's value and ORs in each limiting entry's value. A user limit and a
            // device limit both set give the bitwise OR of their two values.
            int limit = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
            // A failed limit request or a null list leaves limit at None, so the items are still
            // delivered.
            if (limits != null && !limitError.isOccurred()) {
                for (IGGPaymentLimitStateResult result : limits) {
                    if (result.isLimit()) {
                        LogUtils.i(TAG, "limit:" + result.getLimitation().getValue() + ", message:" + result.getMessage());
                        limit |= result.getLimitation().getValue();
                    }
                }
            }
            // The subscription list goes first to the constructor, then the regular items. Here
            // itemsError is the none-exception from the item request.
            listener.onPaymentItemsLoadFinished(itemsError, new IGGGameItemAndUserLimit(subItems, items, limit));
        }
    }
}
