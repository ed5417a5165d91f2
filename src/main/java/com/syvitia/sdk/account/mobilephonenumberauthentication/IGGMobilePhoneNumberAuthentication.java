/*
 * Runs the phone-number account flows against a remote service: requesting verification codes for
 * several purposes, checking a number's binding or whether a change is allowed, rebinding, and
 * logging in or creating an account with a code. Each public method fills a parameter map, builds
 * a request with IGGServiceRequestUMSBuilder and hands it to IGGSDKServiceCall. An anonymous
 * finish listener then turns the transport error or the JSON reply into an IGGException plus a
 * result for the caller's listener. The /client endpoints read an error.code field, while the
 * /public endpoints read a shortErrCode string and one of them adds a timestamp and digest.
 * Instance flags remember whether a code was already sent in each flow, so later requests go out
 * as resends, and a replaceable proxy supplies the access key, game id and secret key.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the resend flags and the last scenario. A send-then-resend sequence only
 * sends resend=1 if it reuses the same instance; a new instance starts with every flag false.
 */
public class IGGMobilePhoneNumberAuthentication {
    private static final String TAG = "MPNAuthentication";
    /**
     * Seconds: 60*60*24*30 = 2,592,000, which is thirty days. In this class only getExpireTime
     * reads it. Because it is public and not final, assigning it changes the lifetime that every
     * later getExpireTime call uses.
     */
    public static int ACCESS_KEY_EXPIRED_IN = (60 * 60 * 24 * 30);

    /**
     * Resend flag shared by sendVerificationCodeForLoginAndCreate, sendVerificationCodeForLogin
     * and the scenario request. Only the first two set it true, after handling a successful reply.
     * Only sendVerificationCodeForScenario sets it back to false, when the scenario differs from
     * the previous one.
     */
    private boolean codeSent = false;
	/**
	 * Supplies the access key, game id and secret key, read at the moment each request is built,
	 * so a setProxy call affects only requests built afterwards. Every method that reads it needs
	 * it to be non-null.
	 */
	private IGGMobilePhoneNumberAuthenticationCompatProxy proxy = null;
	/**
	 * Starts as null, so the first sendVerificationCodeForScenario call always sees a different
	 * scenario and clears codeSent.
	 */
	private IGGMobilePhoneNumberVerificationScenario lastScenario;
	/**
	 * This flag and the two below are per-flow resend flags for the binding, changing-current and
	 * changing-confirm code requests. Each is set true only by its own flow on a successful reply,
	 * and nothing in this class clears them. After one success, every later request from that flow
	 * on this instance sends resend=1.
	 */
	private boolean bindingCodeSent = false;
	private boolean changingCurrentCodeSent = false;
	private boolean changingConfirmCodeSent = false;

	/**
	 * Installs the default compat proxy, so proxy is non-null from construction and the
	 * key-reading methods can run before any setProxy call.
	 */
	public IGGMobilePhoneNumberAuthentication() {
		proxy = new IGGMobilePhoneNumberAuthenticationDefaultCompatProxy();
	}

	/**
	 * Replaces the key source for all later requests. Passing null makes any later call that reads
	 * proxy throw a NullPointerException while the request is being built.
	 */
	public void setProxy(IGGMobilePhoneNumberAuthenticationCompatProxy proxy) {
		this.proxy = proxy;
	}

