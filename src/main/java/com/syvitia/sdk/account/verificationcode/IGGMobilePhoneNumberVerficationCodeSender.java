package com.syvitia.sdk.account.verificationcode;

import com.syvitia.sdk.account.verificationcode.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.account.verificationcode.compat.IGGMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.verificationcode.compat.IGGMobilePhoneNumberVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest.IGGServiceRequestFinishListener;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest.RequestMethod;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the client functions to manage the sending of the verification code.
 * 
 * The supported scenes that can send the verification code by phone number are:
 * <ul>
 * <li>{@link IGGMobilePhoneNumberVerficationCodeSceneType#BIND}: For binding a phone number to the current account.</li>
 * <li>{@link IGGMobilePhoneNumberVerficationCodeSceneType#LOGIN}: For logging to the game by a registered phone number.</li>
 * </ul>
 * 
 * The usage is:
 * <pre class="prettyprint desc-code">
 * IGGMobilePhoneNumberVerficationCodeSender sender =
 *      new IGGMobilePhoneNumberVerficationCodeSender(phoneNumber, IGGMobilePhoneNumberVerficationCodeSceneType.BIND);
 * sender.send(new IGGMobilePhoneNumberVerficationCodeSendListener() {
 * 
 *     public void onSendFinish(IGGException error, IGGMobilePhoneNumberVerficationCodeResult result) {
 *         if (error.isOccurred()) {
 *             return;
 *         }
 *     }
 * });
 * </pre>
 * 
 * @see IGGMobilePhoneNumberVerficationCodeSendListener
 * 
 */


public class IGGMobilePhoneNumberVerficationCodeSender {
    private static final String TAG = "VerficationCodeSender";
    private String              secretKey;
    private String              accessKey;
    private String              gameId;
    private boolean             useHttps;
    private String              phoneNumber;
    private String              sceneTypeName;
    private boolean             resend              = false;

    private IGGMobilePhoneNumberVerficationCodeSenderCompatProxy compatProxy = new IGGMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy();


    /**
     * Leaves every field null until init is called, so send must not run before init.
     */
    public IGGMobilePhoneNumberVerficationCodeSender() {
    }

    /**
     * Constructs a verification code sender by default.
     * 
     * @param phoneNumber  The phone number that is used to send the verification code.
     * @param sceneType Verification code sending scene type.
     * 
     * @see IGGMobilePhoneNumberVerficationCodeSceneType
     */


    public IGGMobilePhoneNumberVerficationCodeSender(String phoneNumber,
            IGGMobilePhoneNumberVerficationCodeSceneType sceneType) {
        // Credentials and game id are read once here. Later changes in configuration or session
        // are not seen unless init or the proxy setter runs again.
        secretKey = compatProxy.getSecretKey();
        accessKey = compatProxy.getAccesskey();
        gameId = compatProxy.getGameId();
        useHttps = compatProxy.isCGIApiUseHttps();
        this.phoneNumber = phoneNumber;
        // Any scene other than BIND, including null, is sent as the LOGIN name "start".
        sceneTypeName =
                sceneType == IGGMobilePhoneNumberVerficationCodeSceneType.BIND ? IGGMobilePhoneNumberVerficationCodeSceneType.BIND
                        .getTypeName() : IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN
                        .getTypeName();
    }

    /**
     * Re-reads credentials from the current proxy and replaces the phone number and scene. This
     * lets one instance be reused for another number.
     */
    public void init(String phoneNumber,
            IGGMobilePhoneNumberVerficationCodeSceneType sceneType) {


        secretKey = compatProxy.getSecretKey();
        accessKey = compatProxy.getAccesskey();
        gameId = compatProxy.getGameId();
        useHttps = compatProxy.isCGIApiUseHttps();

        this.phoneNumber = phoneNumber;
        sceneTypeName =
                sceneType == IGGMobilePhoneNumberVerficationCodeSceneType.BIND ? IGGMobilePhoneNumberVerficationCodeSceneType.BIND
                        .getTypeName() : IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN
                        .getTypeName();

    }


    /**
     * Sends the verification code.
     * 
     * @param listener The listener for response of the request.
     * 
     * @see IGGMobilePhoneNumberVerficationCodeSendListener
     */
    public void send(final IGGMobilePhoneNumberVerficationCodeSendListener listener) {
        sendVerificationRequest(listener);
    }

    /**
     * Builds a signed POST to the UMS endpoint. The request goes through IGGSDKServiceCall, and
     * the outcome arrives asynchronously in the finish listener.
     */
    private void sendVerificationRequest(final IGGMobilePhoneNumberVerficationCodeSendListener listener) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("signed_key", accessKey);
        parameters.put("phone_no", phoneNumber);
        parameters.put("m_game_id", gameId);
        parameters.put("scenario", sceneTypeName);
        parameters.put("resend", resend ? "1" : "0");
        // The current time in milliseconds, as a decimal string, makes each signature unique per
        // request.
        String key = System.currentTimeMillis() + "";
        parameters.put("m_key", key);
        LogUtils.i("IGGService",
                "MD5 RawStr:" + phoneNumber + sceneTypeName + accessKey + gameId + key);
        // The signature is the MD5 of phone, scene name, access key, game id, secret key and
        // m_key, joined in exactly that order. The server must join them the same way, so the
        // order cannot change. The secret key goes only into the hash and is not sent as a
        // parameter.
        String md5Str = (new MD5()).getMD5ofStr(phoneNumber + sceneTypeName + accessKey + gameId + secretKey + key);
        parameters.put("m_data", md5Str);
        LogUtils.i("IGGService", "md5:" + (new MD5()).getMD5ofStr(phoneNumber + sceneTypeName + accessKey + gameId + secretKey + key));

        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/public/sendVerificationCodeMsg?short_code=1")
                .heads(null)
                .parameters(parameters)
                .method(RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String json) {

                        if (error.isOccurred()) {
                            // On failure the result is always null, and the error is the mapped
                            // SDK error.
                            listener.onSendFinish(mapSendException(error), null);
                            return;
                        }
                        // A 200 answer carries its own code: "0" with the resend countdown in
                        // result, any other shortErrCode is the server's refusal and becomes the
                        // code of a 111110.
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String shortErrCode = jsonObj.getString("shortErrCode");
                            if ("0".equals(shortErrCode)) {
                                JSONObject result = jsonObj.getJSONObject("result");
                                int countdown = result.has("countdown") ? result.getInt("countdown") : 0;
                                listener.onSendFinish(IGGException.noneException(), new IGGMobilePhoneNumberVerficationCodeResult(countdown, null, 0));
                            } else {
                                listener.onSendFinish(IGGExceptionUtils.instantiatedIGGException("111110", "20", shortErrCode), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onSendFinish(mapSendException(IGGException.exception("5001")), null);
                        }
                    }
                }).build();

        (new IGGSDKServiceCall()).call(request);
    }

    /**
     * Sets the sender compatible proxy.
     * 
     * @param compatProxy Compatible proxy instance.
     */
    public void setIGGMobilePhoneNumberVerficationCodeSenderCompatProxy(
            IGGMobilePhoneNumberVerficationCodeSenderCompatProxy compatProxy) {
        // Switches the credential source and re-reads the keys at once. The phone number and scene
        // are left unchanged.
        this.compatProxy = compatProxy;
        secretKey = compatProxy.getSecretKey();
        accessKey = compatProxy.getAccesskey();
        useHttps = compatProxy.isCGIApiUseHttps();
        gameId = compatProxy.getGameId();
    }

    /**
     * Gets the phone number.
     * 
     * @return The phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Maps a service error code to an SDK error. 4000 and 6000 become 111108, wrapping the raw
     * code. 5000 and 5001 become 111109. Any other code becomes 111110 and carries the original
     * integer code.
     */
    private IGGException mapSendException(IGGException e) {
        IGGException error = IGGException.exception(e.getCode() + "");

        switch (e.getCodeInteger()) {
            case 6000:
            case 4000:
                error = IGGException.exception("111108", "32").underlyingException(error);
                break;
            case 5000:
                error = IGGException.exception("111109", "20").underlyingException(error);
                break;
            case 5001:
                error = IGGException.exception("111109", "20").underlyingException(error);
                break;
            default:
                error =
                        IGGExceptionUtils.instantiatedIGGException("111110", "10",
                                e.getCodeInteger());
        }

        return error;
    }


    /**
     * The type names are the literal values sent as the "scenario" parameter, so renaming them
     * changes what the server receives.
     */
    public enum IGGMobilePhoneNumberVerficationCodeSceneType {

        /**
         * Scene type for binding phone number to the current account.
         */


        BIND("bind"),

        /**
         * Scene type for logging into the game by a registered
         * phone number.
         */


        LOGIN("start");

        private String typeName;

        private IGGMobilePhoneNumberVerficationCodeSceneType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
