/*
 * Sends the SDK's payment requests over HTTP and reports each outcome to a caller-supplied
 * listener: anti-addiction checks, order creation for several payment gateways, QR-code payment
 * and polling, purchase-limit queries and item (card) lists. Nearly every request follows the same
 * path: build a string parameter map, send it through one of two service clients, then in the
 * callback pass on a transport exception, parse the body with GPCGeneralResponse, and hand over
 * either the parsed data, the server's own error from createException, or a parse-error exception.
 * The two clients are the only shared state; both are obtained and given a content-cache
 * interceptor in the constructor. The item list is the one request that falls back to cached
 * content when the network response is unusable. ItemsAndLimitLoader runs the item-list request
 * and the user-limit request at the same time and merges both results into one callback once the
 * second has finished.
 */
package com.garbelix.sdk.payment;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentItemsListener;
import com.garbelix.sdk.payment.listener.PaymentItemsOrdersSerialListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.bean.GPCGameItemAndUserLimit;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.payment.bean.IGGAntiAddictionResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentService with callback-style methods. Each request method returns as soon as
 * the request is handed to the client, and the result arrives later through the listener.
 */
public class PaymentServiceAGImpl implements PaymentService {

    /**
     * Public and not final, so any code can reassign it. Anonymous callbacks and the nested static
     * loader read it through getTag().
     */
    public static String TAG = "PaymentServiceAGImpl";
    /**
     * Turned into the string "100001" with + "" and passed to GPCException.exception when a
     * response body cannot be parsed as expected.
     */
    public static final int PARSE_ERROR_CODE = 100001;
    /**
     * Used only by the priority variant of requestLimitState, when the limit request reports no
     * exception but yields a null list.
     */
    public static final int UNKNOWN_ERROR_CODE = 100002;
    /**
     * Default connect and read timeouts for postRequest calls. pollQRPayStatus replaces only the
     * read timeout, with its own caller-given value.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 15000;
    /**
     * Client for anti-addiction, order-creation and QR requests. requestUserLimit and
     * requestCardList use serviceClientRefactor instead.
     */
    public ILegacyServiceClient serviceClient;
    //Refactor Version
    public ILegacyServiceClient serviceClientRefactor;

    /**
     * Both clients must be set here before any request method runs, because the methods
     * dereference them directly.
     */
    public PaymentServiceAGImpl() {
        serviceClient = ModulesManager.serviceFactory().getService();
        // Each client gets its own GPCStringContentCacheInterceptor, registered before any request
        // is sent through it.
        serviceClient.addHTTPInterceptor(new GPCStringContentCacheInterceptor());
        serviceClientRefactor = ModulesManager.serviceFactory().getServiceRefactor();
        serviceClientRefactor.addHTTPInterceptor(new GPCStringContentCacheInterceptor());
    }

    /**
     * Lets the anonymous listeners and the static nested loader log under the same tag as the
     * outer class.
     */
    public static String getTag() {
        return TAG;
    }

