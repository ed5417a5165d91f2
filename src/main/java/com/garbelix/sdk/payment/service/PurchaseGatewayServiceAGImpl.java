/*
 * Sends store purchases to the gateway and turns its answers into results. submit, submitAmazon
 * and getApprovalAppNotify each build query parameters and a body, then call post. post runs one
 * POST request and maps the raw response to an exception code plus a JSON data object. The submit
 * callbacks translate that pair: code -8 counts as an earlier delivery, other errors fail, and a
 * success carries a delivery state. One header delegate serves every request of an instance.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.DeviceInfoHeaderDelegate;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.garbelix.sdk.payment.service.listener.SubmittalFinishedListener;
import com.garbelix.sdk.service.helper.APIGateway_API;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Notifies the gateway of store purchases. The gateway verifies each purchase with its store
 * (Google Play and Huawei by the purchase signature) and delivers the item; only then does the
 * listener get a result.
 */
public class PurchaseGatewayServiceAGImpl implements PurchaseService {

    public static final String TAG = "PurchaseGatewayServiceAGImpl";
    /**
     * Business code of an order the gateway has delivered before.
     */
    public static final int ALREADY_DELIVERED = -8;

    /**
     * The headers are read again each time post builds a request.
     */
    public HTTPRequestHeadersDelegate headersDelegate = new DeviceInfoHeaderDelegate();

