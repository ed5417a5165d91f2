/*
 * Sends completed in-app purchases to the payment gateway so the server can record them. Google
 * Play and Huawei purchases post their signed data and signature. Samsung posts only a purchase id
 * and protocol version. Amazon and approval-code purchases use their own endpoints and result
 * mapping. Every request carries the device headers from IGGDeviceInfoHeaderDelegate and goes
 * through the service call from ModulesManager. Results come back asynchronously through the
 * listener each method is given.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.syvitia.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.syvitia.sdk.payment.service.listener.SubmittalFinishedListener;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PurchaseGatewayServiceAGImpl implements PurchaseService {

    private static final String TAG = "PurchaseGatewayServiceAGImpl";
    private static final String SAMSUNG_PAY_WAY_VERSION = "5.0";
    /**
     * Reused for every request; getHeaders is called once per request, so ids that change are
     * picked up on the next request.
     */
    private HTTPRequestHeadersDelegate deviceInfoHeaderDelegate;


    public PurchaseGatewayServiceAGImpl() {

        this.deviceInfoHeaderDelegate = new IGGDeviceInfoHeaderDelegate();

    }

    /**
     * 提交购买结果到服务器，以此服务器将第三方购买渠道发来的购买结果同步
     * @param type: 平台
     * @param purchase：商品购买成功信息
     * @param gameId: 游戏 ID
     * @param iggId: 用户 ID
     * @param payload: 随机码
     * @param listener: 回调函数，用于监听购买提交处理结果
     */
    @Override
    public void submit(IGGSDKConstant.PaymentType type, IGGPaymentClientPurchase purchase, String gameId, String iggId, String payload, SubmittalFinishedListener listener) {
        // Dispatches by platform, compared by reference on the enum. Any other type is only logged
        // and the listener gets no callback.
        if(IGGSDKConstant.PaymentType.GOOGLE_PLAY == type){
            submitGoogle(purchase, gameId, iggId, payload, listener);
        }else if(IGGSDKConstant.PaymentType.HUAWEI == type){
            submitHuawei(purchase, gameId, iggId, payload, listener);
        }else if(IGGSDKConstant.PaymentType.SAMSUNG == type){
            submitSamsung(purchase, gameId, iggId, payload, listener);
        }else{
            LogUtils.e(TAG, "unknown type:" + type.getName());
        }
    }

    /**
     * 提交 Google 商城的游戏购买请求
     * @param purchase：商品购买成功信息
     * @param gameId: 游戏 ID
     * @param iggId: 用户 ID
     * @param payload: 随机码
     * @param listener: 回调函数，用于监听购买提交处理结果
     */
    public void submitGoogle(final IGGPaymentClientPurchase purchase, String gameId, String iggId, String payload, SubmittalFinishedListener listener){
        // iggid, game_id and payment_type go in the request parameters, while the signature, the
        // raw purchase JSON and the payload go in the body. submitHuawei builds the same request
        // with payment_type "huawei".
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("iggid", iggId);
        parameters.put("game_id", gameId);
        parameters.put("payment_type", "google_play");

        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("signature", purchase.getSignature());
        requestBody.put("signed_data", purchase.getOriginalJson());
        requestBody.put("payload", payload);

        postPayGateWay("/pay/gateway/android/app/notify", parameters, requestBody, purchase, listener);
    }

    /**
     * 提交 Huawei 商城的游戏购买请求
     * @param purchase：商品购买成功信息
     * @param gameId: 游戏 ID
     * @param iggId: 用户 ID
     * @param payload: 随机码
     * @param listener: 回调函数，用于监听购买提交处理结果
     */
    public void submitHuawei(final IGGPaymentClientPurchase purchase, String gameId, String iggId, String payload, SubmittalFinishedListener listener){
        // Differs from submitGoogle only in the payment_type value, and posts to the same notify
        // path.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("iggid", iggId);
        parameters.put("game_id", gameId);
        parameters.put("payment_type", "huawei");

        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("signature", purchase.getSignature());
        requestBody.put("signed_data", purchase.getOriginalJson());
        requestBody.put("payload", payload);

        postPayGateWay("/pay/gateway/android/app/notify", parameters, requestBody, purchase, listener);
    }

    /**
     * 提交 Samsung 商城的游戏购买请求
     * @param purchase：商品购买成功信息
     * @param gameId: 游戏 ID
     * @param iggId: 用户 ID
     * @param payload: 随机码
     * @param listener: 回调函数，用于监听购买提交处理结果
     */
    public void submitSamsung(final IGGPaymentClientPurchase purchase, String gameId, String iggId, String payload, SubmittalFinishedListener listener){
        // Sends the purchase id and protocol version "5.0" as parameters with an empty body, on
        // the Samsung notify path. The game id, user id and payload are not included in this
        // request.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("purchase_id", purchase.getPurchaseId());
        parameters.put("protocol_version", SAMSUNG_PAY_WAY_VERSION);

        HashMap<String, String> requestBody = new HashMap<>();

        postPayGateWay("/pay/gateway/samsung/app/notify", parameters, requestBody, purchase, listener);
    }

    /**
     * 提交 Amazon 商城的游戏购买请求
     * @param purchaseToken：商品购买成功信息
     * @param amazonUserId: 当前登录 Amazon 账号的 id
     * @param gameId: 游戏 ID
     * @param iggId: 用户 ID
     * @param itemId: 商品 id
     * @param payload: 随机码
     * @param listener: 回调函数，用于监听购买提交处理结果
     */
    @Override
    public void submitAmazon(final String purchaseToken, String amazonUserId, String gameId, String iggId, String itemId, String payload, final SubmittalAmazonOfPurchaseFinishedListener listener) {
        // The purchase token is sent twice, as purchase_token and as receipt_id.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("iggid", iggId);
        parameters.put("game_id", gameId);
        parameters.put("item_id", itemId);
        parameters.put("amazon_user_id", amazonUserId);
        parameters.put("purchase_token", purchaseToken);
        parameters.put("receipt_id", purchaseToken);

        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("payload", payload);

        // Unlike the other submissions, this request is built inline because the Amazon listener
        // takes the purchase token and two flags rather than the purchase object.
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/pay/gateway/amazon/app/notify");
        IGGServiceRequest request = builder.heads(deviceInfoHeaderDelegate.getHeaders()).body(requestBody)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responeBody) {
                        // A transport error, a null body or an empty body all skip parsing and
                        // report (false, false, token).
                        if(!e.isOccurred() && responeBody != null && !responeBody.equals("")){
                            try{
                                IGGGeneralResponse response = IGGGeneralResponse.generator(responeBody);
                                if(response.isSuccess()){
                                    listener.onIGGPurchaseSubmittalFinished(true, true, purchaseToken);
                                }else{
                                    // A server error code of -8 (commented as an order already
                                    // paid) reports (true, false, token). Any other error code, or
                                    // a parse exception, reports (false, false, token). Success
                                    // reports (true, true, token).
                                    if(response.getError().getCode() == -8){ //已经付过的订单
                                        listener.onIGGPurchaseSubmittalFinished(true, false, purchaseToken);
                                    }else{
                                        listener.onIGGPurchaseSubmittalFinished(false, false, purchaseToken);
                                    }
                                }
                            }catch (Exception e2){
                                LogUtils.e(TAG, "", e2);
                                listener.onIGGPurchaseSubmittalFinished(false, false, purchaseToken);
                            }
                        }else{
                            listener.onIGGPurchaseSubmittalFinished(false, false, purchaseToken);
                        }
                    }
                }).build();

        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * Shared POST path for the Google, Huawei and Samsung submissions. A success response reports
     * true with REQUEST_ACK. A server error, a parse failure, a transport error or an empty body
     * all report false with a null state. Every outcome passes the original purchase object and
     * the same last argument, 30.
     */
    private void postPayGateWay(final String path, HashMap<String, String> parameters, HashMap<String, String> requestBody, final IGGPaymentClientPurchase purchase, final SubmittalFinishedListener listener){
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder(path);
        IGGServiceRequest request = builder.heads(deviceInfoHeaderDelegate.getHeaders()).body(requestBody)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responeBody) {
                        if(!e.isOccurred() && responeBody != null && !"".equals(responeBody)){
                            try{
                                IGGGeneralResponse response = IGGGeneralResponse.generator(responeBody);
                                if(response.isSuccess()){
                                    listener.onIGGPurchaseSubmittalFinished(true, IGGPaymentDeliveryState.REQUEST_ACK, purchase, 30);
                                }else{
                                    listener.onIGGPurchaseSubmittalFinished(false, null, purchase, 30);
                                }
                            }catch (Exception e2){
                                LogUtils.e(TAG, "",e2);
                                listener.onIGGPurchaseSubmittalFinished(false, null, purchase, 30);
                            }
                        }else{
                            listener.onIGGPurchaseSubmittalFinished(false, null, purchase, 30);
                        }
                    }
                }).build();

        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * Same result mapping as postPayGateWay, but sent as a GET with no body, so everything the
     * server needs must be in the parameters.
     */
    private void getPayGateWay(final String path, HashMap<String, String> parameters, final IGGPaymentClientPurchase purchase, final SubmittalFinishedListener listener){
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder(path);
        IGGServiceRequest request = builder.heads(deviceInfoHeaderDelegate.getHeaders())
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responeBody) {
                        if(!e.isOccurred() && responeBody != null && !"".equals(responeBody)){
                            try{
                                IGGGeneralResponse response = IGGGeneralResponse.generator(responeBody);
                                if(response.isSuccess()){
                                    listener.onIGGPurchaseSubmittalFinished(true, IGGPaymentDeliveryState.REQUEST_ACK, purchase, 30);
                                }else{
                                    listener.onIGGPurchaseSubmittalFinished(false, null, purchase, 30);
                                }
                            }catch (Exception e2){
                                LogUtils.e(TAG, "", e2);
                                listener.onIGGPurchaseSubmittalFinished(false, null, purchase, 30);
                            }
                        }else{
                            listener.onIGGPurchaseSubmittalFinished(false, null, purchase, 30);
                        }
                    }
                }).build();

        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * The game id comes from the global configuration, not from the caller. The receipt code, user
     * id, item, quantity and currency travel as parameters, and the payload travels in the body.
     */
    public void getApprovalAppNotify(String receiptCode, String uid, String itemId, String quantity, String currency, String payload, final ApprovalAppNotifyListener listener){
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("code", receiptCode);
        parameters.put("iggid", uid);
        parameters.put("game_id", gameId);
        parameters.put("item_id", itemId);
        parameters.put("quantity", quantity);
        parameters.put("currency", currency);

        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("payload", payload);

        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/pay/gateway/approval/app/notify");
        IGGServiceRequest request = builder.heads(deviceInfoHeaderDelegate.getHeaders()).body(requestBody)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new PurchaseRequestFinishWrapper() {
                    @Override
                    public void onSuccess(JSONObject responseData) {
                        listener.onComplete(IGGException.noneException());
                    }

                    @Override
                    public void onBusinessError(int errorCode, JSONObject responseData) {
                        // The server's integer code is turned into its decimal string, so code 12
                        // becomes exception "12". onFail uses the same conversion.
                        listener.onComplete(IGGException.exception(errorCode + ""));
                    }

                    @Override
                    public void onFail(int errorCode) {
                        listener.onComplete(IGGException.exception(errorCode + ""));
                    }

                }).build();
        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * Splits a raw response into three callbacks. It reads error.code straight from the JSON: 0
     * calls onSuccess with the whole response object, and any other value calls onBusinessError. A
     * response with no "error" object, no integer "code" or invalid JSON throws, which ends in
     * onFail(5001).
     */
    private static abstract class PurchaseRequestFinishWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener{
        private static final String TAG = "RFListenerWrapper";

        @Override
        public void onFinished(IGGException e, String responseStr) {
            if(!e.isOccurred()){
                try{
                    JSONObject resJson = new JSONObject(responseStr);
                    JSONObject errorJson = resJson.getJSONObject("error");
                    int errorCode = errorJson.getInt("code");
                    if(errorCode == 0){
                        onSuccess(resJson);
                    }else{
                        onBusinessError(errorCode, resJson);
                    }
                }catch (Exception e2){
                    LogUtils.e(TAG, "", e2);
                    onFail(5001);
                }
            }else{
                // If the exception's code cannot be read as an integer, the error is logged and
                // onFail receives 0.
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
        public abstract void onBusinessError(int errorCode, JSONObject responseData);
        public abstract void onFail(int errorCode);
    }
}