    /**
     * Requests a code through a GET to phone_no_registration, sending only the number and resend.
     * Example: the first call sends resend=0, a successful reply sets codeSent, and the next call
     * sends resend=1. On success the listener gets a result holding the server's countdown; every
     * failure passes a null result.
     */
    public void sendVerificationCodeForLoginAndCreate(String phoneNumber, final SendVerificationCodeListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone_no", phoneNumber);
        parameters.put("resend", codeSent ? "1" : "0");

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {

                LogUtils.i(TAG, "(verification_code/phone_no_registration)" + "rawResponse:" + httpResponse);

                // With no listener the reply is only logged, and the method returns before
                // codeSent is touched. Even a successful reply therefore leaves the next request
                // as a first send.
                if (listener == null) {
                    LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                    return;
                }

                // A transport failure skips JSON parsing entirely. The error goes to
                // createException together with the registration/login send map and 112601.
                if (exception.isOccurred()) {
                    listener.onComplete((IGGException.createException(exception,
                            IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601")), null);
                    return;
                }

                // The start value is never reported. Every read of the code follows the getInt
                // assignment, and a parse failure before that jumps straight to the catch.
                int verificationcodeCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    verificationcodeCode = jError.getInt("code");
                    // Both 0 and 87211 are treated as a code sent. Any other value reaches the
                    // caller as 112604 wrapping the server's code as text; for example, a server
                    // code of 42 becomes 112604 with underlying "42". This flow does not check for
                    // the session-expired code.
                    if (verificationcodeCode == 0 || verificationcodeCode == 87211) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        int countdown = 0;
                        // countdown is optional and defaults to 0, but the data object itself is
                        // required. A reply with code 0 and no data throws here and is reported as
                        // 112605.
                        if (jData.has("countdown")) {
                            countdown = jData.getInt("countdown");
                        }
                        IGGMobilePhoneNumberVerficationCodeResult verificationResult = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                        // The flag is set before the listener runs, so a new send started from
                        // inside onComplete already goes out as a resend.
                        codeSent = true;

                        listener.onComplete(IGGException.noneException(), verificationResult);
                        return;
                    }
                    listener.onComplete(IGGException.exception("112604", "20")
                            .underlyingException(IGGException.exception(verificationcodeCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception("112605", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        // GET request with no extra headers. The parameters travel with the request, and
        // requestListener receives both the transport error and the raw body.
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/verification_code/phone_no_registration")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Same handling as the registration variant, but against phone_no_login and with 82211 as the
     * extra accepted code. It shares codeSent with that variant, so a successful registration send
     * makes the next login send a resend too, and the reverse also holds.
     */
    public void sendVerificationCodeForLogin(String phoneNumber, final SendVerificationCodeListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone_no", phoneNumber);
        parameters.put("resend", codeSent ? "1" : "0");

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {

                LogUtils.i(TAG, "(verification_code/phone_no_login)" + "rawResponse:" + httpResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                    return;
                }

                // Uses the same map and fallback 112601 as the registration variant, so a
                // transport failure cannot be told apart by code between the two flows.
                if (exception.isOccurred()) {
                    listener.onComplete((IGGException.createException(exception,
                            IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601")), null);
                    return;
                }

                int verificationcodeCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    verificationcodeCode = jError.getInt("code");
                    if (verificationcodeCode == 0 || verificationcodeCode == 82211) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        int countdown = 0;
                        if (jData.has("countdown")) {
                            countdown = jData.getInt("countdown");
                        }
                        IGGMobilePhoneNumberVerficationCodeResult verificationResult = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                        codeSent = true;

                        listener.onComplete(IGGException.noneException(), verificationResult);
                        return;
                    }
                    listener.onComplete(IGGException.exception("112604", "20")
                            .underlyingException(IGGException.exception(verificationcodeCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception("112605", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/verification_code/phone_no_login")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Carries the caller's access token from the proxy as well as the number. It tracks resends
     * with its own bindingCodeSent flag, accepts 83211 besides 0, and reports failures with 1127xx
     * codes: 112701 for transport, 112704 for a server code, 112705 for a parse failure.
     */
    public void sendVerificationCodeForBinding(String phoneNumber, final SendVerificationCodeListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", proxy.getAccessKey());
        parameters.put("phone_no", phoneNumber);
        parameters.put("resend", bindingCodeSent ? "1" : "0");

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {

                LogUtils.i(TAG, "(verification_code/phone_no_binding)" + "rawResponse:" + httpResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                    return;
                }

                // Transport errors go through the binding map with 112701. This path never reaches
                // the session-expired check, which only looks at codes in a parsed reply.
                if (exception.isOccurred()) {
                    listener.onComplete((IGGException.createException(exception,
                            IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP, "112701")), null);
                    return;
                }

                int verificationcodeCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    verificationcodeCode = jError.getInt("code");
                    if (verificationcodeCode == 0 || verificationcodeCode == 83211) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        int countdown = 0;
                        if (jData.has("countdown")) {
                            countdown = jData.getInt("countdown");
                        }
                        IGGMobilePhoneNumberVerficationCodeResult verificationResult = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                        bindingCodeSent = true;

                        listener.onComplete(IGGException.noneException(), verificationResult);
                        return;
                    }
                    // For server code 910 this posts the session-expired notification before the
                    // listener is told, so notification observers run first. The listener still
                    // receives 112704 wrapping "910".
                    notifyIfSessionExpired(verificationcodeCode);

                    listener.onComplete(IGGException.exception("112704", "20")
                            .underlyingException(IGGException.exception(verificationcodeCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception("112705", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/verification_code/phone_no_binding")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Sends no phone_no parameter: the request carries only the access token and the
     * changingCurrentCodeSent flag. It accepts 84211 besides 0 and uses 1128xx codes for
     * transport, server and parse failures.
     */
    public void sendVerificationCodeForChangeingCurrent(final SendVerificationCodeListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", proxy.getAccessKey());
        parameters.put("resend", changingCurrentCodeSent ? "1" : "0");

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                LogUtils.i(TAG, "(verification_code/phone_no_changing)" + "rawResponse:" + httpResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                    return;
                }

                if (exception.isOccurred()) {
                    listener.onComplete((IGGException.createException(exception,
                            IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP, "112801")), null);
                    return;
                }

                int verificationcodeCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    verificationcodeCode = jError.getInt("code");
                    // A reply with any other code, including 910, falls through. 910 also posts
                    // the session-expired notification at the notifyIfSessionExpired call below.
                    if (verificationcodeCode == 0 || verificationcodeCode == 84211) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        int countdown = 0;
                        if (jData.has("countdown")) {
                            countdown = jData.getInt("countdown");
                        }
                        IGGMobilePhoneNumberVerficationCodeResult verificationResult = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                        changingCurrentCodeSent = true;

                        listener.onComplete(IGGException.noneException(), verificationResult);
                        return;
                    }
                    notifyIfSessionExpired(verificationcodeCode);

                    listener.onComplete(IGGException.exception("112804", "20")
                            .underlyingException(IGGException.exception(verificationcodeCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception("112805", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/verification_code/phone_no_changing")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Queries phone_no/allow_changing with the access token. On success the listener gets
     * successfully_changed_at, state as a boolean and limit. Every failure path passes 0L, false,
     * 0L for those three values, so callers must check the exception before using them.
     */
    public void checkAllowChangeMobilePhoneNumberBind(final IGGLogin.IGGCheckAllowChangeMobilePhoneNumberListener allowChangeListener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", proxy.getAccessKey());

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                LogUtils.i(TAG, "(phone_no/allow_changing)" + "rawResponse:" + httpResponse);

                if (allowChangeListener == null) {
                    LogUtils.w(TAG, "unset IGGCheckAllowChangeMobilePhoneNumberListener!");
                    return;
                }

                // Shares CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, 111601, 111604 and 111630
                // with checkMobilePhoneNumberHasBind, so the error code alone does not show which
                // check failed.
                if (exception.isOccurred()) {
                    allowChangeListener.onComplete((IGGException.createException(exception,
                            IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601")), 0L, false, 0L);
                    return;
                }

                int allowChangerCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    allowChangerCode = jError.getInt("code");
                    if (allowChangerCode == 0) {
                        // All three data fields are required. A reply missing any of them lands in
                        // the catch as 111630, even though error.code was 0.
                        int state = jsonObject.getJSONObject("data").getInt("state");
                        long changedAt = jsonObject.getJSONObject("data").getLong("successfully_changed_at");
                        long limit = jsonObject.getJSONObject("data").getLong("limit");
                        // Any non-zero state counts as true: state 2 gives true and state 0 gives
                        // false. Unlike the token-carrying send flows, a non-zero error code here
                        // does not post the session-expired notification.
                        allowChangeListener.onComplete(IGGException.noneException(), changedAt, state != 0 ? true : false, limit);
                        return;
                    }
                    allowChangeListener.onComplete(IGGException.exception("111604", "20")
                            .underlyingException(IGGException.exception(allowChangerCode + "")), 0L, false, 0L);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    allowChangeListener.onComplete(IGGException.exception("111630", "10")
                            .underlyingException(IGGException.exception("5001")), 0L, false, 0L);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/phone_no/allow_changing")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Carries both the access token and the number, and tracks resends with
     * changingConfirmCodeSent. It accepts 85211 besides 0 and reports failures as 112901
     * (transport), 112904 (server code) or 112905 (parse).
     */
    public void sendVerificationCodeForChangeingConfirm(String phoneNumber, final SendVerificationCodeListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", proxy.getAccessKey());
        parameters.put("phone_no", phoneNumber);
        parameters.put("resend", changingConfirmCodeSent ? "1" : "0");

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                LogUtils.i(TAG, "(verification_code/phone_no_changing_confirm)" + "rawResponse:" + httpResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                    return;
                }

                if (exception.isOccurred()) {
                    listener.onComplete((IGGException.createException(exception,
                            IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP, "112901")), null);
                    return;
                }

                int verificationcodeCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    verificationcodeCode = jError.getInt("code");
                    if (verificationcodeCode == 0 || verificationcodeCode == 85211) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        int countdown = 0;
                        if (jData.has("countdown")) {
                            countdown = jData.getInt("countdown");
                        }
                        IGGMobilePhoneNumberVerficationCodeResult verificationResult = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                        changingConfirmCodeSent = true;

                        listener.onComplete(IGGException.noneException(), verificationResult);
                        return;
                    }
                    // Same ordering as the other token flows: code 910 posts the session-expired
                    // notification, then the listener receives 112904 wrapping the code.
                    notifyIfSessionExpired(verificationcodeCode);

                    listener.onComplete(IGGException.exception("112904", "20")
                            .underlyingException(IGGException.exception(verificationcodeCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception("112905", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/verification_code/phone_no_changing_confirm")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * send verification code
     *
     * @param listener    will be called if sending fails, with the error in the IGGException
     */
    public void sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario type, String phoneNumber, SendVerificationCodeListener listener) {
        // The codeSent flag is shared with the login and create flows. Switching to another
        // scenario clears it so that the first request for the new scenario goes out with
        // resend=0. lastScenario records the scenario of the previous call.
        if (lastScenario != type) {
            codeSent = false;
        }
        lastScenario = type;
        // Example: scenario A followed by A again keeps codeSent, while A followed by B clears it.
        // A success in the scenario path does not set codeSent, so repeated scenario calls keep
        // sending resend=0 unless a login or registration send succeeds in between.
        sendVerificationCodeRequest(type, phoneNumber, listener);
    }

    /**
     * POSTs to sendVerificationCodeMsg with the signed key, game id, scenario name, resend flag, a
     * millisecond timestamp and a digest. The reply carries shortErrCode as a string and puts
     * countdown under result rather than data.
     */
    private void sendVerificationCodeRequest(IGGMobilePhoneNumberVerificationScenario type, String phoneNumber, final SendVerificationCodeListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        String acccessKey = proxy.getAccessKey();

        parameters.put("signed_key", acccessKey);

        // A null or empty number is left out of the parameters and replaced with "". This keeps
        // Java string concatenation from writing the text "null" into the digest input below.
        if (!TextUtils.isEmpty(phoneNumber)) {
            parameters.put("phone_no", phoneNumber);
        } else {
            phoneNumber = "";
        }

        String gameId = proxy.getGameId();
        parameters.put("m_game_id", proxy.getGameId());
        parameters.put("scenario", type.getTypeName());
        parameters.put("resend", codeSent ? "1" : "0");

        // Read once and used for both m_key and the digest input, so the parameter and the digest
        // always carry the same millisecond value.
        String cTime = System.currentTimeMillis() + "";
        parameters.put("m_key", cTime);


        // The secret key is only folded into the digest input; it is never added as a parameter.
        String secretKey = proxy.getSecretKey();
        // The order is fixed, with no separators: number, scenario name, access key, game id,
        // secret key, timestamp. Example: with an empty number and scenario name S, the input is S
        // + key + gameId + secret + cTime. Changing the order or adding a field changes the
        // digest.
        String rawStr = phoneNumber + type.getTypeName() + acccessKey + gameId + secretKey + cTime;
        String mdcStr = new MD5().getMD5ofStr(rawStr);
        // m_data holds the string that MD5.getMD5ofStr returns for rawStr.
        parameters.put("m_data", mdcStr);
        LogUtils.i("IGGService", "md5:" + new MD5().getMD5ofStr(rawStr));

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                // This callback and the ones in getState and sendRebindRequest call the listener
                // without a null check. Callers must pass one, or the callback throws a
                // NullPointerException.
                if (exception.isOccurred()) {
                    listener.onComplete(toSendCodeException(exception), null);
                    return;
                }

                LogUtils.i(TAG, "sendVerificationCodeMsg: " + httpResponse);

                try {
                    JSONObject jsonResult = new JSONObject(httpResponse);
                    // 0 means success. countdown under result is optional and defaults to 0, but
                    // result itself must be present or the catch reports 111109.
                    int shortErrCode = Integer.parseInt(jsonResult.getString("shortErrCode"));
                    if (shortErrCode == 0) {
                        JSONObject jData = jsonResult.getJSONObject("result");
                        int countdown = jData.has("countdown") ? jData.getInt("countdown") : 0;
                        listener.onComplete(IGGException.noneException(), new IGGMobilePhoneNumberVerficationCodeResult(countdown));
                    } else {
                        // A non-zero shortErrCode becomes 111110, built from the numeric code.
                        listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111110", "20", shortErrCode), null);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    // Malformed JSON, or a missing shortErrCode or result, is reported as 111109
                    // built by instantiatedIGGException from 301.
                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111109", "20", 301), null);
                }
            }
        };

        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/public/sendVerificationCodeMsg?short_code=1")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Maps the transport code of a failed scenario send. 4000 or 6000 gives 111108, and 5000 or
     * 5001 gives 111109; both wrap the original code as text. Any other code is built by
     * instantiatedIGGException as 111110 from the integer. Example: 5000 gives 111109 with
     * underlying "5000"; 7000 gives 111110 built from 7000.
     */
    private IGGException toSendCodeException(IGGException exception) {
        IGGException underlingException = IGGException.exception(exception.getCode() + "");
        int exceptionC = exception.getCodeInteger();
        if (exceptionC == 4000 || exceptionC == 6000) {
            return IGGException.exception("111108", "32").underlyingException(underlingException);
        } else if (exceptionC == 5000) {
            return IGGException.exception("111109", "20").underlyingException(underlingException);
        } else if (exceptionC == 5001) {
            return IGGException.exception("111109", "20").underlyingException(underlingException);
        }
        return IGGExceptionUtils.instantiatedIGGException("111110", "10", exceptionC);
    }

    /**
     * Same grouping as toSendCodeException with its own codes: 4000 or 6000 gives 111105, 5000 or
     * 5001 gives 111106, and anything else gives 111104. Each wraps the original code.
     */
    private IGGException toBindException(IGGException exception) {
        IGGException underlingException = IGGException.exception(exception.getCode());
        int exceptionC = exception.getCodeInteger();
        if (exceptionC == 4000 || exceptionC == 6000) {
            return IGGException.exception("111105", "32").underlyingException(underlingException);
        } else if (exceptionC == 5000) {
            return IGGException.exception("111106", "20").underlyingException(underlingException);
        } else if (exceptionC == 5001) {
            return IGGException.exception("111106", "20").underlyingException(underlingException);
        }
        return IGGException.exception("111104", "10").underlyingException(underlingException);
    }

    /**
     * Same grouping again: 4000 or 6000 gives 111102, 5000 or 5001 gives 111105, and anything else
     * gives 111101. Each wraps the original code.
     */
    private IGGException toLoginException(IGGException exception) {
        IGGException underlingException = IGGException.exception(exception.getCode());
        int exceptionC = exception.getCodeInteger();
        if (exceptionC == 4000 || exceptionC == 6000) {
            return IGGException.exception("111102", "32").underlyingException(underlingException);
        } else if (exceptionC == 5000) {
            return IGGException.exception("111105", "20").underlyingException(underlingException);
        } else if (exceptionC == 5001) {
            return IGGException.exception("111105", "20").underlyingException(underlingException);
        }
        return IGGException.exception("111101", "10").underlyingException(underlingException);
    }

    /**
     * Callback for getState that carries an error, the binded flag and an iggId string.
     */
    public interface GetStateListener {
        public void onComplete(IGGException e, boolean binded, String iggId);
    }

    /**
     * Builds a getUserBind POST for binding type phone_no, carrying the proxy's access key as
     * signed_key and the game id. Unlike the scenario send, it has no timestamp or digest.
     */
    public void getState(final GetStateListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        String acccessKey = proxy.getAccessKey();

        parameters.put("signed_key", acccessKey);

        proxy.getGameId();
        parameters.put("m_game_id", proxy.getGameId());

        parameters.put("type", "phone_no");

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                // A transport failure reports toStateException's error together with false and a
                // null id.
                if (exception.isOccurred()) {
                    listener.onComplete(toStateException(exception), false, null);
                    return;
                }
            }
        };

        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/public/getUserBind?short_code=1")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * The mapping matches toSendCodeException code for code: 4000 or 6000 gives 111108, 5000 or
     * 5001 gives 111109, and anything else gives 111110 from the integer.
     */
    private IGGException toStateException(IGGException exception) {
        IGGException underlingException = IGGException.exception(exception.getCode() + "");
        int exceptionC = exception.getCodeInteger();
        if (exceptionC == 4000 || exceptionC == 6000) {
            return IGGException.exception("111108", "32").underlyingException(underlingException);
        } else if (exceptionC == 5000) {
            return IGGException.exception("111109", "20").underlyingException(underlingException);
        } else if (exceptionC == 5001) {
            return IGGException.exception("111109", "20").underlyingException(underlingException);
        }
        return IGGExceptionUtils.instantiatedIGGException("111110", "10", exceptionC);
    }

    /**
     * Callback for both rebind steps. It gets noneException on success and a mapped error
     * otherwise.
     */
    public interface ChangePhoneNumberBindListener {
        public void onComplete(IGGException e);
    }

    /**
     * Uses the CHANGE_STEP_CURRENT scenario and passes no number, so phone_no is left out of the
     * request.
     */
    public void identifyingOldNumberForRebinding(String verificationCode, ChangePhoneNumberBindListener listener) {
        sendRebindRequest(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, verificationCode, listener);
    }

    /**
     * Uses CHANGE_STEP_NEW and includes the given number. Both public rebind methods go through
     * sendRebindRequest and differ only in scenario and number.
     */
    public void rebindWithPhoneNumber(String phoneNumber, String verificationCode, ChangePhoneNumberBindListener listener) {
        sendRebindRequest(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, phoneNumber, verificationCode, listener);
    }

    /**
     * POSTs changePhoneNo with the signed key, an optional number, the game id, the scenario name
     * and the verification code. There is no timestamp, digest or resend flag here.
     */
    private void sendRebindRequest(IGGMobilePhoneNumberVerificationScenario type, String phoneNumber, String verificationCode, final ChangePhoneNumberBindListener listener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        String acccessKey = proxy.getAccessKey();

        parameters.put("signed_key", acccessKey);

        // A null or empty number is not sent at all, which is how the CHANGE_STEP_CURRENT call
        // leaves phone_no out.
        if (!TextUtils.isEmpty(phoneNumber)) {
            parameters.put("phone_no", phoneNumber);
        }

        parameters.put("m_game_id", proxy.getGameId());
        parameters.put("scenario", type.getTypeName());
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                // Transport failures go through toRebindException, so they carry the same 111108,
                // 111109 or 111110 codes as a failed scenario send.
                if (exception.isOccurred()) {
                    listener.onComplete(toRebindException(exception));
                    return;
                }

                LogUtils.i(TAG, "requestChangePhoneNo: " + httpResponse);

                try {
                    JSONObject jsonResult = new JSONObject(httpResponse);
                    String shortErrCodeString = jsonResult.getString("shortErrCode");
                    LogUtils.i(TAG, "shortErrCode:" + shortErrCodeString);
                    // 0 gives noneException. Any other value becomes 111118 built from that code;
                    // for example, "17" becomes 111118 built from 17. A missing shortErrCode or
                    // unparseable JSON becomes 111117 built from 301.
                    int shortErrCode = Integer.parseInt(shortErrCodeString);
                    if (shortErrCode == 0) {
                        listener.onComplete(IGGException.noneException());
                    } else {
                        listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", shortErrCode));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301));
                }


            }
        };

        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/public/changePhoneNo?short_code=1")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * Same mapping as toSendCodeException and toStateException: 4000 or 6000 gives 111108, 5000 or
     * 5001 gives 111109, and anything else gives 111110 built from the integer.
     */
    private IGGException toRebindException(IGGException exception) {
        IGGException underlingException = IGGException.exception(exception.getCode() + "");
        int exceptionC = exception.getCodeInteger();
        if (exceptionC == 4000 || exceptionC == 6000) {
            return IGGException.exception("111108", "32").underlyingException(underlingException);
        } else if (exceptionC == 5000) {
            return IGGException.exception("111109", "20").underlyingException(underlingException);
        } else if (exceptionC == 5001) {
            return IGGException.exception("111109", "20").underlyingException(underlingException);
        }
        return IGGExceptionUtils.instantiatedIGGException("111110", "10", exceptionC);
    }

    /**
     * check a phone number has bind an account or not
     *
     * @param bindStateListener will be called after checking finished, with the bound IGG ID (if any) and the error in the IGGException
     */
    public void checkMobilePhoneNumberHasBind(String phoneNumber, final IGGLogin.IGGCheckAccountBindStateListener bindStateListener) {
        // No access token is sent; the GET to phone_no/binding carries only the number.
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone_no", phoneNumber);

        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                LogUtils.i(TAG, "(phone_no/binding)" + "rawResponse:" + httpResponse);

                if (bindStateListener == null) {
                    LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                    return;
                }

                // Transport errors map through the bind-state map with 111601. The id is null, and
                // both booleans are false.
                if (exception.isOccurred()) {
                    bindStateListener.onComplete(IGGException.createException(exception,
                            IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), null, false, false);
                    return;
                }

                int bindCode = -123456;
                try {
                    JSONObject jError = new JSONObject(httpResponse);
                    JSONObject jStatus = jError.getJSONObject("error");
                    bindCode = jStatus.getInt("code");
                    if (bindCode == 0) {
                        // iggid is read as a long, and 0 counts as not bound. In that case the
                        // flag is false but the id string is still "0" rather than null. Example:
                        // iggid 123 gives "123" and true. The fourth argument is false on every
                        // path.
                        long iggID = jError.getJSONObject("data").getLong("iggid");
                        bindStateListener.onComplete(IGGException.noneException(), iggID + "", iggID != 0 ? true : false, false);
                        return;
                    }
                    bindStateListener.onComplete(IGGException.exception("111604", "20")
                            .underlyingException(IGGException.exception(bindCode + "")), null, false, false);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    bindStateListener.onComplete(IGGException.exception("111630", "10")
                            .underlyingException(IGGException.exception("5001")), null, false, false);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/phone_no/binding")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(requestListener)
                .build();
        new IGGSDKServiceCall().call(request);
    }

    /**
     * login with phone number and a verification code
     */
    public void loginWithMobilePhoneNumber(String phoneNumber, String verifictionCode, final IGGLoginListener loginListener) {
        // POSTs number and code to access_token/phone_no and, on success, builds a session from
        // the reply's data through the shared session manager. The proxy is not read.
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone_no", phoneNumber);
        parameters.put("verification_code", verifictionCode);


        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                LogUtils.i(TAG, "(access_token/phone_no)" + "response received");

                if (loginListener == null) {
                    LogUtils.w(TAG, "unset IGGLoginListener!");
                    return;
                }

                // Shares MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP and 111101 with
                // createAndLoginWithMobilePhoneNumber, so transport failures look the same from
                // both entry points.
                if (exception.isOccurred()) {
                    loginListener.onLoginFinished((IGGException.createException(exception,
                            IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101")), null);
                    return;
                }

                int loginCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    loginCode = jError.getInt("code");
                    if (loginCode == 0) {
                        // This block matches createSessionFromLoginJson except that it posts no
                        // new_user_login notification. Any change to how sessions are built has to
                        // be made in both places.
                        JSONObject jData = jsonObject.getJSONObject("data");
                        String iggId = jData.getString("iggid");
                        String accesskey = jData.getString("access_token");

                        JSONObject jToken_info = jData.getJSONObject("token_info");
                        String typeName = jToken_info.getString("type");
                        // lifecycle is treated as seconds and scaled to milliseconds before the
                        // current time is added. Example: lifecycle 3600 gives now plus 3,600,000
                        // ms, stored as a decimal string. Multiplying a long by 1000 keeps the sum
                        // in long range.
                        long expired_in = jToken_info.getLong("lifecycle") * 1000;
                        long expireTime = expired_in + System.currentTimeMillis();
                        String expiration = expireTime + "";
                        String refreshkey = jToken_info.getString("key");


                        IGGSessionManager sessionManager = IGGSessionManager.sharedInstance();
                        IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(typeName);
                        // The login type comes from token_info.type through
                        // getInstanceFromTypeName. The session returned by quickCreate is the one
                        // handed to the listener.
                        IGGSession curLoggedInSession = sessionManager.quickCreate(loginType, iggId, accesskey, true, expiration, null, refreshkey);

                        loginListener.onLoginFinished(IGGException.noneException(), curLoggedInSession);
                        return;
                    }
                    // A non-zero error code becomes 111104 wrapping the server code. A parse
                    // failure, including any missing data or token_info field, becomes 111105
                    // wrapping 5001.
                    loginListener.onLoginFinished(IGGException.exception("111104", "20")
                            .underlyingException(IGGException.exception(loginCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    loginListener.onLoginFinished(IGGException.exception("111105", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/access_token/phone_no")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(requestListener)
                .build();

        new IGGSDKServiceCall().call(request);
    }


    /**
     * Same request shape and error codes as loginWithMobilePhoneNumber, against member/phone_no.
     * Success goes through createSessionFromLoginJson, which also posts new_user_login.
     */
    public void createAndLoginWithMobilePhoneNumber(String phoneNumber, String verifictionCode, final IGGLoginListener loginListener) {
        HashMap<String, String> heads = null;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone_no", phoneNumber);
        parameters.put("verification_code", verifictionCode);


        IGGServiceRequest.IGGServiceRequestFinishListener requestListener = new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException exception, String httpResponse) {
                LogUtils.i(TAG, "(client/member/phone_no)" + "response received");

                if (loginListener == null) {
                    LogUtils.w(TAG, "unset IGGLoginListener!");
                    return;
                }

                if (exception.isOccurred()) {
                    loginListener.onLoginFinished((IGGException.createException(exception,
                            IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101")), null);
                    return;
                }

                int loginCode = -123456;
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    JSONObject jError = jsonObject.getJSONObject("error");
                    loginCode = jError.getInt("code");
                    if (loginCode == 0) {
                        IGGSession curLoggedInSession = createSessionFromLoginJson(jsonObject);
                        loginListener.onLoginFinished(IGGException.noneException(), curLoggedInSession);
                        return;
                    }
                    loginListener.onLoginFinished(IGGException.exception("111104", "20")
                            .underlyingException(IGGException.exception(loginCode + "")), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    loginListener.onLoginFinished(IGGException.exception("111105", "10")
                            .underlyingException(IGGException.exception("5001")), null);
                }
            }
        };
        IGGServiceRequest request = new IGGServiceRequestUMSBuilder("/client/member/phone_no")
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(requestListener)
                .build();

        new IGGSDKServiceCall().call(request);
    }

    /**
     * Reads data.iggid, data.access_token and token_info's type, lifecycle and key. A missing
     * field throws JSONException back to the caller, whose catch reports 111105.
     */
    private IGGSession createSessionFromLoginJson(JSONObject jsonObject) throws JSONException {
        JSONObject jData = jsonObject.getJSONObject("data");
        String iggId = jData.getString("iggid");
        String accesskey = jData.getString("access_token");

        JSONObject jToken_info = jData.getJSONObject("token_info");
        String typeName = jToken_info.getString("type");
        long expired_in = jToken_info.getLong("lifecycle") * 1000;
        long expireTime = expired_in + System.currentTimeMillis();
        String expiration = expireTime + "";
        String refreshkey = jToken_info.getString("key");

        // Posted only after every field has been read, so a reply missing a field throws first and
        // no new_user_login is sent. It is posted before the session is created.
        IGGNotification notification = new IGGNotification("new_user_login");
        ModulesManager.notificationCenter().postNotification(notification);

        IGGSessionManager sessionManager = IGGSessionManager.sharedInstance();
        IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(typeName);
        IGGSession curLoggedInSession = sessionManager.quickCreate(loginType, iggId, accesskey, true, expiration, null, refreshkey);
        return curLoggedInSession;
    }

    public interface BindWithMobilePhoneNumberListener {
        public void onComplete(IGGException e, IGGSession session);
    }

    public interface LoginWithMobilePhoneNumberListener {
        public void onComplete(IGGException e, IGGSession session);
    }

    /**
     * Every send-code path passes a null result with any error, and a non-null result only with
     * noneException.
     */
    public interface SendVerificationCodeListener {
        public void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult verificationCodeResult);
    }

    /**
     * Formats now plus ACCESS_KEY_EXPIRED_IN seconds as yyyy-MM-dd HH:mm:ss in the JVM's default
     * time zone. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String getExpireTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Multiplying by 1000L forces long arithmetic: 2,592,000 × 1000 = 2,592,000,000, which is
        // above the int maximum of 2,147,483,647, so int multiplication would overflow. The local
        // holds milliseconds.
        long seconds = ACCESS_KEY_EXPIRED_IN * 1000L;
        Date afterDate = new Date(new Date().getTime() + seconds);
        return dateFormat.format(afterDate);
    }

    /**
     * Posts service_session_has_been_expired only for server code 910 and does nothing for any
     * other code. The binding, changing-current and changing-confirm send flows call it just
     * before reporting a server error.
     */
    private void notifyIfSessionExpired(int verificationcodeCode) {
        if (verificationcodeCode == 910) {
            IGGNotification notification = new IGGNotification("service_session_has_been_expired");
            ModulesManager.notificationCenter().postNotification(notification);
        }
    }
}