    //Anti-Addiction
    @Override
    public void antiAddiction(String ssoToken, int pcId, String payMethod, double singleQuota, double dailyQuota, double monthlyQuota, String currency, final GPCPaymentAntiAddictionResultListener listener) {
        // Logs the numeric and text limits but not the token itself. The next line records only
        // whether the token is empty.
        LogUtils.d(TAG, "antiAddiction pcId:" + pcId
                + ", payMethod:" + payMethod
                + ", dailyQuota:" + dailyQuota
                + ", monthlyQuota:" + monthlyQuota
                + ", currency:" + currency);
        LogUtils.d(TAG, "ssoToken is null?" + TextUtils.isEmpty(ssoToken));
        // sso_token is always put, even when empty. The other fields are sent only when
        // meaningful: pcId only when 0 or more, each quota only when above 0, and payMethod and
        // currency only when non-empty. For example, singleQuota 0 with dailyQuota 50.0 sends
        // daily_quota "50.0" and no single_quota.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sso_token", ssoToken);
        if (pcId >= 0) params.put("pc_id", "" + pcId);
        if (!TextUtils.isEmpty(payMethod)) params.put("pay_method", payMethod);
        if (singleQuota > 0) params.put("single_quota", "" + singleQuota);
        if (dailyQuota > 0) params.put("daily_quota", "" + dailyQuota);
        if (monthlyQuota > 0) params.put("monthly_quota", "" + monthlyQuota);
        if (!TextUtils.isEmpty(currency)) params.put("currency", currency);
        // GET request using the client's default timeouts, with headers supplied by
        // DeviceInfoHeaderDelegate.
        serviceClient.getRequest("/pay/hub/anti_addiction", params,
                new DeviceInfoHeaderDelegate(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        // Without a listener the result cannot be delivered, so it is logged and
                        // dropped.
                        if (listener == null) {
                            LogUtils.w(getTag(), "listener is null.");
                            return;
                        }

                        // A transport-level failure is passed on unchanged, with no result.
                        if (gpcException.isOccurred()) {
                            listener.onComplete(gpcException, null);
                            return;
                        }

                        try {
                            // generator parses the response envelope. A malformed body throws
                            // JSONException and is reported as code "5001" by the first catch
                            // below.
                            GPCGeneralResponse gpcGeneralResponse = GPCGeneralResponse.generator(responseString);
                            if (gpcGeneralResponse.isSuccess()) {
                                IGGAntiAddictionResult antiAddictionResult = IGGAntiAddictionResult.parseFromJson(gpcGeneralResponse.getData());
                                // The envelope can report success while its data does not yield a
                                // result. That case is reported with the same code as an envelope
                                // parse failure.
                                if (antiAddictionResult == null) {
                                    LogUtils.e(getTag(), "Parsing data error");
                                    listener.onComplete(GPCException.exception("5001"), null);
                                    return;
                                }
                                // On success the original, non-occurred exception object is passed
                                // along as the "no error" value.
                                listener.onComplete(gpcException, antiAddictionResult);
                            } else {
                                // The server's own failure is converted into an exception from the
                                // response's error content.
                                GPCException exception = gpcGeneralResponse.createException();
                                listener.onComplete(exception, null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(getTag(), "Parsing basics data error");
                            listener.onComplete(GPCException.exception("5001"), null);
                        } catch (Exception e) {
                            //Unknown error!
                            LogUtils.e(getTag(), "unknown error", e);
                            listener.onComplete(GPCException.exception("-1"), null);
                        }
                    }
                });
    }

    /**
     * Creates a payment order at the app/create gateway path. On success the listener receives the
     * order number, the URL-encoded signature and the notify URL; on any failure it receives three
     * empty strings.
     */
    @Override
    public void getAlipayOrder(String userId, String itemId, String paymentName, String count, String inputAmount, String customizedOrderInfo, String customizedPayload, final PaymentOrdersNoListener listener) {
        // The game id always comes from the global configuration, not from the caller.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();

        HashMap<String, String> bodyParamsMap = new HashMap<String, String>();
        bodyParamsMap.put("user_id", userId);
        bodyParamsMap.put("game_id", gameId);
        bodyParamsMap.put("item_id", itemId);
        bodyParamsMap.put("quantity", inputAmount);
        // The payload and order-info strings travel in the separate extra map given to
        // postRequest, not in the body parameters.
        HashMap<String, String> extraMap = new HashMap<>();
        extraMap.put("payload", customizedPayload);
        extraMap.put("orderInfo", customizedOrderInfo);
        serviceClient.postRequest("/pay/gateway/alipay/app/create", bodyParamsMap, extraMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        LogUtils.d(getTag(), "responseString:" + responseString);
                        // Failures hand the listener empty strings, not nulls, for the order
                        // number, signature and notify URL.
                        if (gpcException.isOccurred()) {
                            listener.onPaymentOrdersNoLoadFinished(gpcException, "", "", "");
                        } else {
                            try {
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseString);

                                if (generalResponse.isSuccess()) {
                                    // getString throws JSONException if sign, orderNo, notifyUrl
                                    // or orderInfo is missing. That outer exception is reported as
                                    // PARSE_ERROR_CODE.
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    String sign = jsonObject.getString("sign");
                                    LogUtils.d(getTag(), "返回签名(JSONObject):" + sign);
                                    try {
                                        // URL-encodes the signature, for example turning "+" into
                                        // "%2B", "/" into "%2F" and "=" into "%3D". UTF-8 is
                                        // always supported by the Java platform, and if encoding
                                        // did fail the raw signature would be kept.
                                        sign = URLEncoder.encode(sign, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtils.e("", "", e);
                                    }
                                    String orderNo = jsonObject.getString("orderNo");
                                    String notifyUrl = jsonObject.getString("notifyUrl");
                                    // orderInfo is read only to be logged, but its absence still
                                    // fails the whole parse because getString requires it.
                                    String sOrderInfo = jsonObject.getString("orderInfo");
                                    LogUtils.d(getTag(), "返回签名(encode):" + sign);
                                    LogUtils.d(getTag(), "返回订单号:" + orderNo);
                                    LogUtils.d(getTag(), "接口返回的orderInfo:" + sOrderInfo);
                                    // The argument order is order number, signature, notify URL.
                                    // The listener must read them in that order.
                                    listener.onPaymentOrdersNoLoadFinished(GPCException.noneException(), orderNo, sign, notifyUrl);
                                } else {
                                    GPCException error = generalResponse.createException();
                                    listener.onPaymentOrdersNoLoadFinished(error, "", "", "");
                                }
                            } catch (JSONException e) {
                                LogUtils.e(getTag(), "", e);
                                listener.onPaymentOrdersNoLoadFinished(GPCException.exception(PARSE_ERROR_CODE + ""), "", "", "");
                            }
                        }
                    }
                });
    }

    /**
     * Shares postQRPayOrder with the other QR creation method and differs only in the request
     * path.
     */
    @Override
    public void getAlipayQRPay(String userId, String itemId, String quantity, String customizedPayload, final PaymentQRPayListener listener) {
        String requestPath = "/pay/gateway/alipay/qrpay/create";
        postQRPayOrder(requestPath, userId, itemId, quantity, customizedPayload, listener);
    }

    /**
     * The timeout is forwarded unchanged; pollQRPayStatus uses it both as the HTTP read timeout
     * and, divided by 1000, as a request field.
     */
    @Override
    public void getAlipayWaitingForQRPay(String orderNumber, int timeout, final PaymentQRWaitingForPayListener listener) {
        String requestPath = "/pay/gateway/alipay/qrpay/waiting_for_pay";
        pollQRPayStatus(requestPath, orderNumber, timeout, listener);
    }

    /**
     * 取得三星订单编号
     * payload 由客户端自定义
     */
    @Override
    public void getSamsungOrdersSerialNumber(String userId, String itemId, String customizedPayload, final PaymentItemsOrdersSerialListener listener) {
        // Body parameters are the configured game id, user id and item id. The client's payload
        // goes in the extra map. On success the listener receives the "sn" field of the response
        // data.
        HashMap<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        requestParam.put("user_id", userId);
        requestParam.put("item_id", itemId);

        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("payload", customizedPayload);

        serviceClient.postRequest("/pay/gateway/samsung/app/create", requestParam, extraData, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        // A transport failure gives the listener the exception and a null serial.
                        if (gpcException.isOccurred()) {
                            listener.onPaymentItemsOrdersSerialFinished(gpcException, null);
                        } else {
                            try {
                                LogUtils.d(getTag(), "responseString:" + responseString);
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseString);
                                if (generalResponse.isSuccess()) {
                                    // A missing "sn" throws JSONException. Like any other
                                    // exception in this block, it becomes PARSE_ERROR_CODE with a
                                    // null serial.
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    String item_no = jsonObject.getString("sn");
                                    // The non-occurred transport exception doubles as the success
                                    // marker.
                                    listener.onPaymentItemsOrdersSerialFinished(gpcException, item_no);
                                } else {
                                    GPCException error = generalResponse.createException();
                                    listener.onPaymentItemsOrdersSerialFinished(error, null);
                                }
                            } catch (Exception e) {
                                LogUtils.e(getTag(), "", e);
                                listener.onPaymentItemsOrdersSerialFinished(GPCException.exception(PARSE_ERROR_CODE + ""), null);
                            }
                        }

                    }
                });
    }

    /**
     * Delegates to the purchase service from PaymentFactory. The wrapper only relays the exception
     * to the caller's listener, so this class adds no handling of its own.
     */
    @Override
    public void getApprovalAppNotify(String userID, final String orderNo, String sn, String state, String sign, String signType, final ApprovalAppNotifyListener listener) {
        // orderNo is declared final but is not used inside the wrapper, which forwards only the
        // exception.
        PaymentFactory.getPurchaseService().getApprovalAppNotify(userID, orderNo, sn, state, sign, signType, new ApprovalAppNotifyListener() {
            @Override
            public void onComplete(GPCException gpcException) {
                listener.onComplete(gpcException);
            }
        });
    }


    @Override
    public void getRustoreOrder(String userId, String gameId, String productId, String customizedPayload, PaymentItemsOrdersSerialListener listener) {
        // Unlike the other order methods, the game id comes from the caller and the payload is a
        // body parameter, so the extra map sent below stays empty.
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("user_id", userId);
        requestParam.put("game_id", gameId);
        requestParam.put("product_id", productId);
        requestParam.put("payload", customizedPayload);

        HashMap<String, String> extraData = new HashMap<>();

        serviceClient.postRequest("/pay/gateway/rustore/app/create", requestParam, extraData, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        if (gpcException.isOccurred()) {
                            listener.onPaymentItemsOrdersSerialFinished(gpcException, null);
                        } else {
                            try {
                                LogUtils.d(getTag(), "responseString:" + responseString);
                                // Parses with generatorV2 rather than generator, so this
                                // endpoint's response envelope is read by the V2 parser.
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generatorV2(responseString);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    // The order id is read from "order_id". A missing field throws
                                    // JSONException and is reported as PARSE_ERROR_CODE.
                                    String orderId = jsonObject.getString("order_id");
                                    listener.onPaymentItemsOrdersSerialFinished(gpcException, orderId);
                                } else {
                                    GPCException error = generalResponse.createException();
                                    listener.onPaymentItemsOrdersSerialFinished(error, null);
                                }
                            } catch (Exception e) {
                                LogUtils.e(getTag(), "", e);
                                listener.onPaymentItemsOrdersSerialFinished(GPCException.exception(PARSE_ERROR_CODE + ""), null);
                            }
                        }
                    }
                });

    }

    @Override
    public void getWeChatOrder(String userId, String itemId, String itemName, String winAppID, String quantity, String customizedPayload, final PaymentAdvanceOrderDataListener listener) {
        // The body carries quantity and item name in addition to the usual game, user and item
        // ids. winAppID is not added to any parameter map.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        HashMap<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("game_id", gameId);
        requestParam.put("user_id", userId);
        requestParam.put("item_id", itemId);
        requestParam.put("quantity", quantity);
        requestParam.put("item_name", itemName);

        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("payload", customizedPayload);

        serviceClient.postRequest("/pay/gateway/wechat/app/create", requestParam, extraData, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        if (gpcException.isOccurred()) {
                            listener.onPaymentLoadDataFinished(gpcException, false, null);
                        } else {
                            try {

                                LogUtils.d(getTag(), "responseString:" + responseString);
                                GPCGeneralResponse gpcGeneralResponse = GPCGeneralResponse.generator(responseString);
                                if (gpcGeneralResponse.isSuccess()) {
                                    // On success the raw data string is handed over unparsed, with
                                    // the flag true; interpreting it is left to the listener.
                                    listener.onPaymentLoadDataFinished(GPCException.noneException(), true, gpcGeneralResponse.getData());
                                } else {
                                    // On a server error the third argument carries the error
                                    // message, or "" when the response has no error object,
                                    // together with the flag false.
                                    String message = "";
                                    if (gpcGeneralResponse.getError() != null) {
                                        message = gpcGeneralResponse.getError().getMessage();
                                    }
                                    GPCException error = gpcGeneralResponse.createException();
                                    listener.onPaymentLoadDataFinished(error, false, message);
                                }
                            } catch (Exception e) {
                                LogUtils.e(getTag(), "", e);
                                // Any exception, including an unparsable body, becomes
                                // PARSE_ERROR_CODE with the flag false and null data.
                                listener.onPaymentLoadDataFinished(GPCException.exception(PARSE_ERROR_CODE + ""), false, null);
                            }
                        }
                    }
                });
    }

    @Override
    public void getWeChatQRPay(String userId, String itemId, String quantity, String customizedPayload, final PaymentQRPayListener listener) {
        // Same flow as getAlipayQRPay; only the gateway path differs.
        String requestPath = "/pay/gateway/wechat/qrpay/create";
        postQRPayOrder(requestPath, userId, itemId, quantity, customizedPayload, listener);
    }

    @Override
    public void getWeChatWaitingForQRPay(String orderNumber, int timeout, PaymentQRWaitingForPayListener listener) {
        // Same polling flow as getAlipayWaitingForQRPay; only the path differs.
        String requestPath = "/pay/gateway/wechat/qrpay/waiting_for_pay";
        pollQRPayStatus(requestPath, orderNumber, timeout, listener);
    }

    @Override
    public void loadItemsAndUserLimit(final String userId, final String payMethod, final String customizedLabels, final boolean needTemporaryRetry, final PaymentItemsAndUserLimitListener listener) {
        // Creates a new loader for every call, so its completion flags start fresh for each pair
        // of requests.
        ItemsAndLimitLoader loader = new ItemsAndLimitLoader(listener);
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // Both requests are started back to back without waiting. The loader reports to the
        // listener only after both callbacks have arrived, in whichever order they finish.
        loader.loadItems(this, userId, payMethod, customizedLabels, needTemporaryRetry);
        // The configured game id is passed in the deviceId position, so requestUserLimit sends it
        // as the g_id parameter.
        loader.loadLimitState(this, userId, gameId, payMethod, needTemporaryRetry);
    }

    @Override
    public void requestLimitState(String userId, String deviceId, int pcId, GPCPurchaseRestriction restriction, String payMethod, final PaymentLimitStateWithPriorityListener listener) {
        // Requests the monthly limit with anti-addiction enabled (1), time range "month", the
        // restriction's monthly quota and one immediate retry. The returned list is then reduced
        // to a single result for the listener.
        requestUserLimit(userId, deviceId, pcId, 1, "month", restriction.getMonthly(), payMethod, true, new GPCPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(GPCException gpcException, List<GPCPaymentLimitStateResult> result) {
                // A request failure is passed on with no result.
                if (gpcException.isOccurred()) {
                    listener.onPaymentLimitStateFinished(gpcException, null);
                    return;
                }

                // A null list without an exception should not come from requestUserLimit, so it is
                // reported as UNKNOWN_ERROR_CODE.
                if (result == null) {
                    LogUtils.e(getTag(), "Unknown error!");
                    listener.onPaymentLimitStateFinished(GPCException.exception(UNKNOWN_ERROR_CODE + ""), null);
                    return;
                }

                // An empty list means no limits apply. A "None, not limited, empty message" result
                // is built so the listener never receives null on success.
                if (result.size() == 0) {
                    GPCPaymentLimitStateResult gpcPaymentLimitStateResult = new GPCPaymentLimitStateResult();
                    gpcPaymentLimitStateResult.setLimitation(GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone);
                    gpcPaymentLimitStateResult.setLimit(false);
                    gpcPaymentLimitStateResult.setMessage("");
                    listener.onPaymentLimitStateFinished(gpcException, gpcPaymentLimitStateResult);

                } else {
                    int resultSize = result.size();
                    // The first entry marked as limiting wins, in the order the server listed
                    // them. For example, [{device, limit false}, {run out of quota, limit true}]
                    // returns the quota entry.
                    for (int i = 0; i < resultSize; i++) {
                        GPCPaymentLimitStateResult gpcPaymentLimitStateResult = result.get(i);

                        if (gpcPaymentLimitStateResult.isLimit()) {
                            listener.onPaymentLimitStateFinished(GPCException.noneException(), gpcPaymentLimitStateResult);
                            return;
                        }
                    }
                    // No entry was limiting, so the same "None" result as for an empty list is
                    // returned.
                    GPCPaymentLimitStateResult gpcPaymentLimitStateResult = new GPCPaymentLimitStateResult();
                    gpcPaymentLimitStateResult.setLimitation(GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone);
                    gpcPaymentLimitStateResult.setLimit(false);
                    gpcPaymentLimitStateResult.setMessage("");
                    listener.onPaymentLimitStateFinished(GPCException.noneException(), gpcPaymentLimitStateResult);
                }
            }
        });
    }

    //Limit State(使用refactor版本)
    @Override
    public void requestLimitState(String userId, String deviceId, int pcId, int antiAddictionEnabled, float amountQuota, String payMethod, final GPCPaymentLimitStateListener listener) {
        // Always allows one temporary retry. It passes no time range, so anti_addiction_time_range
        // is not sent.
        requestUserLimitWithQuota(userId, deviceId, pcId, antiAddictionEnabled, amountQuota, payMethod, true, listener);
    }

    /**
     * Widens the float quota to double and passes a null time range. ItemsAndLimitLoader calls
     * this directly with -1 values.
     */
    public void requestUserLimitWithQuota(String userId, String deviceId, int pcId, int antiAddictionEnabled, float amountQuota, String payMethod, boolean mayNeedTemporaryRetry, GPCPaymentLimitStateListener listener) {
        requestUserLimit(userId, deviceId, pcId, antiAddictionEnabled, null, amountQuota, payMethod, mayNeedTemporaryRetry, listener);
    }

    /**
     * Sends a limit query and converts each returned entry into a GPCPaymentLimitStateResult. The
     * listener receives the whole list unfiltered, including entries whose limit flag is false.
     */
    public void requestUserLimit(String userId, String deviceId, int pcId, int antiAddictionEnabled, String antiAddictionTimeRange, double amountQuota, String payMethod, boolean mayNeedTemporaryRetry, final GPCPaymentLimitStateListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("g_id", deviceId);
        params.put("pay_method", payMethod);
        // A negative value means "omit": the loader passes -1 for pcId, antiAddictionEnabled and
        // amountQuota, so only user_id, g_id and pay_method are sent then.
        if (pcId >= 0) params.put("pc_id", "" + pcId);
        if (antiAddictionEnabled >= 0)
            params.put("anti_addiction_enabled", "" + antiAddictionEnabled);
        if (!TextUtils.isEmpty(antiAddictionTimeRange))
            params.put("anti_addiction_time_range", antiAddictionTimeRange);
        // Uses >= 0, so a quota of 0 is sent as "0.0", while antiAddiction sends a quota only when
        // it is above 0.
        if (amountQuota >= 0)
            params.put("anti_addiction_pcq", "" + amountQuota);
        // CLOSE means no retry. IMMEDIATELY_ONCE is chosen only when the caller allows one
        // temporary retry.
        HTTPRetryStrategy httpRetryStrategy = HTTPRetryStrategy.CLOSE;
        if (mayNeedTemporaryRetry) {
            httpRetryStrategy = HTTPRetryStrategy.IMMEDIATELY_ONCE;
        }
        // Uses the refactor client with 5000 connect and read timeouts, shorter than the 15000
        // defaults used by the other POSTs.
        serviceClientRefactor.getRequest("/pay/hub/get_user_limit", params, 5000, 5000, httpRetryStrategy,
                new DeviceInfoHeaderDelegate(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        // With no listener the response is ignored completely, without even
                        // logging it.
                        if (listener == null) {
                            //NOP
                        } else {
                            if (gpcException.isOccurred()) {

                                listener.onPaymentLimitStateFinished(gpcException, null);

                            } else {
                                LogUtils.d(getTag(), "responseString:" + responseString);
                                try {
                                    GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseString);
                                    if (generalResponse.isSuccess()) {
                                        List<GPCPaymentLimitStateResult> result = new ArrayList<GPCPaymentLimitStateResult>();
                                        // The data must be a JSON array of objects, each with an
                                        // int "type", a boolean "limit" and a string "message".
                                        // Any missing field throws, and the whole list is reported
                                        // as PARSE_ERROR_CODE.
                                        JSONArray jsonArray = new JSONArray(generalResponse.getData());
                                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            GPCPaymentLimitStateResult gpcPaymentLimitStateResult = new GPCPaymentLimitStateResult();

                                            int type = jsonObject.getInt("type");
                                            GPCPaymentPurchaseLimitation limitation;

                                            // Server types map as 20 to device, 11 to run out of
                                            // quota and 10 to user. Any other number becomes None
                                            // but is still added with its limit flag.
                                            switch (type) {
                                                case 20:
                                                    limitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationDevice;
                                                    break;
                                                case 11:
                                                    limitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationRunOutOfQuota;
                                                    break;
                                                case 10:
                                                    limitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationUser;
                                                    break;
                                                default:
                                                    limitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone;
                                                    break;
                                            }

                                            gpcPaymentLimitStateResult.setLimitation(limitation);
                                            gpcPaymentLimitStateResult.setLimit(jsonObject.getBoolean("limit"));
                                            gpcPaymentLimitStateResult.setMessage(jsonObject.getString("message"));
                                            result.add(gpcPaymentLimitStateResult);
                                        }
                                        // A fresh "none" exception signals success. The list may
                                        // be empty if the server returned an empty array.
                                        listener.onPaymentLimitStateFinished(GPCException.noneException(), result);
                                    } else {
                                        GPCException error = generalResponse.createException();
                                        listener.onPaymentLimitStateFinished(error, null);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("", "", e);
                                    listener.onPaymentLimitStateFinished(GPCException.exception(PARSE_ERROR_CODE + ""), null);
                                }
                            }
                        }
                    }
                });
    }

    //Payment Items
    public void requestCardList(String accessToken, String payMethod, String customizedLabels, boolean needTemporaryRetry, final PaymentItemsListener listener) {
        // Requests the purchasable card and sub-card lists. The access token is sent as user_id.
        // When the network result is unusable, cached content is used if there is any.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        //合规性审查
        if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.w(TAG, "合规性审查中，使用送审渠道");
            payMethod = "approval";
        }

        final HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("game_id", gameId);
        requestParams.put("pay_method", payMethod);
        requestParams.put("user_id", accessToken);
        // Labels are sent only when non-empty.
        if (!TextUtils.isEmpty(customizedLabels)) requestParams.put("labels", customizedLabels);

        int connectTimeout = DEFAULT_CONNECT_TIMEOUT, readTimeout = DEFAULT_READ_TIMEOUT;

        // For these three pay methods the timeouts drop to 4000 connect and 6000 read; every other
        // method keeps 15000 for both.
        if ("android".equals(payMethod) || "amazonmobile".equals(payMethod) || "samsung".equals(payMethod)) {
            connectTimeout = 4000;
            readTimeout = 6000;
        }

        HTTPRetryStrategy httpRetryStrategy = HTTPRetryStrategy.CLOSE;
        if (needTemporaryRetry) {
            httpRetryStrategy = HTTPRetryStrategy.IMMEDIATELY_ONCE;
        }

        //For Refactor
        serviceClientRefactor.getRequestWithCache("/pay/hub/get_card_list", requestParams, connectTimeout, readTimeout, httpRetryStrategy,
                new DeviceInfoHeaderDelegate(),
                new ILegacyServiceClient.GeneralCacheRequestListener() {
                    // Fallback path for every failure of the network request. Empty cache content
                    // ends with onComplete, the given exception and null lists. Cached content
                    // that parses as a success goes to onCompleteCacheData. Cached content that
                    // reports failure or does not parse ends with onComplete and the given
                    // exception.
                    public void onCacheData(GPCException gpcException, String contentCache) {
                        LogUtils.d(getTag(), "onCacheData:" + (contentCache == null ? 0 : contentCache.length()));
                        if (TextUtils.isEmpty(contentCache)) {
                            listener.onComplete(gpcException, null, null);
                        } else {
                            try {
                                GPCGeneralResponse gpcGeneralResponse = GPCGeneralResponse.generator(contentCache);
                                if (gpcGeneralResponse.isSuccess()) {
                                    JSONObject cardListAndSubCardListData = new JSONObject(gpcGeneralResponse.getData());
                                    List<GPCGameItem> cardList = parseCardList(cardListAndSubCardListData, false);
                                    List<GPCGameItem> subCardList = parseSubCardList(cardListAndSubCardListData, false);
                                    // The exception from the failed network attempt travels with
                                    // the cached lists. ItemsAndLimitLoader marks this result as
                                    // from cache and reports it through
                                    // onPaymentItemsLoadFinishedWithCache.
                                    listener.onCompleteCacheData(gpcException, cardList, subCardList);
                                } else {
                                    // A cached response that itself reported failure is treated
                                    // like having no cache.
                                    listener.onComplete(gpcException, null, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(getTag(), "", e);
                                listener.onComplete(gpcException, null, null);
                            }
                        }
                    }

                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString, String contentCache) {
                        // The null check here covers the fallback calls below as well, since
                        // onCacheData is reached only from this method in the shown code.
                        if (listener == null) {
                            //NOP
                        } else {
                            // A transport failure falls back to the cached content instead of
                            // reporting the error directly.
                            if (gpcException.isOccurred()) {
                                onCacheData(gpcException, contentCache);
                            } else {
                                LogUtils.d(getTag(), "responseString:" + responseString);
                                try {
                                    GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseString);
                                    if (generalResponse.isSuccess()) {
                                        JSONObject cardListAndSubCardListData = new JSONObject(generalResponse.getData());
                                        // true tells GPCGameItem.createFromJsonV2 that these items
                                        // come from a live response; the cache path passes false.
                                        List<GPCGameItem> cardList = parseCardList(cardListAndSubCardListData, true);
                                        List<GPCGameItem> subCardList = parseSubCardList(cardListAndSubCardListData, true);
                                        listener.onComplete(gpcException, cardList, subCardList);
                                    } else {
                                        // A server-reported failure also falls back to the cache,
                                        // carrying the server's exception.
                                        GPCException error = generalResponse.createException();
                                        onCacheData(error, contentCache);
                                    }
                                } catch (JSONException e) {
                                    LogUtils.e(getTag(), "", e);
                                    //build PARSE_EXCEPTION
                                    gpcException = GPCExceptionUtils.instantiatedException("120103", "20");
                                    onCacheData(gpcException, contentCache);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Never returns null: a missing or JSON-null "card_list" gives an empty list. Otherwise the
     * value is read as text and parsed again as an array by parseGameItems.
     */
    public List<GPCGameItem> parseCardList(JSONObject processData, boolean fromNetworkResponse) throws JSONException {
        List<GPCGameItem> cardList = null;
        if (processData.isNull("card_list")) {
            cardList = new ArrayList<GPCGameItem>();
        } else {
            cardList = parseGameItems(processData.getString("card_list"), fromNetworkResponse);
        }
        return cardList;
    }

    /**
     * Same rule for "sub_card_list": a missing or null value gives an empty list, never null.
     */
    public List<GPCGameItem> parseSubCardList(JSONObject subCardListData, boolean fromNetworkResponse) throws JSONException {
        List<GPCGameItem> subCardList = null;
        if (subCardListData.isNull("sub_card_list")) {
            subCardList = new ArrayList<GPCGameItem>();
        } else {
            subCardList = parseGameItems(subCardListData.getString("sub_card_list"), fromNetworkResponse);
        }
        return subCardList;
    }

    /**
     * Parses every element as a JSON object, in array order. An empty array gives an empty list. A
     * malformed string or a non-object element throws JSONException to the caller, which
     * requestCardList turns into the cache fallback.
     */
    public List<GPCGameItem> parseGameItems(String gameItemJSONString, boolean fromNetworkResponse) throws JSONException {
        JSONArray itemsJsonArray = new JSONArray(gameItemJSONString);
        List<GPCGameItem> gameItemList = new ArrayList<GPCGameItem>();
        // fromNetworkResponse is passed unchanged to every item, so a whole list is always marked
        // as either live or cached.
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            GPCGameItem gameItem = GPCGameItem.createFromJsonV2(itemsJsonArray.getJSONObject(i), fromNetworkResponse);
            gameItemList.add(gameItem);
        }
        return gameItemList;
    }

    /**
     * Shared by both QR creation methods. The item id is sent as pc_id, not item_id, and the
     * payload goes in the extra map. On success the listener receives a GPCQRPayResponse.
     */
    public void postQRPayOrder(String requestPath, String userId, String itemId, String quantity, String customizedPayload, final PaymentQRPayListener listener) {
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        HashMap<String, String> bodyParamsMap = new HashMap<String, String>();
        bodyParamsMap.put("user_id", userId);
        bodyParamsMap.put("game_id", gameId);
        bodyParamsMap.put("pc_id", itemId);
        bodyParamsMap.put("quantity", quantity);
        HashMap<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("payload", customizedPayload);
        serviceClient.postRequest(requestPath, bodyParamsMap, extraMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        // The response is logged before the exception check, so failures are
                        // logged as well.
                        LogUtils.d(getTag(), "responseString:" + responseString);
                        if (gpcException.isOccurred()) {
                            listener.onFailed(gpcException);
                        } else {
                            try {
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseString);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    GPCQRPayResponse qrPayResponse = new GPCQRPayResponse();
                                    // code_url and sn are optional in the response; an absent or
                                    // null field leaves the matching property unset rather than
                                    // failing the parse.
                                    if (!jsonObject.isNull("code_url")) {
                                        qrPayResponse.setCodeURL(jsonObject.getString("code_url"));
                                    }
                                    if (!jsonObject.isNull("sn")) {
                                        qrPayResponse.setSn(jsonObject.getString("sn"));
                                    }
                                    listener.onSuccess(qrPayResponse);
                                } else {
                                    GPCException error = generalResponse.createException();
                                    listener.onFailed(error);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(getTag(), "", e);
                                // Only JSONException is mapped to PARSE_ERROR_CODE here, matching
                                // the handling in postQRPayOrder's sibling methods.
                                listener.onFailed(GPCException.exception(PARSE_ERROR_CODE + ""));
                            }
                        }

                    }
                });
    }

    /**
     * Asks the server for the state of order sn. timeout serves both as the HTTP read timeout and,
     * after integer division by 1000, as the "timeout" field: 30000 sends "30", 1500 sends "1",
     * and 999 sends "0".
     */
    public void pollQRPayStatus(String requestPath, String orderNumber, int timeout, final PaymentQRWaitingForPayListener listener) {
        LogUtils.d(TAG, "waitingForQRPay:" + timeout);
        HashMap<String, String> bodyParamsMap = new HashMap<String, String>();
        bodyParamsMap.put("sn", orderNumber);
        bodyParamsMap.put("timeout", "" + (timeout / 1000));
        HashMap<String, String> extraMap = new HashMap<String, String>();
        // Only the read timeout is replaced by the caller's value; the connect timeout stays at
        // the default.
        serviceClient.postRequest(requestPath, bodyParamsMap, extraMap, DEFAULT_CONNECT_TIMEOUT, timeout, new GPCDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(GPCException gpcException, Integer responseCode, String responseString) {
                        LogUtils.d(getTag(), "responseString:" + responseString);
                        if (gpcException.isOccurred()) {
                            listener.onFailed(gpcException);
                        } else {
                            try {
                                GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(responseString);
                                if (generalResponse.isSuccess()) {
                                    JSONObject jsonObject = new JSONObject(generalResponse.getData());
                                    GPCQRWaitingForPayResult qrWaitingForPayResult = new GPCQRWaitingForPayResult();
                                    // Only the exact state "paid" sets paid to true; any other
                                    // state sets false. When "state" is absent or null, paid is
                                    // left at the result object's initial value.
                                    if (!jsonObject.isNull("state")) {
                                        String state = jsonObject.getString("state");
                                        if ("paid".equals(state))
                                            qrWaitingForPayResult.setPaid(true);
                                        else
                                            qrWaitingForPayResult.setPaid(false);
                                    }
                                    listener.onSuccess(qrWaitingForPayResult);
                                } else {
                                    GPCException error = generalResponse.createException();
                                    listener.onFailed(error);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(getTag(), "", e);
                                listener.onFailed(GPCException.exception(PARSE_ERROR_CODE + ""));
                            }
                        }

                    }
                });
    }

    /**
     * Merges the item-list and user-limit results for one loadItemsAndUserLimit call. Each request
     * callback fills its own LoadResult, marks it done and calls dispatchIfReady, and the listener
     * is called once both are done. The done flags are never reset, so each instance serves a
     * single pair of requests.
     */
    public static class ItemsAndLimitLoader {
        /**
         * value holds the exception, data the card list and extra the sub-card list.
         */
        public LoadResult<GPCException, List<GPCGameItem>, List<GPCGameItem>> itemsResult =
                new LoadResult<GPCException, List<GPCGameItem>, List<GPCGameItem>>();
        /**
         * value holds the exception and data the limit entries. extra is Void and never set.
         */
        public LoadResult<GPCException, List<GPCPaymentLimitStateResult>, Void> limitResult =
                new LoadResult<GPCException, List<GPCPaymentLimitStateResult>, Void>();
        public PaymentItemsAndUserLimitListener listener;

        public ItemsAndLimitLoader(PaymentItemsAndUserLimitListener listener) {
            this.listener = listener;
        }

        /**
         * paymentName is passed on as requestCardList's payMethod, so compliance review can still
         * override it there.
         */
        public void loadItems(PaymentServiceAGImpl gameService, String userId, String paymentName, String customizedLabels, boolean needTemporaryRetry) {
            gameService.requestCardList(userId, paymentName, customizedLabels, needTemporaryRetry, new PaymentItemsListener() {
                @Override
                public void onComplete(GPCException error, List<GPCGameItem> list, List<GPCGameItem> subList) {
                    LogUtils.d(getTag(), "loadItems finish.");
                    itemsResult.setDone(true);
                    // A live completion, including the no-cache failure path, is recorded as not
                    // from cache.
                    itemsResult.setFromCache(false);
                    itemsResult.setValue(error);
                    itemsResult.setData(list);
                    itemsResult.setExtra(subList);
                    dispatchIfReady();
                }

                @Override
                public void onCompleteCacheData(GPCException error, List<GPCGameItem> list, List<GPCGameItem> subList) {
                    LogUtils.d(getTag(), "loadItems finish with cache.");
                    itemsResult.setDone(true);
                    // Marks the result as cached; dispatchIfReady checks this flag before the
                    // error flag.
                    itemsResult.setFromCache(true);
                    itemsResult.setValue(error);
                    itemsResult.setData(list);
                    itemsResult.setExtra(subList);
                    dispatchIfReady();
                }
            });
        }

        /**
         * deviceId is sent as g_id. The three -1 values make requestUserLimitWithQuota omit pc_id,
         * anti_addiction_enabled and anti_addiction_pcq.
         */
        public void loadLimitState(PaymentServiceAGImpl gameService, String userId, String deviceId, String paymentName, boolean needTemporaryRetry) {
            // mayNeedTemporaryRetry follows needTemporaryRetry, so this request and the card-list
            // request share one retry choice.
            gameService.requestUserLimitWithQuota(userId, deviceId, -1, -1, -1, paymentName, needTemporaryRetry, new GPCPaymentLimitStateListener() {
                @Override
                public void onPaymentLimitStateFinished(GPCException gpcException, List<GPCPaymentLimitStateResult> list) {
                    LogUtils.d(getTag(), "requestLimitState finish.");
                    limitResult.setDone(true);
                    limitResult.setFromCache(false);
                    limitResult.setValue(gpcException);
                    limitResult.setData(list);
                    dispatchIfReady();
                }
            });
        }

        /**
         * Synchronized so the completion check and the dispatch run one caller at a time. It does
         * nothing until both results are marked done.
         */
        public synchronized void dispatchIfReady() {
            if (itemsResult.isDone() && limitResult.isDone()) {
                // Starts from None and ORs in the value of each limiting entry, so several limits
                // (for example device and user) are merged into one integer mask.
                int limit = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

                // Limits are counted only when the limit request succeeded with a list. A failed
                // limit request leaves the mask at None and does not block the item result.
                if (limitResult.getData() != null && !limitResult.getValue().isOccurred()) {
                    for (GPCPaymentLimitStateResult resultItem : limitResult.getData()) {
                        if (resultItem.isLimit()) {
                            LogUtils.i(getTag(), "limit:" + resultItem.getLimitation().getValue() + ", message:" + resultItem.getMessage());
                            limit |= resultItem.getLimitation().getValue();
                        }
                    }
                }

                // The constructor takes the sub-card list first and the card list second, the
                // reverse of how they are stored here.
                GPCGameItemAndUserLimit userLimit = new GPCGameItemAndUserLimit(itemsResult.getExtra(), itemsResult.getData(), limit);

                // The cache flag is checked first, so a cached result is delivered with its item
                // data even though its exception reports the network failure.
                if (itemsResult.isFromCache()) {
                    listener.onPaymentItemsLoadFinishedWithCache(itemsResult.getValue(), userLimit);
                } else if (itemsResult.getValue().isOccurred()) {
                    // A live failure with no cache gives the listener the error and no
                    // item-and-limit object.
                    listener.onPaymentItemsLoadFinished(itemsResult.getValue(), null);
                } else {
                    listener.onPaymentItemsLoadFinished(itemsResult.getValue(), userLimit);
                }
            }
        }

        /**
         * Plain holder for one asynchronous result: T is the exception, M the main data and N an
         * extra value. Its fields are public and its accessors are not synchronized.
         */
        public static class LoadResult<T, M, N> {
            /**
             * false until the matching request callback has run; dispatchIfReady waits for both
             * holders to reach true.
             */
            public boolean done = false;
            public boolean fromCache = false;
            public T value;
            public M data;
            public N extra;

            public boolean isFromCache() {
                return fromCache;
            }

            public boolean isDone() {
                return done;
            }

            public void setFromCache(boolean fromCache) {
                this.fromCache = fromCache;
            }

            public void setDone(boolean done) {
                this.done = done;
            }

            public N getExtra() {
                return extra;
            }

            public T getValue() {
                return value;
            }

            public M getData() {
                return data;
            }

            public void setExtra(N extra) {
                this.extra = extra;
            }

            public void setValue(T value) {
                this.value = value;
            }

            public void setData(M data) {
                this.data = data;
            }
        }
    }
}
