/*
 * Wraps the account service's email endpoints: sending verification codes for binding,
 * registration and password reset, changing and resetting passwords, checking whether an email is
 * bound, and creating or logging in to an email account. Each public call builds a parameter map,
 * makes a GET or POST request through GPCServiceRequestUMSBuilder and GPCSDKServiceCall, and
 * reports through a listener from the request's finish callback. Responses are parsed as JSON with
 * an error.code field, and each failure path maps to its own SDK error code. Responses that log a
 * user in pass through createSessionFromResponse, which builds the session through
 * GPCSessionManager. Credentials come from a swappable compat proxy, and three flags record which
 * kinds of code were sent successfully, so that later sends are marked as resends.
 */
package com.garbelix.sdk.account.emailauthentication;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.emailauthentication.compat.GPCEmailVerficationCodeSenderCompatDefaultProxy;
import com.garbelix.sdk.account.emailauthentication.compat.GPCEmailVerficationCodeSenderCompatProxy;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestUMSBuilder;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own resend flags and credential copies, so a caller that wants repeated
 * code requests marked as resends must reuse the same instance for them.
 */
public class GPCAccountEmailAuthentication {

    /**
     * Log tag shared by every request callback in this class.
     */
    private static final String TAG = "VerficationCodeSender";
    /**
     * Name of the LocalStorage file that holds the last remembered email; it is opened once in the
     * constructor.
     */
    private static final String HISTORY_STORAGE_NAME = "igg_email_verficationcode_history";

    /**
     * Used both as the request parameter name for the address and as the storage key for the
     * remembered email, so renaming it changes both the wire format and the stored key.
     */
    private static final String EMAIL = "email";

    /**
     * Copied from the compat proxy; none of the methods shown here sends this value.
     */
    private String secretKey;
    /**
     * Copied from the compat proxy and sent as the access_token parameter by the binding-code and
     * modify-password requests only; it is a snapshot, so it stays stale until init or
     * setCompatProxy reads the proxy again.
     */
    private String accessKey;
    /**
     * Copied from the compat proxy alongside the keys and refreshed at the same points.
     */
    private String gameId;
    //<editor-fold desc="Proxy">
    private GPCEmailVerficationCodeSenderCompatProxy compatProxy = new GPCEmailVerficationCodeSenderCompatDefaultProxy();
    //</editor-fold>

    private LocalStorage historyStorage;
    /**
     * Becomes true after the first successful binding-code response and never goes back to false;
     * every later binding-code request then sends resend=1.
     */
    private boolean bindingCodeSent = false;
    /**
     * Same one-way flag as the binding one, set only by a successful or 80211 registration-code
     * response.
     */
    private boolean creatingCodeSent = false;
    /**
     * Same one-way flag for password-reset codes, set only on a successful or 80211 response.
     */
    private boolean resetCodeSent = false;

    /**
     * Reads the credentials from the default proxy at construction time; if the proxy's values are
     * only ready later, init must be called before requests that send accessKey.
     */
    public GPCAccountEmailAuthentication(Context context){
        this.secretKey = compatProxy.getSecretKey();
        this.accessKey = compatProxy.getAccesskey();
        this.gameId = compatProxy.getGameId();
        historyStorage = new LocalStorage(context,HISTORY_STORAGE_NAME);
    }

    /**
     * Re-reads all three credentials from whichever proxy is current without replacing it, for
     * when the proxy's values have changed since construction.
     */
    public void init(){
        this.secretKey = compatProxy.getSecretKey();
        this.accessKey = compatProxy.getAccesskey();
        this.gameId = compatProxy.getGameId();
    }

