/*
 * Sends subscription requests for Android purchases to the payment gateway as HTTP POST calls and
 * turns each reply into a callback on the caller's listener. Each of the three operations fills a
 * parameter map (notifications also fill a body map) and builds a request with the headers from
 * headersDelegate. It attaches an anonymous RequestFinishListenerWrapper and hands the built
 * request to the service call from ModulesManager. The wrapper parses the raw reply and routes it
 * to onSuccess, onResponseError or onErrorCode, and each operation maps those three cases to its
 * own listener result. buildCheckResult turns a check reply into a GPCCheckSubscriptionResult and
 * is used for both successful and gateway-error replies.
 */
package com.garbelix.sdk.payment;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.sdk.payment.service.bean.GPCCheckSubscriptionResult;
import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResult;
import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState;
import com.garbelix.sdk.payment.service.bean.GPCSubscriptionReceiptData;
import com.garbelix.sdk.payment.service.listener.GPCCheckSubscriptionListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionAvailableListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionNotifiedListener;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Subscription service class
 */
public class SubscriptionGatewayServiceAGImpl implements SubscriptionService {
    public static final String TAG = "SubscriptionGatewayServiceAGImpl";
    /**
     * Supplies the request headers, which are read when each request is built, so replacing this
     * public field only affects requests built afterwards.
     */
    public HTTPRequestHeadersDelegate headersDelegate = new DeviceInfoHeaderDelegate();

    /**
     * Subscribe status check
     */
    @Override
    public void checkSubscription(String uid,
                                  String gid,
                                  String tid,
                                  List<GPCSubscriptionReceiptData> receiptDataList,
                                  String payload,
                                  final GPCCheckSubscriptionListener listener) {
        // Parameters for the check request; the product goes under product_id here, while the
        // availability check sends it as item_id.
        Map<String, String> paramsPost = new HashMap<String, String>();
        paramsPost.put("user_id", uid);
        paramsPost.put("game_id", gid);
        paramsPost.put("product_id", tid);

        // With no receipts the server still receives a receipt_data field, holding an empty JSON
        // array "[]".
        if (receiptDataList == null || receiptDataList.size() == 0) {
            paramsPost.put("receipt_data", new JSONArray().toString());
        } else {
            JSONArray jsonArray = new JSONArray();
            // Each receipt's original JSON string is parsed and appended as an object. A receipt
            // whose string fails to parse is logged and left out, so two receipts with one bad
            // string send an array of one.
            for (GPCSubscriptionReceiptData receiptData : receiptDataList) {
                try {
                    jsonArray.put(new JSONObject(receiptData.getOriginalJson()));
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            paramsPost.put("receipt_data", jsonArray.toString());
        }

        paramsPost.put("payload", payload);


        // The wrapper below receives the finished request and splits it into the three callbacks
        // that this operation maps onto its listener.
        GPCServiceRequest.Builder requestBuilder = new GPCServiceRequestAGBuilder("/pay/gateway/android/sub/check_subscription")
                .heads(headersDelegate.getHeaders())
                .parameters(paramsPost)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestFinishListenerWrapper() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {

                            // buildCheckResult catches its own parse errors, so a reply missing a
                            // field yields a result with that field unset rather than an exception
                            // here.
                            GPCCheckSubscriptionResult gpcSubscriptionCheckResult = buildCheckResult(data);

                            listener.onResult(GPCException.noneException(), gpcSubscriptionCheckResult);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            // Any exception in this block ends in the fixed 5001 failure. This
                            // includes one thrown by the listener's own onResult, in which case
                            // onResult is called a second time.
                            onFailure();
                        }
                    }

                    @Override
                    public void onResponseError(GPCGeneralResponse generalResponse) {
                        try {
                            // On a gateway error the whole raw response text is parsed, not just a
                            // data part, so buildCheckResult reads its fields from the top level
                            // of the reply.
                            JSONObject data = new JSONObject(generalResponse.getRaw());

                            // The listener still gets a check result alongside the error, with the
                            // gateway's own error code as the third argument of the exception.
                            listener.onResult(GPCExceptionUtils.instantiatedException("121304", "10", generalResponse.getError().getCode()), buildCheckResult(data));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            onFailure();
                        }
                    }

                    // Transport failures and unparsable replies from the wrapper arrive here as a
                    // number, and the listener gets an error with a null result.
                    @Override
                    public void onErrorCode(int code) {
                        reportError("121302", code);
                    }


                    private void reportError(String dm, int code) {
                        listener.onResult(GPCExceptionUtils.instantiatedException("121302", "20", code), null);
                    }

                    // Fixed failure used when handling a reply throws; the result passed is null.
                    private void onFailure() {
                        listener.onResult(GPCExceptionUtils.instantiatedException("121303", "20", 5001), null);
                    }
                });


