/*
 * Calls the UMS /client endpoints for email accounts: sending verification codes for binding,
 * registration and password reset, changing or resetting the password, checking whether an email
 * is bound, and creating or logging into an email account. Each public call builds a request with
 * IGGServiceRequestUMSBuilder, attaches an anonymous finish listener and fires it through a new
 * IGGSDKServiceCall, so results arrive only through the caller's listener. Every handler maps
 * outcomes the same way: a transport error goes through createException with the method's code
 * map, a rejected server code becomes the method's "…04" error wrapping that code, and unparsable
 * JSON becomes "…05" wrapping "5001". Successful logins are turned into sessions by
 * createSessionFromResponse, and the last email is kept in a LocalStorage.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱账号：登录、创建、绑定检查、验证码发送与密码修改/重置（CGI /client 接口），并记住上次输入的邮箱
 */
public class IGGAccountEmailAuthentication {

    private static final String TAG = "VerficationCodeSender";
    /**
     * Name of the LocalStorage file that holds only the remembered email.
     */
    private static final String HISTORY_STORAGE_NAME = "igg_email_verficationcode_history";

    /**
     * Used both as the request parameter name and as the key under which the history email is
     * stored.
     */
    private static final String EMAIL = "email";

    //<editor-fold desc="Proxy">
    private IGGEmailVerficationCodeSenderCompatProxy compatProxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();
    //</editor-fold>

    private LocalStorage historyStorage;
    /**
     * Each flag becomes true after the first successful send of its kind and is only ever set to
     * true, so every later request of that kind from this instance carries resend=1. The three
     * kinds are tracked separately: a sent binding code does not mark registration or reset codes
     * as resent.
     */
    private boolean bindingCodeSent = false;
    private boolean creatingCodeSent = false;
    private boolean resetCodeSent = false;

    /**
     * The context is used only to open the history storage; each instance starts with all resend
     * flags false.
     */
    public IGGAccountEmailAuthentication(Context context){
        historyStorage = new LocalStorage(context,HISTORY_STORAGE_NAME);
    }