    /**
     * Each payment type goes to its own notify path with its own fields. The listener gets a null
     * result when the gateway reports any error other than -8.
     */
    @Override
    public void submit(GPCSDKConstant.PaymentType paymentType, final GPCPaymentClientPurchase purchase, String gameId, final String userId, String payload, final SubmittalFinishedListener listener) {
        // user_id and game_id go in the parameters for every store, and payload always goes in the
        // body.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        HashMap<String, String> body = new HashMap<>();
        body.put("payload", payload);
        String path;
        // SAMSUNG sends only the purchase id, and RUSTORE adds the order id; neither sends
        // signature data.
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            path = APIGateway_API.PAY_GATEWAY_SAMSUNG_APP_NOTIFY;
            parameters.put("purchase_id", purchase.getPurchaseId());
        } else if (paymentType == GPCSDKConstant.PaymentType.RUSTORE) {
            path = APIGateway_API.PAY_GATEWAY_RUSTORE_APP_NOTIFY;
            parameters.put("purchase_id", purchase.getPurchaseId());
            parameters.put("order_id", purchase.getOrderId());
        } else {
            // Google Play, Cafe Bazaar and Huawei send the signed purchase data for the gateway to
            // verify; the payment type tells it whose key signed them.
            path = APIGateway_API.PAY_GATEWAY_ANDROID_APP_NOTIFY;
            parameters.put("payment_type", paymentType.getName());
            body.put("signature", purchase.getSignature());
            body.put("signed_data", purchase.getOriginalJson());
        }
        LogUtils.d(TAG, "submit " + paymentType + " purchase:" + purchase.getOrderId());
        post(path, parameters, body, new ResultListener() {
            @Override
            public void onResult(GPCException exception, JSONObject data) {
                // An order delivered before (its consume may have failed) counts as delivered.
                boolean deliveredBefore = String.valueOf(ALREADY_DELIVERED).equals(exception.getCode());
                // Example: code "-8" sets deliveredBefore, skips this branch and reports DELIVERED
                // with the caller's userId. Code "5001" returns here with a null result.
                if (exception.isOccurred() && !deliveredBefore) {
                    listener.onPurchaseSubmittalFinished(exception, purchase, null);
                    return;
                }
                GPCPaymentGatewayResult result = new GPCPaymentGatewayResult();
                // data is null on any error, so the -8 case must not read it. Otherwise the
                // gateway's user_id is used, or an empty string if it is absent.
                result.setUserId(deliveredBefore ? userId : data.optString("user_id"));
                // "state": 0 acknowledged, 1 processing, 2 delivered.
                switch (deliveredBefore ? 2 : data.optInt("state")) {
                    case 1:
                        result.setDeliveryState(GPCPaymentDeliveryState.PROCESSING);
                        break;
                    case 2:
                        result.setDeliveryState(GPCPaymentDeliveryState.DELIVERED);
                        break;
                    // Any other state, or a missing one (optInt gives 0), falls back to
                    // acknowledged.
                    default:
                        result.setDeliveryState(GPCPaymentDeliveryState.REQUEST_ACK);
                        break;
                }
                // The result always goes out with a none exception, even for -8, so callers see a
                // success.
                listener.onPurchaseSubmittalFinished(GPCException.noneException(), purchase, result);
            }
        });
    }

    /**
     * The first flag says the receipt was taken and the second says it was delivered now. Success
     * gives true, true; -8 gives true, false; any other error gives false, false. The data object
     * is never read.
     */
    @Override
    public void submitAmazon(final String receiptId, String amazonUserId, String gameId, String userId, String itemId, String payload, final SubmittalAmazonOfPurchaseFinishedListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("item_id", itemId);
        parameters.put("amazon_user_id", amazonUserId);
        parameters.put("receipt_id", receiptId);
        HashMap<String, String> body = new HashMap<>();
        body.put("payload", payload);
        post(APIGateway_API.PAY_GATEWAY_AMAZON_APP_NOTIFY, parameters, body, new ResultListener() {
            @Override
            public void onResult(GPCException exception, JSONObject data) {
                // A receipt delivered before counts as taken, but not as delivered now.
                if (exception.isNone()) {
                    listener.onPurchaseSubmittalFinished(true, true, receiptId);
                } else if (String.valueOf(ALREADY_DELIVERED).equals(exception.getCode())) {
                    listener.onPurchaseSubmittalFinished(true, false, receiptId);
                } else {
                    listener.onPurchaseSubmittalFinished(false, false, receiptId);
                }
            }
        });
    }

    /**
     * Posts the order fields as parameters with an empty body and takes the game id from the
     * shared configuration, not from the caller. Only the exception is passed on.
     */
    @Override
    public void getApprovalAppNotify(String userID, String orderNo, String sn, String state, String sign, String signType, final ApprovalAppNotifyListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", userID);
        parameters.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        parameters.put("order_no", orderNo);
        parameters.put("sn", sn);
        parameters.put("state", state);
        parameters.put("sign", sign);
        parameters.put("sign_type", signType);
        post(APIGateway_API.PAY_GATEWAY_APPROVAL_APP_NOTIFY, parameters, new HashMap<String, String>(), new ResultListener() {
            @Override
            public void onResult(GPCException exception, JSONObject data) {
                listener.onComplete(exception);
            }
        });
    }

    public interface ResultListener {
        /**
         * A transport error keeps its code; a business error comes as its business code; a body
         * that cannot be read is 5001.
         */
        void onResult(GPCException exception, JSONObject data);
    }

    /**
     * The single request path for all three notify calls. The listener gets either an exception
     * with null data, or a none exception with a JSON object.
     */
    public final void post(String path, HashMap<String, String> parameters, HashMap<String, String> body, final ResultListener listener) {
        GPCServiceRequest request = new GPCServiceRequestAGBuilder(path)
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .body(body)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String raw, GPCServiceRequest.ResponseExtraData extraData) {
                        // A transport error is passed through with its own code and null data.
                        if (error.isOccurred()) {
                            listener.onResult(error, null);
                            return;
                        }
                        try {
                            GPCGeneralResponse response = GPCGeneralResponse.generator(raw);
                            if (response.isSuccess()) {
                                // An empty data string becomes an empty JSONObject, so success
                                // callers can read fields without a null check; optString and
                                // optInt then return their defaults.
                                String data = response.getData();
                                listener.onResult(GPCException.noneException(),
                                        data.isEmpty() ? new JSONObject() : new JSONObject(data));
                            } else {
                                // The business code becomes the exception code as a string, for
                                // example -8 becomes "-8"; this is how submit recognizes an
                                // earlier delivery.
                                listener.onResult(GPCException.exception(String.valueOf(response.getError().getCode())), null);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            // A body that cannot be parsed, or data that is not a JSON object, is
                            // reported as 5001.
                            listener.onResult(GPCException.exception("5001"), null);
                        }
                    }
                }).build();
        // The request is handed to the module's service call, and the finish listener above runs
        // when the request completes.
        ModulesManager.serviceFactory().getServiceCall().call(request);
    }
}