        // The built request is handed to the service call from ModulesManager, and the callbacks
        // above run when that call finishes.
        ModulesManager.serviceFactory().getServiceCall().call(requestBuilder.build());
    }

    @Override
    public void isSubscriptionAvailable(String uid,
                                        String gid,
                                        String tid,
                                        final GPCSubscriptionAvailableListener listener) {

        // Availability parameters; the product is sent under item_id.
        Map<String, String> paramsPost = new HashMap<>();
        paramsPost.put("user_id", uid);
        paramsPost.put("game_id", gid);
        paramsPost.put("item_id", tid);



        GPCServiceRequest.Builder requestBuilder = new GPCServiceRequestAGBuilder("/pay/gateway/trade/app/is_subscription_available")
                .heads(headersDelegate.getHeaders())
                .parameters(paramsPost)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestFinishListenerWrapper() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {

                            // A reply without a boolean is_available throws and is reported
                            // through onFailure, never as a plain false with a none-exception.
                            boolean isAvailable = data.getBoolean("is_available");

                            listener.onResult(GPCException.noneException(), isAvailable, null);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            onFailure();
                        }
                    }

                    // Failure result: availability false and no retry profile.
                    public final void onFailure() {
                        listener.onResult(GPCExceptionUtils.instantiatedException("120603", "20", 5001), false, null);
                    }

                    @Override
                    public void onResponseError(GPCGeneralResponse generalResponse) {
                        try {

                            // Only the gateway-error path hands the listener a retry profile,
                            // freshly constructed; the other failure paths pass null.
                            IGGRequestRetryProfile requestRetryProfile = new IGGRequestRetryProfile();

                            listener.onResult(GPCExceptionUtils.instantiatedException("120604", "10", generalResponse.getError().getCode()), false, requestRetryProfile);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            onFailure();
                        }
                    }

                    @Override
                    public void onErrorCode(int code) {
                        reportError("120502", code);
                    }


                    private void reportError(String dm, int code) {

                        listener.onResult(GPCExceptionUtils.instantiatedException("120602", "20", 5001), false, null);
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(requestBuilder.build());
    }

    @Override
    public void notifySubscription(GPCSDKConstant.PaymentType paymentType, String uid, String gid, String originalJson, String signature,
                                   String tid, String payload, final GPCSubscriptionNotifiedListener listener) {
        // Parameters sent as parameters(); the signed purchase JSON and the payload travel
        // separately in the body map.
        Map<String, String> paramsPost = new HashMap<>();

        paramsPost.put("user_id", uid);
        paramsPost.put("game_id", gid);
        paramsPost.put("signature", signature);
        paramsPost.put("transaction_id", tid);

        Map<String, String> jsonbody = new HashMap<>();


        jsonbody.put("payload", payload);
        jsonbody.put("signed_data", originalJson);

        // Code shared by both reply-handling paths below when processing a reply throws.
        final String dm = "120503";

        GPCServiceRequest.Builder requestBuilder = new GPCServiceRequestAGBuilder("/pay/gateway/android/sub/notify")
                .heads(headersDelegate.getHeaders())
                .body(jsonbody)
                .parameters(paramsPost)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestFinishListenerWrapper() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            GPCNotifySubscriptionResult notifySubscriptionResult = new GPCNotifySubscriptionResult();

                            // A success reply must carry u_id; without it getString throws and the
                            // listener gets a FAIL result with this method's code and 5001.
                            notifySubscriptionResult.state = GPCNotifySubscriptionResultState.SUCCESS;

                            notifySubscriptionResult.userId = data.getString("u_id");

                            listener.onResult(GPCException.noneException(), notifySubscriptionResult, null);
                        } catch (Exception e) {
                            reportError(dm, 5001);
                        }
                    }

                    @Override
                    public void onResponseError(GPCGeneralResponse generalResponse) {
                        try {
                            GPCNotifySubscriptionResult notifySubscriptionResult = new GPCNotifySubscriptionResult();

                            notifySubscriptionResult.state = GPCNotifySubscriptionResultState.FAIL;

                            // Only gateway errors hand the listener a retry profile; the other
                            // failure paths pass null.
                            IGGRequestRetryProfile requestRetryProfile = new IGGRequestRetryProfile();


                            listener.onResult(GPCExceptionUtils.instantiatedException("120504", "20", generalResponse.getError().getCode()), notifySubscriptionResult, requestRetryProfile);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            reportError(dm, 5001);
                        }
                    }

                    @Override
                    public void onErrorCode(int code) {
                        // Transport and parse failures pass their numeric code on to the
                        // exception.
                        reportError("120502", code);
                    }


                    // Every callback of this operation gives the listener a non-null result, and
                    // this shared path always sets it to FAIL with the code passed in.
                    public final void reportError(String dm, int code) {
                        GPCNotifySubscriptionResult notifySubscriptionResult = new GPCNotifySubscriptionResult();

                        notifySubscriptionResult.state = GPCNotifySubscriptionResultState.FAIL;

                        listener.onResult(GPCExceptionUtils.instantiatedException(dm, "20", code), notifySubscriptionResult, null);
                    }
                });

        ModulesManager.serviceFactory().getServiceCall().call(requestBuilder.build());
    }

    /**
     * Copies the optional fields of a check reply into a new result, leaving any field that is
     * absent or JSON null at the result's default. It works on a copy parsed from toString().
     * Every error is logged and swallowed by the outer Throwable catch, so a result is returned
     * even for malformed input and the declared JSONException never escapes.
     */
    public final GPCCheckSubscriptionResult buildCheckResult(JSONObject resultJson) throws JSONException {
        GPCCheckSubscriptionResult result = new GPCCheckSubscriptionResult();
        try {
            JSONObject data = new JSONObject(resultJson.toString());

            if (!data.isNull("changeable"))
                result.setChangeable(data.getBoolean("changeable"));

            if (!data.isNull("promotion_tag"))
                result.setPromotionTag(data.getString("promotion_tag"));

            if (!data.isNull("promotion_token"))
                result.setPromotionToken(data.getString("promotion_token"));

            if (!data.isNull("linked_product_id"))
                result.setLinkedProductId(data.getString("linked_product_id"));

            // Nothing reaches the result from expires_at unless a payload is present too. The
            // subscription payload, expiry included, is attached only at the end of the inner
            // block, so a missing or unparsable payload leaves it off.
            if (!data.isNull("expires_at")) {
                GPCSubscriptionPayload subscriptionPayload = new GPCSubscriptionPayload();
                subscriptionPayload.setExpiredAt(data.getLong("expires_at"));
                try {
                    if (!data.isNull("payload")) {
                        Map<String, String> paymentPayloadMap = new HashMap<>();
                        // payload arrives as a JSON string holding an object, so it is parsed a
                        // second time here.
                        String payloadString = data.getString("payload");
                        JSONObject jsonObject = new JSONObject(payloadString);
                        Iterator<String> it = jsonObject.keys();
                        // cha_id and server_id go into the payment payload's own fields and
                        // default to "" and 0 when absent, while every other key is kept as a
                        // string extra. Example: {"cha_id":"7","server_id":3,"lv":"5"} gives chaId
                        // "7", svrId 3 and extras {lv=5}.
                        String chaId = "";
                        int svrId = 0;
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = jsonObject.getString(key);
                            if ("cha_id".equals(key)) {
                                chaId = value;
                            } else if ("server_id".equals(key)) {
                                // server_id is read with getInt, so a non-numeric value throws and
                                // the whole payload is dropped from the result.
                                svrId = jsonObject.getInt(key);
                            } else {
                                paymentPayloadMap.put(key, value);
                            }
                        }
                        LogUtils.d(TAG, "subscribed cha_id：" + chaId + ", server_id:" + svrId);
                        IGGPaymentPayload gpcPaymentPayload = new IGGPaymentPayload(chaId, svrId);
                        //Extends payment payload
                        gpcPaymentPayload.getVaules().putAll(paymentPayloadMap);
                        subscriptionPayload.setAssociatedPaymentPayload(gpcPaymentPayload);
                        result.setSubscriptionPayload(subscriptionPayload);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Dispatches a finished request to the success, response error or error code callback.
     */
    public static abstract class RequestFinishListenerWrapper implements GPCServiceRequest.GPCServiceRequestFinishListener {

        public static final String TAG = "RFListenerWrapper";

        /**
         * Only when no transport error occurred is the raw text parsed as a general response. A
         * success reply's data goes to onSuccess as a JSON object, and any other reply goes to
         * onResponseError.
         */
        @Override
        public void onFinished(GPCException error, String raw, GPCServiceRequest.ResponseExtraData extraData) {
            //No network error: parse the general response
            if (!error.isOccurred()) {
                try {
                    GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(raw);
                    if (generalResponse.isSuccess()) {
                        // If the data text is not a JSON object, the catch below calls
                        // onErrorCode(5001). An exception escaping onSuccess or onResponseError
                        // ends there as well.
                        onSuccess(new JSONObject(generalResponse.getData()));
                    } else {
                        onResponseError(generalResponse);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    onErrorCode(5001);
                }
            } else {
                // A transport error whose code is not an integer is reported as 0.
                int errorCode = 0;
                try {
                    errorCode = error.getCodeInteger();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                onErrorCode(errorCode);
            }

        }

        /**
         * Receives the data part of a successful reply, already parsed into a JSON object.
         */
        public abstract void onSuccess(JSONObject data);

        public abstract void onResponseError(GPCGeneralResponse generalResponse);

        public abstract void onErrorCode(int code);
    }
}