    /**
     * Requests a code for binding an email to the current account, so unlike the registration and
     * reset variants it also sends the access key from compatProxy as access_token. On success the
     * listener gets a result carrying the server's countdown.
     */
    public void sendVerificationCodeForBinding(final String email, final IGGEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token",compatProxy.getAccesskey());
        params.put(EMAIL,email);
        // "0" on the first send and "1" on every send after a successful one; for example, the
        // first call sends 0, it succeeds, and the next call sends 1.
        params.put("resend",bindingCodeSent ?"1":"0");

        // GET request with no extra headers; the parameters map carries the access token, the
        // email and the resend flag.
        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/verification_code/email_binding").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/email_binding)rawResponse:" + rawResponse);
                        // The request has already been sent by this point, so a null listener only
                        // drops the outcome; bindingCodeSent is then not updated either, because
                        // it is set only in the success branch below.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }
                        // Network or transport failures never reach JSON parsing; createException
                        // translates them with the binding code map, passing 112401 alongside it.
                        if (error.isOccurred()) {
                            listener.onSend(IGGException.createException(error, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP, "112401"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            // A response without an "error" object or an int "code" throws
                            // JSONException and ends in the 112405 branch.
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // Any code other than these two is reported as 112404 with the server
                            // code as underlying exception; the accepted codes fall through to the
                            // success branch, which still requires a "data" object.
                            if (errorCode != 0 && errorCode != 81211) {//放行81211
                                // Checked before the listener is told, so the session-expired
                                // notification is already posted when the caller sees the failure.
                                notifyIfSessionExpired(errorCode);

                                listener.onSend(IGGException.exception("112404", "20").underlyingException(IGGException.exception(errorCode + "")), null);
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // A missing countdown is reported as 0 rather than failing the
                                // send.
                                int countdown = dataObject.has("countdown") ? dataObject.getInt("countdown") : 0;
                                IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                result.setCountdown(countdown);
                                // Set before the listener runs, so a resend started from inside
                                // the callback already sends resend=1.
                                bindingCodeSent = true;
                                listener.onSend(IGGException.noneException(), result);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // Parsing failures, including a missing "data" object, are reported as
                            // 112405 wrapping 5001.
                            listener.onSend(IGGException.exception("112405", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Requests a code for registering a new email account; no access token is sent, and server
     * code 80211 is treated like success, as is 0.
     */
    public void sendVerificationCodeForCreating(String email,final IGGEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        params.put("resend", creatingCodeSent ? "1" : "0");

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/verification_code/email_registration").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/email_registration)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onSend(IGGException.createException(error, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // 0 and 80211 both lead to the success branch; every other code
                            // becomes 112504 wrapping the server code, with no session-expiry
                            // check here.
                            if (errorCode != 0&&errorCode != 80211) {
                                listener.onSend(IGGException.exception("112504", "20").underlyingException(IGGException.exception(errorCode + "")), null);
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                int countdown = dataObject.has("countdown") ? dataObject.getInt("countdown") : 0;
                                IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                result.setCountdown(countdown);
                                // Marks registration codes as sent only after a success, so a
                                // failed first attempt keeps resend=0 for the next one.
                                creatingCodeSent = true;
                                listener.onSend(IGGException.noneException(), result);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onSend(IGGException.exception("112505", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());

    }

    /**
     * Requests a password-reset code for the given email without an access token; like
     * registration, it accepts 0 and 80211 as success and reports other codes as 113204.
     */
    public void sendVerificationCodeForReset(String email, final IGGEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        params.put("resend", resetCodeSent ? "1" : "0");
        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/verification_code/email_password_reset").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/email_password_reset)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onSend(IGGException.createException(error, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP, "113201"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode != 0&&errorCode != 80211) {
                                listener.onSend(IGGException.exception("113204", "20").underlyingException(IGGException.exception(errorCode + "")), null);
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                int countdown = dataObject.has("countdown") ? dataObject.getInt("countdown") : 0;
                                IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                result.setCountdown(countdown);
                                // Only the reset flag changes here; the binding and registration
                                // flags are unaffected.
                                resetCodeSent = true;
                                listener.onSend(IGGException.noneException(), result);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onSend(IGGException.exception("113205", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Changes the password of the account identified by the access key from compatProxy. The
     * current password is MD5-hashed before sending, while the new password is put into the
     * request as passed in. Success is reported with noneException, and any nonzero code as
     * 113004.
     */
    public void modifyEmailPassword(String currentPassword, String password, final IGGEmailPasswordModifyListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token",compatProxy.getAccesskey());
        // The hash replaces the parameter value locally, so the caller's string is not altered.
        currentPassword = new MD5().getMD5ofStr(currentPassword);
        params.put("current_password", currentPassword);
        params.put("password",password);

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/email/modify_password").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(email/modify_password)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailPasswordModifyListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onResult(IGGException.createException(error, IGGErrorCodeMaps.MODIFY_EMAIL_PASSWORD_CODE_MAP, "113001"));
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // Only code 0 counts as success; this endpoint has no extra accepted
                            // code.
                            if (errorCode == 0) {
                                listener.onResult(IGGException.noneException());
                            } else {
                                // Code 910 posts the session-expired notification before the
                                // 113004 failure reaches the listener, matching the binding-code
                                // path; these are the only two paths that check it.
                                notifyIfSessionExpired(errorCode);

                                listener.onResult(IGGException.exception("113004", "20").underlyingException(IGGException.exception(errorCode + "")));
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onResult(IGGException.exception("113005", "10").underlyingException(IGGException.exception("5001")));
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Resets a forgotten password by sending the email, the new password and the verification code
     * obtained from sendVerificationCodeForReset; no access token is sent and no session-expiry
     * check is made.
     */
    public void resetEmailPassword(String email, String password, String verificationCode, final IGGEmailPasswordResetListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EMAIL, email);
        params.put("password", password);
        params.put("verification_code", verificationCode);
        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/email/reset_password").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(email/reset_password)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGEmailPasswordResetListener!");

                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onResult(IGGException.createException(error, IGGErrorCodeMaps.RESET_EMAIL_PASSWORD_CODE_MAP, "113101"));
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                listener.onResult(IGGException.noneException());
                            } else {
                                listener.onResult(IGGException.exception("113104", "20").underlyingException(IGGException.exception(errorCode + "")));
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onResult(IGGException.exception("113105", "10").underlyingException(IGGException.exception("5001")));
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Asks whether an email is already tied to an account and reports the result through the
     * listener's onComplete: the account id as a string, whether that id is nonzero, and whether
     * is_assigned is nonzero. Every failure path passes null and false, false.
     */
    public void checkEmailHasBind(String email, final IGGLogin.IGGCheckAccountBindStateListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put(EMAIL, email);

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/email/binding").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(email/binding)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHECK_EMAIL_BIND_STATE_CODE_MAP, "110301"), null, false, false);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // Both values are required; if either is missing, getLong throws
                                // and the outcome becomes 110305.
                                long iggid = dataObject.getLong("iggid");
                                long is_assigned = dataObject.getLong("is_assigned");
                                // For example, iggid 0 and is_assigned 0 give "0", false, false;
                                // iggid 123 and is_assigned 1 give "123", true, true.
                                listener.onComplete(IGGException.noneException(), iggid + "", iggid != 0, is_assigned != 0);
                            } else {
                                listener.onComplete(IGGException.exception("110304", "20").underlyingException(IGGException.exception(errorCode + "")), null, false, false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(IGGException.exception("110305", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Registers a new email account using the code from sendVerificationCodeForCreating and logs
     * in at once. The password is sent as passed in, without the MD5 step that
     * createAndLoginWithEmail and loginWithEmail apply.
     */
    public void createAndLoginWithNewEmail(String email, String verificationCode, String password, final IGGLoginListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        params.put("password", password);
        params.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/member/new_email").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token and its key, so it is not logged
                        LogUtils.i(TAG, "(member/new_email)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP, "110701"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // A JSONException thrown while building the session also lands in the
                            // 110705 catch below, so the listener never receives a half-built
                            // session.
                            if (errorCode==0) {
                                IGGSession session = createSessionFromResponse(jsonObject);
                                listener.onLoginFinished(IGGException.noneException(), session);
                            } else {
                                listener.onLoginFinished(IGGException.exception("110704", "20").underlyingException(IGGException.exception(errorCode + "")), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(IGGException.exception("110705", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Creates an email account without a verification code and logs in at once; the password is
     * MD5-hashed before sending.
     */
    public void createAndLoginWithEmail(String email, String password, final IGGLoginListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EMAIL, email);
        // Reassigning the parameter keeps the plain password out of the request map.
        password = new MD5().getMD5ofStr(password);
        params.put("password", password);

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/member/email").heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token and its key, so it is not logged
                        LogUtils.i(TAG, "(member/email)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP, "110801"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            if (errorCode==0) {

                                IGGSession session = createSessionFromResponse(jsonObject);
                                listener.onLoginFinished(IGGException.noneException(), session);
                            } else {
                                listener.onLoginFinished(IGGException.exception("110804", "20").underlyingException(IGGException.exception(errorCode + "")), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(IGGException.exception("110805", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Logs in with an existing email account by exchanging the email and the MD5-hashed password
     * for an access token at /client/access_token/email.
     */
    public void loginWithEmail(String email, String password, final IGGLoginListener listener) {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put(EMAIL, email);
        password = new MD5().getMD5ofStr(password);
        paraMap.put("password", password);

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/access_token/email").heads(null).parameters(paraMap).method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token and its key, so it is not logged
                        LogUtils.i(TAG, "(access_token/email)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.EMAIL_LOGIN_CODE_MAP, "111001"), null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            int errorCode = jsonObject.getJSONObject("error").getInt("code");
                            // Only code 0 builds a session; any other code returns a null session
                            // with 111004 wrapping the server code.
                            if (errorCode==0) {
                                IGGSession session = createSessionFromResponse(jsonObject);
                                listener.onLoginFinished(IGGException.noneException(), session);
                            } else {
                                listener.onLoginFinished(IGGException.exception("111004", "20").underlyingException(IGGException.exception(errorCode + "")), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onLoginFinished(IGGException.exception("111005", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGSDKServiceCall call = new IGGSDKServiceCall();
        call.call(builder.build());
    }

    /**
     * Turns data.iggid, data.access_token and data.token_info into a session through
     * IGGSessionManager.quickCreate, and throws JSONException if any of them is missing. The three
     * login paths above use it only after code 0.
     */
    private IGGSession createSessionFromResponse(JSONObject rawResponseJSON) throws JSONException {
        JSONObject dataObject = rawResponseJSON.getJSONObject("data");
        String iggid = dataObject.getString("iggid");
        String accessToken = dataObject.getString("access_token");
        JSONObject tokenInfoObject = dataObject.getJSONObject("token_info");
        String accessTokenType = tokenInfoObject.getString("type");
        // Converts a lifetime in seconds into an absolute expiry in milliseconds: a lifecycle of
        // 3600 read at time T gives T + 3,600,000, later passed on as a string.
        long time_stamp = System.currentTimeMillis() + tokenInfoObject.getLong("lifecycle") * 1000;

        String md5Key = tokenInfoObject.getString("key");

        // Posted only after every field has parsed, so a malformed response never announces a
        // login; it is posted before the session is created.
        IGGNotification notification = new IGGNotification("new_user_login");
        ModulesManager.notificationCenter().postNotification(notification);

        // The login type comes from token_info.type, and the token key is handed to the session
        // together with the token.
        return IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(accessTokenType), iggid, accessToken, true, time_stamp + "", null, md5Key);
    }

    /**
     * Returns whatever the storage holds under "email", as last written by setHistoryEmail.
     */
    public String getHistoryEmail() {
        return this.historyStorage.readString(EMAIL);
    }


    /**
     * Overwrites the single stored value, so only the latest email is remembered.
     */
    public void setHistoryEmail(String email) {
        this.historyStorage.writeString(EMAIL, email);

    }

    /**
     * Only server code 910 posts the notification; every other code is ignored, and the caller
     * still reports its own failure.
     */
    private void notifyIfSessionExpired(int errorCode) {
        if (errorCode == 910) {
            ModulesManager.notificationCenter().postNotification(new IGGNotification("service_session_has_been_expired"));
        }
    }

    public enum IGGCandidateState {
        AVALIABLE,
        AVALIABLE_BOUND_IN_OTHER_GAME,
        UNAVAIABLE;
    }
}
