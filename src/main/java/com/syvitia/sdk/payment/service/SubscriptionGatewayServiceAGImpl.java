/*
 * Sends subscription requests to the payment gateway and turns each response into a listener
 * result with an error, a state or flag, and a retry profile. notifySubscription reports a
 * purchased subscription, and isSubscriptionAvailable asks whether a product's subscription can be
 * used. Both attach the device headers from IGGDeviceInfoHeaderDelegate. Both route responses
 * through SubscriptionRequestFinishWrapper, which splits them into success, server error and
 * transport failure. Only the server-error paths (other than code 120413) pass a non-null
 * IGGRequestRetryProfile.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.service.bean.IGGNotifySubscriptionResult;
import com.syvitia.sdk.payment.service.bean.IGGNotifySubscriptionResultState;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;
import com.syvitia.sdk.payment.service.listener.IGGSubscriptionAvailableListener;
import com.syvitia.sdk.payment.service.listener.IGGSubscriptionNotifiedListener;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SubscriptionGatewayServiceAGImpl implements SubscriptionService {

    private static final String TAG = "SubscriptionGatewayServiceAGImpl";
    private HTTPRequestHeadersDelegate headerDelegate;

    public SubscriptionGatewayServiceAGImpl(){
        headerDelegate = new IGGDeviceInfoHeaderDelegate();
    }

    /**
     * 通知游戏购买订阅商品的结果给服务器
     * @param paymentType: 平台
     * @param iggId: 用户 ID
     * @param gameId: 游戏 ID
     * @param signedData: 商品订阅购买成功信息中的 signed_data
     * @param signature:商品订阅购买成功信息中的 signature
     * @param transactionId: 商品订阅 id
     * @param payload: 随机码
     * @param listener: 回调函数，用于监听购买提交处理结果
     */
    @Override
    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId, String signedData, String signature, String transactionId, String payload, final IGGSubscriptionNotifiedListener listener) {
        // Signature and transaction id go in the parameters, while the payload and signed data go
        // in the body. paymentType is not sent.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("iggid", iggId);
        parameters.put("game_id", gameId);
        parameters.put("signature", signature);
        parameters.put("transaction_id", transactionId);

        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("payload", payload);
        requestBody.put("signed_data", signedData);


        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/pay/gateway/android/sub/notify");
        IGGServiceRequest request = builder.heads(headerDelegate.getHeaders()).body(requestBody)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new SubscriptionRequestFinishWrapper() {
                    @Override
                    public void onSuccess(JSONObject responseData) {
                        // On success, the response data must contain "u_id". If it is missing,
                        // getString throws and the caller gets a FAIL result with code 120503 and
                        // subcode 5001.
                        try{
                            IGGNotifySubscriptionResult subscriptionResult = new IGGNotifySubscriptionResult();
                            subscriptionResult.state = IGGNotifySubscriptionResultState.SUCCESS;
                            subscriptionResult.IGGID = responseData.getString("u_id");
                            listener.onResult(IGGException.noneException(), subscriptionResult, null);
                        }catch (Exception e){
                            notifyFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onError(IGGGeneralResponse responseData) {
                        try{
                            IGGNotifySubscriptionResult subscriptionResult = new IGGNotifySubscriptionResult();
                            // Server code 120413 (commented as a repeated subscription) is
                            // reported as a success with no error. IGGID is left unset in this
                            // case, unlike the plain success path.
                            if(responseData.getError().getCode() == 120413){ /* 重复订阅 */
                                subscriptionResult.state = IGGNotifySubscriptionResultState.SUCCESS;
                                listener.onResult(IGGException.noneException(), subscriptionResult, null);
                            }else{
                                subscriptionResult.state = IGGNotifySubscriptionResultState.FAIL;
                                // A new default retry profile is attached only on this path. The
                                // server's code becomes the subcode of error 120504 with category
                                // "20".
                                IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException("120504", "20", responseData.getError().getCode()), subscriptionResult, retryProfile);
                            }

                        }catch (Exception e){
                            LogUtils.e(TAG, "", e);
                            notifyFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Transport failures and unparsable responses both arrive here, and report
                        // error 120502 with the code given by the wrapper.
                        notifyFailure("120502", errorCode);
                    }

                    // Builds a FAIL result with a null retry profile. The first argument is the
                    // error code and the second is the subcode.
                    private void notifyFailure(String errorCode, int subcode){
                        IGGNotifySubscriptionResult subscriptionResult = new IGGNotifySubscriptionResult();
                        subscriptionResult.state = IGGNotifySubscriptionResultState.FAIL;
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(errorCode, "20", subcode), subscriptionResult, null);
                    }
                }).build();
        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * 查询手机用户的购买订阅是否可用
     * @param iggId: 用户 ID
     * @param gameId: 游戏 ID
     * @param productId: 商品 ID
     * @param listener: 回调函数，用于监听请求处理结果
     */
    @Override
    public void isSubscriptionAvailable(String iggId, String gameId, String productId, final IGGSubscriptionAvailableListener listener) {
        // All three values are request parameters. The POST has no body.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("iggid", iggId);
        parameters.put("game_id", gameId);
        parameters.put("item_id", productId);

        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/pay/gateway/trade/app/is_subscription_available");
        IGGServiceRequest request = builder.heads(headerDelegate.getHeaders())
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new SubscriptionRequestFinishWrapper() {
                    @Override
                    public void onSuccess(JSONObject responseData) {
                        try{
                            // A missing or non-boolean "is_available" throws, and the caller gets
                            // false with error 120603 and subcode 5001.
                            boolean isSubscriptionAvailable = responseData.getBoolean("is_available");
                            listener.onResult(IGGException.noneException(), isSubscriptionAvailable, null);
                        }catch (Exception e){
                            LogUtils.e(TAG, "", e);
                            notifyUnavailable();
                        }
                    }

                    @Override
                    public void onError(IGGGeneralResponse responseData) {
                        try{
                            IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
                            // Server errors report false with error 120604, category "10", the
                            // server's code as subcode, and a new retry profile.
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("120604", "10", responseData.getError().getCode()) , false, retryProfile);
                        }catch (Exception e){
                            LogUtils.e(TAG, "", e);
                            notifyUnavailable();
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Transport and parse failures report false with error 120602, subcode
                        // 5001 and no retry profile.
                        notifyFailure("120502", errorCode);
                    }

                    private void notifyFailure(String errorCode, int subcode){
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120602", "20", 5001), false, null);
                    }

                    private void notifyUnavailable(){
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120603", "20", 5001), false, null);
                    }
                }).build();
        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * Unlike the purchase wrapper, this one parses through IGGGeneralResponse, and success
     * handlers receive only the response's data object. A parse failure calls onFail(5001). A
     * transport error calls onFail with the exception's integer code, or 0 if that code cannot be
     * read.
     */
    private static abstract class SubscriptionRequestFinishWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener{
        private static final String TAG = "RFListenerWrapper";

        @Override
        public void onFinished(IGGException e, String responseStr) {
            if(!e.isOccurred()){
                try{
                    IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseStr);
                    if(generalResponse.isSuccess()){
                        // getData is parsed again as its own JSONObject, so a data value that is
                        // not a JSON object text throws and ends in onFail(5001).
                        onSuccess(new JSONObject(generalResponse.getData()));
                    }else{
                        onError(generalResponse);
                    }
                }catch (Exception e2){
                    LogUtils.e(TAG, "", e2);
                    onFail(5001);
                }
            }else{
                int errorCode = 0;
                try{
                    errorCode = e.getCodeInteger();
                }catch (Exception e2){
                    LogUtils.e(TAG, "", e2);
                }
                onFail(errorCode);
            }
        }
        public abstract void onSuccess(JSONObject responseData);
        public abstract void onError(IGGGeneralResponse responseData);
        public abstract void onFail(int errorCode);

    }

}
