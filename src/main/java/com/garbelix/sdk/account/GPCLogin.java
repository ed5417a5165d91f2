/*
 * Runs the account login flows against AccountService and turns each raw JSON reply into a
 * GPCSession or a GPCException for the caller's listener. Every request method builds a finish
 * listener that follows the same path: drop the reply when no listener was given, translate a
 * request failure through an error-code map, read error.code, then build a session with
 * parseSession or wrap the code in an exception. start first tries the session restored from local
 * storage and checks it with verifySession, which may ask the server to extend the access key.
 * Otherwise it runs a fallback action, by default checking whether the device is bound and then
 * either logging in as guest or creating a device account. Expiry reaches the login delegate both
 * from start and from "session_has_been_expired" notifications, so setLoginDelegate must be called
 * before start.
 */
package com.garbelix.sdk.account;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.VerifyAccessKeyListener;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest.GPCServiceRequestFinishListener;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest.ResponseExtraData;
import com.garbelix.sdk.utils.cryptoconfig.CryptoConfigManager;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCLogin implements GPCNotificationCenter.Observer {
    public static final String TAG = "GPCLogin";

    /**
     * In seconds: 30 * 24 * 3600 = 2,592,000.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 30 * 24 * 3600; //30 days

    public Context context;
    public AccountService accountService;
    public GPCLoginDelegate loginDelegate;


    /**
     * accountService is used by every request method below, and the observer registration is what
     * makes onNotification fire.
     */
    public GPCLogin(Context model) {
        this.accountService = MiscFactory.getAccountService();

        ModulesManager.notificationCenter().addObserver("session_has_been_expired", this);
    }

    /**
     * Start a login action as load starting session from local disk or login as guest by device identifier
     *
     * @param listener the {@link GPCLoginListener} to monitor the result
     * @throws Exception
     */
    public void start(GPCLoginListener listener) throws Exception {
        // The default fallback is the device path: bind check, then guest login or device account
        // creation.
        this.start(listener, new Runnable() {
            @Override
            public void run() {
                GPCLogin.this.loginWithDevice(listener);
            }
        });
    }

    /**
     * Start a login action as load starting session from local disk or by the given action
     *
     * @param listener the {@link GPCLoginListener} to monitor the result
     * @param action   the login action like login as guest when session from local disk is invalid
     * @throws Exception
     */
    public void start(final GPCLoginListener listener, Runnable action) throws Exception {

        // The expired-session path reports only through the delegate, so a missing delegate is
        // rejected before any config parsing or session restore happens.
        if (this.loginDelegate == null) {
            throw new Exception("loginDelegate is null");
        }

        LogUtils.d(TAG, "Start to parse crypto config if need");
        CryptoConfigManager.shareInstance().parseCryptoConfigIfNeed();

        LogUtils.d(TAG, "Attempt to restore session from local storage");
        GPCSessionManager gpcSessionManager = GPCSessionManager.sharedInstance();
        // The result is used without a null check, so restoreAsCurrent is expected to return a
        // session object even when nothing usable was stored.
        GPCSession session = gpcSessionManager.restoreAsCurrent();

        if (session.isValid()) {
            LogUtils.d(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // The listener may fire right away or only after the server answers a key-extension
            // request inside verifySession.
            this.verifySession(session, new GPCSessionListener() {
                @Override
                public void onSessionExpired(GPCException exception, boolean asExpired, boolean asInvalid, GPCSession session) {
                    // Both flags false means the session passed back, which may be a refreshed one
                    // from verifySession, counts as logged in. In any other case the delegate is
                    // told instead, and listener is not called.
                    if (!asExpired && !asInvalid) {
                        listener.onLoginFinished(GPCException.noneException(), session);
                    } else {
                        GPCLogin.this.notifySessionExpired(session);
                    }
                }
            });
        } else {
            LogUtils.d(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");
            // Runs synchronously on the caller's thread.
            action.run();

        }
    }

    /**
     * Synchronize attempt to notify the login delegate that user session is expired
     *
     * @param session the expired session
     */
    public synchronized void notifySessionExpired(GPCSession session) {

        // Synchronized with setLoginDelegate, so the delegate is not swapped halfway through the
        // check and the call. When no delegate is set, the event is dropped.
        if (loginDelegate != null) {
            this.loginDelegate.onSessionExpired(session);
        }
    }

    @Override
    public void onNotification(GPCNotification gpcNotification) {
        // Forwards the notification only when a delegate is set and the payload is a GPCSession;
        // any other payload is just logged.
        if (this.loginDelegate != null) {
            Object object = gpcNotification.getObject();
            if (object instanceof GPCSession) {
                this.loginDelegate.onSessionExpired((GPCSession) object);
            } else {
                LogUtils.e(TAG, "notification object is not a Session!!");
            }
        }
    }

    public synchronized void setLoginDelegate(GPCLoginDelegate loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    public void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile userProfile, final GPCLoginListener listener) {

        // The reply is handled in this callback, which is passed to accountService below.
        GPCServiceRequestFinishListener serviceRequestFinishListener = new GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String rawResponse, ResponseExtraData extraData) {
                LogUtils.d(TAG, "(member/platform)rawResponse received");

                // Without a listener there is no one to report to, so the reply is ignored.
                if (listener == null) {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if (exception.isOccurred()) {

                    // A failed request is translated through the third-party create code map with
                    // 111201 and reported with a null session.
                    GPCException createException = GPCException.createException(
                            exception, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201"
                    );
                    listener.onLoginFinished(createException, null);
                    return;
                }

                try {
                    JSONObject rootObject = new JSONObject(rawResponse);

                    // A reply without an "error" object or an integer "code" throws JSONException
                    // and ends in the catch below.
                    JSONObject errorObject = rootObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");

                    // Example: code 42 is reported as exception 111204/"20" with an underlying
                    // exception "42".
                    if (errorCode==0) {
                        // true marks a session created by this call; the plain login methods pass
                        // false.
                        GPCSession session = parseSession(rootObject, true);
                        listener.onLoginFinished(GPCException.noneException(), session);
                    } else {
                        // Unknown error
                        listener.onLoginFinished(
                                GPCException.exception("111204", "20")
                                        .underlyingException(GPCException.exception(String.valueOf(errorCode))),
                                null);
                    }


                } catch (JSONException e) {

                    LogUtils.e(TAG, "", e);

                    // Covers malformed replies and any field missing in parseSession, always with
                    // underlying code 5001.
                    listener.onLoginFinished(
                            GPCException.exception("111205", "10")
                                    .underlyingException(GPCException.exception("5001")),
                            null);

                }
            }
        };

        this.accountService.createAndLoginWithThirdPartyAuthorization(userProfile, serviceRequestFinishListener);
    }

    public void createAndLoginWithDevice(final GPCLoginListener listener) {

        GPCServiceRequestFinishListener infoServiceRequestFinishListener = new GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String rawResponse, ResponseExtraData extraData) {
                LogUtils.d(TAG, "(member/guest)rawResponse received");

                if (listener == null) {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if (exception.isOccurred()) {

                    GPCException createException = GPCException.createException(
                            exception, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP, "110901"
                    );
                    listener.onLoginFinished(createException, null);
                    return;
                }

                try {
                    JSONObject rootObject = new JSONObject(rawResponse);

                    JSONObject errorObject = rootObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");

                    // Example: code 915 regenerates the guest id and code 916 the device register
                    // id, then the whole request is sent again with the same listener. Any other
                    // non-zero code ends the flow.
                    if (errorCode==0) {
                        GPCSession session = parseSession(rootObject, true);
                        listener.onLoginFinished(GPCException.noneException(), session);
                    } else if (errorCode==915) {// GUEST_ID illegality
                        LogUtils.d(TAG, "GUEST_ID illegality!");
                        // Each 915 reply triggers another reset and another request; there is no
                        // retry counter.
                        ModulesManager.deviceIdModule().resetGuestIdWithUUID();
                        // Recursion restarts at account creation, not at the bind check.
                        GPCLogin.this.createAndLoginWithDevice(listener);
                    } else if (errorCode==916) { // Invalid UDID
                        LogUtils.d(TAG, "UDID illegality!");
                        ModulesManager.deviceIdModule().resetDeviceRegisterIdWithUUID();
                        GPCLogin.this.createAndLoginWithDevice(listener);
                    } else {
                        // Unknown error
                        listener.onLoginFinished(
                                GPCException.exception("110904", "20")
                                        .underlyingException(GPCException.exception(String.valueOf(errorCode))),
                                null);
                    }


                } catch (JSONException e) {

                    LogUtils.e(TAG, "", e);

                    listener.onLoginFinished(
                            GPCException.exception("110905", "10")
                                    .underlyingException(GPCException.exception("5001")),
                            null);
                }
            }
        };

        this.accountService.createAndLoginWithDevice(infoServiceRequestFinishListener);
    }

    /**
     * Same as loginDeviceOrGuest; this is the entry used by the default action in start.
     */
    public void loginWithDevice(final GPCLoginListener listener) {
        loginDeviceOrGuest(listener);
    }

    public void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile userProfile, final GPCLoginListener listener) {
        GPCServiceRequestFinishListener infoServiceRequestFinishListener = new GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String rawResponse, ResponseExtraData extraData) {
                LogUtils.d(TAG, "(access_token/platform)rawResponse received");

                if (listener == null) {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if (exception.isOccurred()) {
                    GPCException createException = GPCException.createException(
                            exception, GPCErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP, "110401"
                    );
                    listener.onLoginFinished(createException, null);
                    return;
                }

                try {
                    JSONObject rootObject = new JSONObject(rawResponse);

                    JSONObject errorObject = rootObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");

                    if (errorCode == 0) {
                        // false: logging into an existing third-party account does not create the
                        // account.
                        GPCSession session = parseSession(rootObject, false);
                        listener.onLoginFinished(GPCException.noneException(), session);
                    } else {
                        // Unknown error
                        listener.onLoginFinished(
                                GPCException.exception("110404", "20")
                                        .underlyingException(GPCException.exception(String.valueOf(errorCode))),
                                null);
                    }


                } catch (JSONException e) {

                    LogUtils.e(TAG, "", e);

                    listener.onLoginFinished(
                            GPCException.exception("110405", "10")
                                    .underlyingException(GPCException.exception("5001")),
                            null);
                }
            }
        };

        this.accountService.loginWithThirdPartyAccount(userProfile, infoServiceRequestFinishListener);
    }

    public void loginAsGuest(final GPCLoginListener listener) {
        GPCServiceRequestFinishListener infoServiceRequestFinishListener = new GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String rawResponse, ResponseExtraData extraData) {
                LogUtils.d(TAG, "(access_token/guest)rawResponse received");

                if (listener == null) {
                    LogUtils.w(TAG, "unset LoginListener!");
                    return;
                }

                if (exception.isOccurred()) {

                    GPCException createException = GPCException.createException(
                            exception, GPCErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201"
                    );
                    listener.onLoginFinished(createException, null);
                    return;
                }

                try {
                    JSONObject rootObject = new JSONObject(rawResponse);

                    JSONObject errorObject = rootObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");

                    if (errorCode==0) {
                        // Guest login reuses an existing bound account, so the session is not
                        // marked as first seen.
                        GPCSession session = parseSession(rootObject, false);
                        listener.onLoginFinished(GPCException.noneException(), session);
                    } else if (errorCode==915) { // invalid GUEST_ID
                        LogUtils.d(TAG, "GUEST_ID illegality!");
                        ModulesManager.deviceIdModule().resetGuestIdWithUUID();
                        // Unlike createAndLoginWithDevice, a reset here restarts from the bind
                        // check, because the new id may no longer be bound.
                        loginDeviceOrGuest(listener);
                    } else if (errorCode==916) { // invalid UDID
                        LogUtils.d(TAG, "UDID illegality!");
                        ModulesManager.deviceIdModule().resetDeviceRegisterIdWithUUID();
                        loginDeviceOrGuest(listener);
                    } else {
                        // Unknown error
                        listener.onLoginFinished(
                                GPCException.exception("110204", "20")
                                        .underlyingException(GPCException.exception(String.valueOf(errorCode))),
                                null);
                    }


                } catch (JSONException e) {

                    LogUtils.e(TAG, "", e);

                    listener.onLoginFinished(
                            GPCException.exception("110205", "10")
                                    .underlyingException(GPCException.exception("5001")),
                            null);

                }
            }
        };

        this.accountService.loginAsGuest(infoServiceRequestFinishListener);
    }

    /**
     * Bound device: log in as guest. Unbound device: create an account. Either way the final
     * result reaches listener through that call's callback.
     */
    public final void loginDeviceOrGuest(final GPCLoginListener listener) {
        GPCCheckAccountBindStateListener checkAccountBindStateListener = new GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException exception, String userId, boolean hasBind, boolean boundWith3rdApi) {
                // A failed check is reported to the listener instead of creating a device account.
                if (exception.isOccurred()) {
                    // The check's exception is passed through unchanged, with no session.
                    listener.onLoginFinished(exception, null);
                } else if (hasBind) {
                    GPCLogin.this.loginAsGuest(listener);
                } else {
                    GPCLogin.this.createAndLoginWithDevice(listener);
                }
            }
        };

        // Catches only exceptions thrown synchronously while starting the request; those are
        // reported as 110101/"10" with code 1001.
        try {
            this.checkDeviceHasBind(checkAccountBindStateListener);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            listener.onLoginFinished(
                    GPCExceptionUtils.instantiatedException("110101", "10", 1001),
                    null);
        }

    }

    /**
     * Reports the bound user as a string and binds the state to a non-zero user_id;
     * boundWith3rdApi is always false in this path.
     */
    public void checkDeviceHasBind(final GPCCheckAccountBindStateListener listener) {
        GPCServiceRequestFinishListener infoServiceRequestFinishListener = new GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String rawResponse, ResponseExtraData extraData) {
                LogUtils.d(TAG, "(binding/guest)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset CheckAccountBindStateListener!");
                    return;
                }

                if (exception.isOccurred()) {
                    GPCException createException = GPCException.createException(
                            exception, GPCErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601"
                    );
                    // On every failure path the user id is null and both flags are false.
                    listener.onComplete(createException, null, false, false);
                    return;
                }

                try {
                    JSONObject rootObject = new JSONObject(rawResponse);

                    JSONObject errorObject = rootObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");

                    if (errorCode==0) {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        long dataUserId = dataObject.getLong("user_id");

                        // Example: user_id 12345 gives ("12345", true, false); user_id 0 gives
                        // ("0", false, false).
                        listener.onComplete(GPCException.noneException(), dataUserId + "", (dataUserId != 0), false);
                    } else if (errorCode==915) {// GUEST_ID illegality
                        LogUtils.d(TAG, "GUEST_ID illegality!");
                        ModulesManager.deviceIdModule().resetGuestIdWithUUID();
                        // After a reset the check repeats with the same listener, so a later
                        // result reaches it from the new request.
                        GPCLogin.this.checkDeviceHasBind(listener);
                    } else if (errorCode==916) { // Invalid UDID
                        LogUtils.d(TAG, "UDID illegality!");
                        ModulesManager.deviceIdModule().resetDeviceRegisterIdWithUUID();
                        GPCLogin.this.checkDeviceHasBind(listener);
                    } else {
                        // Unknown error
                        listener.onComplete(
                                GPCException.exception("110604", "20")
                                        .underlyingException(GPCException.exception(String.valueOf(errorCode))),
                                null, false, false);
                    }


                } catch (JSONException e) {

                    LogUtils.e(TAG, "", e);
                    listener.onComplete(
                            GPCException.exception("110605", "10")
                                    .underlyingException(GPCException.exception("5001")),
                            null, false, false);
                }
            }
        };

        this.accountService.checkDeviceHasBind(infoServiceRequestFinishListener);
    }

    /**
     * Same parsing as checkDeviceHasBind, but codes 915 and 916 are not retried and end as unknown
     * errors (110504).
     */
    public void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile userProfile, final GPCCheckAccountBindStateListener listener) {

        GPCServiceRequestFinishListener infoServiceRequestFinishListener = new GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String rawResponse, ResponseExtraData extraData) {
                LogUtils.d(TAG, "(binding/platform)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset CheckAccountBindStateListener!");
                    return;
                }

                if (exception.isOccurred()) {
                    GPCException createException = GPCException.createException(
                            exception, GPCErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP, "110501"
                    );
                    listener.onComplete(createException, null, false, false);
                    return;
                }

                try {
                    JSONObject rootObject = new JSONObject(rawResponse);

                    JSONObject errorObject = rootObject.getJSONObject("error");
                    int errorCode = errorObject.getInt("code");

                    if (errorCode==0) {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        long dataUserId = dataObject.getLong("user_id");

                        // A non-zero user_id means the third-party account is already bound.
                        listener.onComplete(GPCException.noneException(), dataUserId + "", dataUserId != 0, false);
                    } else {
                        // Unknown error
                        listener.onComplete(
                                GPCException.exception("110504", "20")
                                        .underlyingException(GPCException.exception(String.valueOf(errorCode))),
                                null, false, false);
                    }


                } catch (JSONException e) {

                    LogUtils.e(TAG, "", e);
                    listener.onComplete(
                            GPCException.exception("110505", "10")
                                    .underlyingException(GPCException.exception("5001")),
                            null, false, false);

                }
            }
        };

        this.accountService.checkThirdPartyAccountHasBind(userProfile, infoServiceRequestFinishListener);
    }


    /**
     * Reads data.user_id, data.access_token and data.token_info (type, lifecycle, key). It posts
     * "new_user_login" and then creates the session through GPCSessionManager. Any missing field
     * throws JSONException to the caller before the notification is posted.
     */
    public final GPCSession parseSession(JSONObject rootObject, boolean firstSeenInLogin) throws JSONException {
        JSONObject objectData = rootObject.getJSONObject("data");

        String userIdString = objectData.getString("user_id");
        String tokenString = objectData.getString("access_token");
        JSONObject objectTokenInfo = objectData.getJSONObject("token_info");
        String tokenTypeName = objectTokenInfo.getString("type");
        // lifecycle is in seconds and becomes an absolute epoch time in milliseconds. Example:
        // lifecycle 3600 at now = 1000 ms gives 1000 + 3,600,000 = 3,601,000, passed on as the
        // string "3601000".
        long accessKeyExpiredTimeInterval = System.currentTimeMillis() + objectTokenInfo.getLong("lifecycle") * 1000;

        String desc = objectTokenInfo.getString("key");

        // The SSO token is built from the same data object and access token.
        GPCSSOToken ssoToken = GPCSSOToken.createFormJsonForAccessKeyReponse(tokenString, objectData);

        // Posted before the session is created, so observers cannot rely on it being current yet.
        GPCNotification gpcNotification = new GPCNotification("new_user_login");
        ModulesManager.notificationCenter().postNotification(gpcNotification);

        // The login type is resolved from token_info.type, and firstSeenInLogin is passed through
        // from the caller.
        GPCSession session = GPCSessionManager.sharedInstance().quickCreate(
                GPCSDKConstant.GPCLoginType.getInstanceFromTypeName(tokenTypeName), userIdString, tokenString, true,
                accessKeyExpiredTimeInterval + "", null, desc, ssoToken, firstSeenInLogin
        );
        return session;
    }

    /**
     * Decides whether a session can be used as-is, is expired, or needs its access key extended by
     * the server. The listener is called at most once: synchronously for every decision made
     * locally, or later from the verify callback when an extension is requested. Within this class
     * asInvalid is always false; asExpired is true only when the stored verify time has passed.
     */
    public final void verifySession(final GPCSession session, final GPCSessionListener listener) {
        if (session.isValid()) {
            LogUtils.d(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();
            //Judge the effective time of local storage
            String sessionValidTime = session.getTimeToVerify();
            final String accessKey = session.getAccesskey();
            try {
                // "1" means a key extension request must be sent after the branches below.
                String isUpdateAccess = "0";
                if (!sessionValidTime.equals("")) {
                    Date date = new Date();
                    // The stored time must use this exact pattern in the device's default time
                    // zone. Any other format ends in the ParseException branch, which logs and
                    // reports the error.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date dateTime = df.parse(sessionValidTime);
                    LogUtils.d(TAG, date.getTime() + "=>" + dateTime.getTime());
                    LogUtils.d(TAG, df.format(date) + "=>" + sessionValidTime);
                    // Example: if the stored time parses to T ms and now is T or later, the
                    // session is expired. Equality counts as expired.
                    if (date.getTime() >= dateTime.getTime()) {
                        //When the current time is greater than the period of time
                        LogUtils.d(TAG, "The current time is greater than the period of time");
                        // Expiry is reported as 111906/"10" with underlying 7000 and asExpired
                        // true. The return skips any extension request.
                        listener.onSessionExpired(
                                GPCException.exception("111906", "10")
                                        .underlyingException(GPCException.exception("7000")),
                                true, false, session);
                        return;
                    } else {
                        //Still within the period of time, check whether the session should be refreshed
                        if (!GPCSessionManager.sharedInstance().shouldRefreshSession(date)) {
                            LogUtils.d(TAG, "Local seesion normal, not expired");
                            listener.onSessionExpired(GPCException.noneException(), false, false, session);
                            isUpdateAccess = "0";
                        } else {
                            isUpdateAccess = "1";
                        }
                    }
                } else {
                    // Must be non-null as well. An empty key means there is nothing to extend, so
                    // the session is returned unchanged.
                    if (accessKey.equals("")) {
                        //When the access key for empty
                        LogUtils.d(TAG, "No Local seesion");
                        listener.onSessionExpired(GPCException.noneException(), false, false, session);
                        isUpdateAccess = "0";
                    } else {
                        //When the access key is not empty, you need to check whether need to cycle
                        LogUtils.d(TAG, "Local effective time is empty, Session accessKey is not empty");
                        // With no verify time but a key present, an extension is always requested.
                        isUpdateAccess = "1";
                    }
                }
                //When you need to cycle, you can use an access key to request extensions
                if (isUpdateAccess.equals("1")) {
                    LogUtils.d(TAG, "\u7eed\u671f");
                    VerifyAccessKeyListener verifyAccessKeyListener = new VerifyAccessKeyListener() {
                        @Override
                        public void onComplete(GPCException exception, boolean personalInfoVaild, String rawResponse) {
                            // When the key cannot be verified, the original session is passed on
                            // with the error and both flags false.
                            if (exception.isOccurred()) {
                                LogUtils.e(TAG, " Because the network can not connect, accesskey could not be verified");
                                listener.onSessionExpired(exception, false, false, session);
                                return;
                            }
                            try {
                                JSONObject objectData = new JSONObject(rawResponse);
                                String userIdString = objectData.getString("user_id");
                                // Example: lifecycle 86400 gives an expiry of now + 86,400,000 ms.
                                long periodTime = objectData.getLong("lifecycle");
                                long expiredTimeInterval = System.currentTimeMillis() + periodTime * 1000;
                                String newAccessKey = accessKey;
                                // isNull is true for both an absent key and a JSON null, so either
                                // keeps the old access key.
                                if (!objectData.isNull("access_token")) {
                                    newAccessKey = objectData.getString("access_token");
                                } else {
                                    LogUtils.d(TAG, "new AccessKey is null.");
                                }
                                GPCSSOToken ssoToken = GPCSSOToken.createFormJsonForAccessKeyReponse(newAccessKey, objectData);
                                // Only user id, access key, expiry and SSO token come from the
                                // reply; the login type, bind flag and third-party key and id are
                                // copied from the old session.
                                GPCSession newSession = GPCSessionManager.sharedInstance().quickCreate(session.getLoginType(), userIdString, newAccessKey, session.isHasBind(), expiredTimeInterval + "", session.getThirdPlatformAccessKey(), session.getThirdPlatformId(), ssoToken);
                                LogUtils.d(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                session.dumpToLogCat();
                                // The new session replaces the old one for the caller.
                                listener.onSessionExpired(GPCException.noneException(), false, false, newSession);
                            } catch (JSONException e) {
                                // A malformed verify response is logged and passed on as the error,
                                // with both flags false.
                                LogUtils.e(TAG, "", e);
                                listener.onSessionExpired(
                                        GPCException.exception("111906", "10")
                                                .underlyingException(GPCException.exception("5001")),
                                        false, false, session);
                            }
                        }
                    };
                    // Uses the same key captured in accessKey above.
                    this.accountService.requestVerifyAccessKey(session.getAccesskey(), verifyAccessKeyListener);
                }
            } catch (ParseException e) {
                // A stored time that does not parse is reported as 111906/"10" with underlying
                // 5001, with both flags false.
                LogUtils.e(TAG, "", e);
                listener.onSessionExpired(
                        GPCException.exception("111906", "10")
                                .underlyingException(GPCException.exception("5001")),
                        false, false, session);
            }
        } else {
            // start only calls this method for valid sessions, so this branch only serves other
            // callers; it reports no error with both flags false.
            listener.onSessionExpired(GPCException.noneException(), false, false, session);
        }
    }


    /**
     * The listener will be notified when checking device or guest account binding info has been completed
     */
    public interface GPCCheckAccountBindStateListener {
        /**
         * guestUserId is the user_id as a string, or null when the check failed.
         */
        public void onComplete(GPCException exception, String guestUserId, boolean hasBind, boolean boundWith3rdApi);
    }

    public interface GPCCheckAllowChangeMobilePhoneNumberListener {
        public void onComplete(GPCException exception, long userId, boolean allow, long cooldown);
    }

    public interface GPCSessionListener {
        /**
         * asExpired is true only when the stored verify time has passed, and a refreshed session
         * may be passed instead of the one that was checked.
         */
        public void onSessionExpired(GPCException exception, boolean asExpired, boolean asInvalid, GPCSession session);
    }
}