    /**
     * Requests a verification code for binding an email to the current account, sending accessKey
     * as the token. The listener receives a result holding the countdown on success, or an
     * exception and a null result on failure.
     */
    public void sendVerificationCodeForBinding(final String email, final GPCEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token",accessKey);
        params.put(EMAIL,email);
        // For example, the first call sends resend=0; once any call has reached the success
        // branch, every later call on this instance sends resend=1, even for a different email.
        params.put("resend",bindingCodeSent ?"1":"0");

        // The request is built with no extra headers and the parameters go out as a GET query; the
        // finish listener below holds all response handling.
        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/verification_code/email_binding").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        LogUtils.i(TAG, "(verification_code/email_binding)rawResponse:" + rawResponse);
                        // With no listener the response is only logged and dropped; the request
                        // itself has already been made, so the flag is not updated in this case.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }
                        // Transport-level failures are translated through the binding error map,
                        // with 112401 as the code used when the map gives none.
                        if (error.isOccurred()) {
                            listener.onSend(GPCException.createException(error, GPCErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP, "112401"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // Code 81211 goes down the success branch together with 0, so it also
                            // sets bindingCodeSent and reports a countdown; every other nonzero
                            // code is a failure.
                            if (errorCode != 0 && errorCode != 81211) {//放行81211
                                // Binding is one of the two requests that send the access token,
                                // and only these two check for the 910 session-expired code.
                                notifyIfSessionExpired(errorCode);

                                // A server-reported failure becomes 112404 with category 20, and
                                // the raw server code is kept as the underlying exception so
                                // callers can inspect it.
                                listener.onSend(GPCException.exception("112404", "20").underlyingException(GPCException.exception(errorCode + "")), null);
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // A missing countdown is reported as 0, while a missing data
                                // object throws JSONException and ends in the 112405 branch; for
                                // example data {"countdown":60} gives 60 and data {} gives 0.
                                int countdown = dataObject.has("countdown") ? dataObject.getInt("countdown") : 0;
                                GPCEmailVerficationCodeSenderResult result = new GPCEmailVerficationCodeSenderResult();
                                result.setCountdown(countdown);
                                // The flag is set before the listener runs, so a new request made
                                // from inside onSend is already sent as a resend.
                                bindingCodeSent = true;
                                listener.onSend(GPCException.noneException(), result);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // Any malformed or incomplete JSON, including a missing error object
                            // or code, is reported as 112405 with category 10, wrapping 5001.
                            listener.onSend(GPCException.exception("112405", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });
        // A fresh service call object is used per request; nothing is kept after the call is
        // started.
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Requests a registration code for a new email account; no access token is sent, and the
     * listener gets the countdown result or an exception and a null result.
     */
    public void sendVerificationCodeForCreating(String email,final GPCEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        // The resend value comes from creatingCodeSent alone, so registration, binding and reset
        // codes are counted separately.
        params.put("resend", creatingCodeSent ? "1" : "0");

        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/verification_code/email_registration").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        LogUtils.i(TAG, "(verification_code/email_registration)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onSend(GPCException.createException(error, GPCErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // Here code 80211 is the one let through with 0, so it also sets
                            // creatingCodeSent and reports a countdown; no session-expiry check is
                            // made for this request.
                            if (errorCode != 0&&errorCode != 80211) {
                                listener.onSend(GPCException.exception("112504", "20").underlyingException(GPCException.exception(errorCode + "")), null);
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                int countdown = dataObject.has("countdown") ? dataObject.getInt("countdown") : 0;
                                GPCEmailVerficationCodeSenderResult result = new GPCEmailVerficationCodeSenderResult();
                                result.setCountdown(countdown);
                                // Set only on the success branch, so failed or unparsable
                                // responses leave the next request marked resend=0.
                                creatingCodeSent = true;
                                listener.onSend(GPCException.noneException(), result);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onSend(GPCException.exception("112505", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());

    }

    /**
     * Requests a code for resetting an email account's password, following the same flow as the
     * registration request but against the reset endpoint and with its own resend flag.
     */
    public void sendVerificationCodeForReset(String email, final GPCEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        params.put("resend", resetCodeSent ? "1" : "0");
        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/verification_code/email_password_reset").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        LogUtils.i(TAG, "(verification_code/email_password_reset)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onSend(GPCException.createException(error, GPCErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // As in the registration request, 0 and 80211 both reach the success
                            // branch.
                            if (errorCode != 0&&errorCode != 80211) {
                                listener.onSend(GPCException.exception("112504", "20").underlyingException(GPCException.exception(errorCode + "")), null);
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                int countdown = dataObject.has("countdown") ? dataObject.getInt("countdown") : 0;
                                GPCEmailVerficationCodeSenderResult result = new GPCEmailVerficationCodeSenderResult();
                                result.setCountdown(countdown);
                                // Only this method sets resetCodeSent, so a reset-code request is
                                // marked as a resend only after an earlier reset-code request has
                                // succeeded.
                                resetCodeSent = true;
                                listener.onSend(GPCException.noneException(), result);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onSend(GPCException.exception("112505", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Changes the password of the signed-in email account, authenticated by accessKey; the
     * listener gets a none exception on success, or an exception for transport, server or parse
     * failures.
     */
    public void modifyEmailPassword(String currentPassword, String password, final GPCEmailPasswordModifyListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token",accessKey);
        // The current password is sent as the string returned by MD5.getMD5ofStr rather than as
        // typed, and the parameter variable is reassigned to that digest.
        currentPassword = new MD5().getMD5ofStr(currentPassword);
        params.put("current_password", currentPassword);
        params.put("password",password);

        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/email/modify_password").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        LogUtils.i(TAG, "(email/modify_password)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailPasswordModifyListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onResult(GPCException.createException(error, GPCErrorCodeMaps.MODIFY_EMAIL_PASSWORD_CODE_MAP, "113001"));
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // Only code 0 counts as success here; no other code is let through.
                            if (errorCode == 0) {
                                listener.onResult(GPCException.noneException());
                            } else {
                                // A 910 code posts the session-expired notification before the
                                // listener hears about the failure, so observers of that
                                // notification run first.
                                notifyIfSessionExpired(errorCode);

                                listener.onResult(GPCException.exception("113004", "20").underlyingException(GPCException.exception(errorCode + "")));
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onResult(GPCException.exception("113005", "10").underlyingException(GPCException.exception("5001")));
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Sets a new password using an email and the code sent by the reset-code request; no access
     * token is needed, and the fields are passed on as given.
     */
    public void resetEmailPassword(String email, String password, String verificationCode, final GPCEmailPasswordResetListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EMAIL, email);
        params.put("password", password);
        params.put("verification_code", verificationCode);
        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/email/reset_password").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        LogUtils.i(TAG, "(email/reset_password)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailPasswordResetListener!");

                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onResult(GPCException.createException(error, GPCErrorCodeMaps.RESET_EMAIL_PASSWORD_CODE_MAP, "113101"));
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                listener.onResult(GPCException.noneException());
                            } else {
                                listener.onResult(GPCException.exception("113104", "20").underlyingException(GPCException.exception(errorCode + "")));
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onResult(GPCException.exception("113105", "10").underlyingException(GPCException.exception("5001")));
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Asks whether an email is already bound to an account. The listener receives the account id
     * as a string plus two flags; on any failure they are null, false and false.
     */
    public void checkEmailHasBind(String email, final GPCLogin.GPCCheckAccountBindStateListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put(EMAIL, email);

        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/email/binding").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        LogUtils.i(TAG, "(email/binding)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onComplete(GPCException.createException(error, GPCErrorCodeMaps.CHECK_EMAIL_BIND_STATE_CODE_MAP, "110301"), null, false, false);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // Both fields are read with getLong, so a missing or non-numeric
                                // value throws and ends in the 110305 parse-error branch.
                                long iggid = dataObject.getLong("iggid");
                                long is_assigned = dataObject.getLong("is_assigned");
                                // A zero id means no account holds the email; for example iggid 0
                                // and is_assigned 1 report "0", false and true, while iggid 52 and
                                // is_assigned 0 report "52", true and false.
                                listener.onComplete(GPCException.noneException(), iggid + "", iggid != 0, is_assigned != 0);
                            } else {
                                listener.onComplete(GPCException.exception("110304", "20").underlyingException(GPCException.exception(errorCode + "")), null, false, false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(GPCException.exception("110305", "10").underlyingException(GPCException.exception("5001")), null, false, false);
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Registers a new email account with the code from the registration-code request and logs it
     * in; the password is sent as given, and on success the listener gets the session from
     * createSessionFromResponse.
     */
    public void createAndLoginWithNewEmail(String email, String password, String verificationCode, final GPCLoginListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        params.put("password", password);
        params.put("verification_code", verificationCode);

        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/member/new_email").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        // the response carries the access token and its key, so it is not logged
                        LogUtils.i(TAG, "(member/new_email)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(GPCException.createException(error, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP, "110701"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // If the data object is missing anything createSessionFromResponse
                            // needs, its JSONException is caught below and reported as 110705,
                            // with no session passed.
                            if (errorCode==0) {
                                GPCSession session = createSessionFromResponse(jsonObject);
                                listener.onLoginFinished(GPCException.noneException(), session);
                            } else {
                                listener.onLoginFinished(GPCException.exception("110704", "20").underlyingException(GPCException.exception(errorCode + "")), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(GPCException.exception("110705", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Creates an email account without a verification code and logs it in, reporting the new
     * session or an exception with a null session.
     */
    public void createAndLoginWithEmail(String email, String password, final GPCLoginListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        // Unlike the code-based registration, this request sends the password as its MD5 digest
        // string.
        password = new MD5().getMD5ofStr(password);
        params.put("password", password);

        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/member/email").heads(null).parameters(params).method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        // the response carries the access token and its key, so it is not logged
                        LogUtils.i(TAG, "(member/email)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(GPCException.createException(error, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP, "110801"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode==0) {

                                GPCSession session = createSessionFromResponse(jsonObject);
                                listener.onLoginFinished(GPCException.noneException(), session);
                            } else {
                                listener.onLoginFinished(GPCException.exception("110804", "20").underlyingException(GPCException.exception(errorCode + "")), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(GPCException.exception("110805", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Logs in to an existing email account by email and password, returning a session built from
     * the token response.
     */
    public void loginWithEmail(String email, String password, final GPCLoginListener listener) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put(EMAIL, email);
        // The password is sent as its MD5 digest string, the same form the code-free registration
        // uses.
        password = new MD5().getMD5ofStr(password);
        paraMap.put("password", password);

        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder("/client/access_token/email").heads(null).parameters(paraMap).method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException error, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        // the response carries the access token and its key, so it is not logged
                        LogUtils.i(TAG, "(access_token/email)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(GPCException.createException(error, GPCErrorCodeMaps.EMAIL_LOGIN_CODE_MAP, "111001"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode==0) {
                                GPCSession session = createSessionFromResponse(jsonObject);
                                listener.onLoginFinished(GPCException.noneException(), session);
                            } else {
                                listener.onLoginFinished(GPCException.exception("111004", "20").underlyingException(GPCException.exception(errorCode + "")), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(GPCException.exception("111005", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });
        GPCSDKServiceCall call = new GPCSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Turns a successful login response into a session: reads iggid, access_token and token_info
     * from data, computes the expiry, posts the new-login notification and lets the session
     * manager create the session. Any missing field throws JSONException to the calling callback,
     * which then reports a parse error.
     */
    private GPCSession createSessionFromResponse(JSONObject rawResponseJSON) throws JSONException {
        JSONObject dataObject = rawResponseJSON.getJSONObject("data");
        String iggid = dataObject.getString("iggid");
        String accessToken = dataObject.getString("access_token");
        JSONObject tokenInfoObject = dataObject.getJSONObject("token_info");
        String accessTokenType = tokenInfoObject.getString("type");
        // The lifetime is multiplied by 1000 and added to the current epoch time in milliseconds;
        // for example a lifecycle of 3600 gives an expiry 3,600,000 ms after now.
        long time_stamp = System.currentTimeMillis() + tokenInfoObject.getLong("lifecycle") * 1000;

        String md5Key = tokenInfoObject.getString("key");

        // The notification is posted before the session is created, so its observers run while the
        // session manager has not yet been given this session.
        GPCNotification notification = new GPCNotification("new_user_login");
        ModulesManager.notificationCenter().postNotification(notification);

        // The login type is looked up from token_info.type, and the expiry is passed as a decimal
        // string together with the key read from token_info.
        return GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.getInstanceFromTypeName(accessTokenType), iggid, accessToken, true, time_stamp + "", null, md5Key);
    }

    /**
     * Replaces the proxy and immediately refreshes all three credential copies from it; requests
     * that are already in flight keep the parameters they were built with.
     */
    public void setCompatProxy(GPCEmailVerficationCodeSenderCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
        this.secretKey = compatProxy.getSecretKey();
        this.accessKey = compatProxy.getAccesskey();
        this.gameId = compatProxy.getGameId();
    }

    /**
     * Returns whatever setHistoryEmail last stored under the email key.
     */
    public String getHistoryEmail() {
        return this.historyStorage.readString(EMAIL);
    }


    /**
     * Writes the address under the same key that getHistoryEmail reads, replacing any earlier
     * value.
     */
    public void setHistoryEmail(String email) {
        this.historyStorage.writeString(EMAIL, email);

    }

    /**
     * Only code 910 triggers the broadcast; any other code is left to the caller's own error
     * reporting.
     */
    private void notifyIfSessionExpired(int errorCode) {
        if (errorCode == 910) {
            ModulesManager.notificationCenter().postNotification(new GPCNotification("service_session_has_been_expired"));
        }
    }

    /**
     * States an email candidate can be in, as reported through GPCCheckEmailAvailableListener.
     */
    public enum GPCCandidateState {
        AVALIABLE,
        AVALIABLE_BOUND_IN_OTHER_GAME,
        UNAVAIABLE;
    }



    /**
     * 验证码的事件类型
     */
    public enum GPCEmailVerficationCodeSceneType {
        /**
         * Each constant carries the lowercase name returned by getTypeName.
         */
        BIND("bind"), SWITCH("switch");

        private String typeName;

        GPCEmailVerficationCodeSceneType(String name) {
            this.typeName = name;
        }

        public String getTypeName() {
            return typeName;
        }
    }


    /**
     * Callback with the outcome of an email login and the resulting session.
     */
    public interface GPCLoginEmailAccountListener {
        void onLogin(GPCException error, GPCSession session);
    }

    /**
     * Callback for an email availability check, passing the error, the candidate state and an
     * account id string.
     */
    public interface GPCCheckEmailAvailableListener{
        void onChecked(GPCException error,GPCCandidateState state,String iggid);
    }

}
