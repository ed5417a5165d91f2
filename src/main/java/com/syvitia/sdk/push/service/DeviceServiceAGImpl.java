/*
 * Sends device and user push records to the backend. Each method fills a map of string parameters
 * from configuration, session, locale and device data, sends it through the legacy service client
 * fetched at construction, and reports an IGGException to its listener, which is a none-exception
 * on success. updateRegisterDevice, updateUser, registerDevice and unregisterDevice route the
 * client's result through RequestResultHandler, which splits failures into auth, server and other
 * request failures, each with its own code. loadMessageTypes and markMessage instead judge the
 * response body themselves and use fixed fallback codes when parsing fails.
 */
package com.syvitia.sdk.push.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of {@link com.syvitia.sdk.push.service.DeviceService}
 */
public class DeviceServiceAGImpl implements DeviceService {

    private static final String TAG = "DeviceServiceAGImpl";

    /**
     * ILegacyServiceClient implementation.
     */
    private ILegacyServiceClient service;

    /**
     * Constructor.
     */
    public DeviceServiceAGImpl() {
        // The client is looked up once per instance, so the module service factory must already be
        // available when this class is built.
        this.service = ModulesManager.serviceFactory().getService();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateRegisterDevice(DeviceRegistration deviceRegistration, String deviceRegid, String deviceStatus, String muteBeginTime, String muteEndTime, final DeviceRegistrationListener listener) {

        // d_regid is taken from the stored registration, while new_regid is the deviceRegid
        // argument, so both ids travel in the same request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d_regid", deviceRegistration.getRegistrationId());
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        // Country and language come from the context module as given, unlike registerDevice, which
        // reads them from DeviceUtil and upper-cases them.
        params.put("d_country", ModulesManager.contextModule().getCountryCode());
        params.put("d_language", ModulesManager.contextModule().getLanguage());
        params.put("new_regid", deviceRegid);
        params.put("d_status", deviceStatus);
        // Mute bounds are optional: a null begin or end leaves that key out instead of sending an
        // empty value.
        if (muteBeginTime != null) {
            params.put("d_mute_start", muteBeginTime);
        }
        if (muteEndTime != null) {
            params.put("d_mute_end", muteEndTime);
        }
        // The handler turns the client's single callback into one of its four outcome methods
        // below.
        service.postRequest("/common/push/set_device", params, new IGGDefaultRequestHeaders(), new RequestResultHandler() {
            @Override
            protected void onSuccess() {
                listener.onDeviceRegistrationFinished(IGGException.noneException());
            }

            @Override
            protected void onAuthFailure(IGGException cause) {
                // For example, a client error of 4000 or 6000 lands here as 210702 with 32, while
                // 5000 or 5001 gives 210703 with 20 and any other code gives 210701 with 10. Each
                // of these wraps the client's cause.
                listener.onDeviceRegistrationFinished(IGGException.exception("210702", "32").underlyingException(cause));
            }

            @Override
            protected void onServerFailure(IGGException cause) {
                listener.onDeviceRegistrationFinished(IGGException.exception("210703", "20").underlyingException(cause));
            }

            @Override
            protected void onRequestFailure(IGGException cause) {
                listener.onDeviceRegistrationFinished(IGGException.exception("210701", "10").underlyingException(cause));
            }
        });
    }

    @Override
    public void updateUser(String messageType, final UpdateUserListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // iggid and nickname both read the current session, so a session must exist before this is
        // called.
        params.put("iggid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId().toString());
        // The nickname is set to the IGGID here, matching the value used at registration.
        params.put("nickname", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        // last_login_time is the moment of this call, in epoch milliseconds.
        params.put("last_login_time", Long.toString(System.currentTimeMillis()));
        params.put("mt_ids", messageType);
        service.postRequest("/common/push/set_user", params, new IGGDefaultRequestHeaders(), new RequestResultHandler() {
            @Override
            protected void onSuccess() {
                listener.onUpdateUserListenerFinished(IGGException.noneException());
            }

            @Override
            protected void onAuthFailure(IGGException cause) {
                // Routing for this call maps auth failures to 210803, server failures to 210804
                // and other failures to 210801.
                listener.onUpdateUserListenerFinished(IGGException.exception("210803", "32").underlyingException(cause));
            }

            @Override
            protected void onServerFailure(IGGException cause) {
                listener.onUpdateUserListenerFinished(IGGException.exception("210804", "20").underlyingException(cause));
            }

            @Override
            protected void onRequestFailure(IGGException cause) {
                listener.onUpdateUserListenerFinished(IGGException.exception("210801", "10").underlyingException(cause));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadMessageTypes(final MessageTypesListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        // Unlike the other calls, this one is a GET, carrying only the game id.
        this.service.getRequest("/common/push/get_msg_type", params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException cause, Integer httpCode, String respString) {
                try {
                    LogUtils.d(TAG, "responseString: " + respString);
                    String[] tmpmtidAry = null;
                    IGGGeneralResponse rsp = IGGGeneralResponse.generator(respString);
                    if (rsp.isSuccess()) {
                        // On success, data must hold a types array, which is copied element by
                        // element as strings; for example, types ["1","7"] reaches the listener as
                        // {"1","7"}.
                        JSONObject jobj = new JSONObject(rsp.getData());
                        JSONArray ja = jobj.getJSONArray("types");
                        tmpmtidAry = new String[ja.length()];
                        for (int idx = 0; idx < tmpmtidAry.length; idx++) {
                            tmpmtidAry[idx] = ja.getString(idx);
                        }
                        listener.onMessageTypesLoadFinished(IGGException.noneException(), tmpmtidAry);
                    } else {
                        // A business error forwards the server's own error code under 210903 with
                        // 10, and the array passed is null.
                        listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210903", "10", rsp.getError().getCode()), null);
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "loadMessageTypes", ex);
                    // Any parsing failure, such as data without a types array, ends here as 210902
                    // with 20 and the fixed code 301, again with a null array.
                    listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902", "20", 301), null);
                }
            }
        });
    }

    @Override
    public void registerDevice(String device_type, String device_regid, String old_regid, String iggid, String adId, DeviceRegistrationListener listener) {
        // Overload that takes the context from the context module and g_id from configuration,
        // then delegates to the full form.
        registerDevice(ModulesManager.contextModule().getContext(), IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                device_type, device_regid, old_regid, iggid, adId, listener);
    }

    @Override
    public void registerDevice(@NotNull Context context, String g_id, String device_type, String device_regid, String old_regid, String iggid, String adId, DeviceRegistrationListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d_type", device_type);
        params.put("iggid", iggid);
        LogUtils.d(TAG, "g_id value: " + g_id);
        params.put("g_id", g_id);
        LogUtils.d(TAG, "d_regid value: " + device_regid);
        params.put("d_regid", device_regid);
        LogUtils.d(TAG, "d_old_regid value: " + old_regid);
        // TextUtils.isEmpty covers both null and "", so d_old_regid is sent only for a non-empty
        // value.
        if (!TextUtils.isEmpty(old_regid)) {
            params.put("d_old_regid", old_regid);
        }
        LogUtils.d(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        LogUtils.d(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "IGGID value: " + iggid);
        // nickname is the IGGID, as in updateUser.
        params.put("nickname", iggid);
        LogUtils.d(TAG, "d_adid value:" + adId);
        params.put("d_adid", adId);
        LogUtils.d(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());

        LogUtils.d(TAG, "d_model: " + Build.MODEL);
        params.put("d_model", Build.MODEL);
        LogUtils.d(TAG, "d_manufacturer: " + Build.MANUFACTURER);
        params.put("d_manufacturer", Build.MANUFACTURER);
        LogUtils.d(TAG, "d_os_version: " + Build.VERSION.RELEASE);
        params.put("d_os_version", Build.VERSION.RELEASE);

        // Each operator lookup sits in its own try, so a failing call, or a null TelephonyManager,
        // sends an empty string instead of stopping the registration.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tempStr = "";

        try {
            tempStr = tm.getSimOperator();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }
        LogUtils.d(TAG, "d_operator_code: " + tempStr);
        params.put("d_operator_code", tempStr);

        // Reset so that a failed name lookup doesn't resend the operator code as the name.
        tempStr = "";
        try {
            tempStr = tm.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }
        LogUtils.d(TAG, "d_operator_name: " + tempStr);
        params.put("d_operator_name", tempStr);
        // The full map is posted, including operator values that may be empty.
        service.postRequest("/common/push/register_device", params, new IGGDefaultRequestHeaders(), new RequestResultHandler() {
            @Override
            protected void onSuccess() {
                listener.onDeviceRegistrationFinished(IGGException.noneException());
            }

            @Override
            protected void onAuthFailure(IGGException cause) {
                // Routing codes for this call are 211002 for auth, 211003 for server and 211001
                // for other failures.
                listener.onDeviceRegistrationFinished(IGGException.exception("211002", "32").underlyingException(cause));
            }

            @Override
            protected void onServerFailure(IGGException cause) {
                listener.onDeviceRegistrationFinished(IGGException.exception("211003", "20").underlyingException(cause));
            }

            @Override
            protected void onRequestFailure(IGGException cause) {
                listener.onDeviceRegistrationFinished(IGGException.exception("211001", "10").underlyingException(cause));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDevice(String regId, final DeviceUnregistrationListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("d_regid", regId);
        // Without a session, the listener fails at once with 211101 and 10 and nothing is sent;
        // iggid is read only after this check.
        if (IGGSessionManager.sharedInstance().currentSession() == null) {
            listener.onDeviceUnregistrationFinished(IGGException.exception("211101", "10"));
            return;
        }
        params.put("iggid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        service.postRequest("/common/push/unregister_device", params, new IGGDefaultRequestHeaders(), new RequestResultHandler() {
            @Override
            protected void onSuccess() {
                listener.onDeviceUnregistrationFinished(IGGException.noneException());
            }

            @Override
            protected void onAuthFailure(IGGException cause) {
                listener.onDeviceUnregistrationFinished(IGGException.exception("211102", "32").underlyingException(cause));
            }

            @Override
            protected void onServerFailure(IGGException cause) {
                listener.onDeviceUnregistrationFinished(IGGException.exception("211103", "20").underlyingException(cause));
            }

            @Override
            protected void onRequestFailure(IGGException cause) {
                // 211101 is also the no-session code above, so the code alone does not separate
                // those two cases.
                listener.onDeviceUnregistrationFinished(IGGException.exception("211101", "10").underlyingException(cause));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markMessage(String qid, String value, final MessageMarkingListener listener) {
        // qid names the message, and value is sent as q_status unchanged.
        LogUtils.d(TAG, String.format("Mark state of message %s with %s", qid, value));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qid", qid);
        params.put("q_status", value);
        service.postRequest("/common/push/set_msg_opened", params, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException cause, Integer httpCode, String respString) {
                try {
                    LogUtils.d(TAG, "responseString: " + respString);
                    IGGGeneralResponse rsp = IGGGeneralResponse.generator(respString);
                    if (rsp.isSuccess()) {
                        listener.onMessageMarkingFinished(IGGException.noneException());
                    } else {
                        listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211203", "10", rsp.getError().getCode()));
                    }
                } catch (Exception ex) {
                    LogUtils.e("", "", ex);
                    listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211202", "20", 301));
                }
            }
        });
    }

    /**
     * Request result handler.
     */
    abstract class RequestResultHandler implements ILegacyServiceClient.GeneralRequestListener {

        /**
         * Handle request result.
         *
         * @param cause    Cause of request failure.
         * @param httpCode HTTP status code.
         * @param respStr  String of response JSON.
         */
        @Override
        public void onGeneralRequestFinished(IGGException cause, Integer httpCode, String respStr) {
            // cause is always dereferenced, so the client must pass a non-null exception even on
            // success, where isOccurred() is false; httpCode and respStr are ignored. For example,
            // code 6000 goes to onAuthFailure, 5001 goes to onServerFailure and 3000 goes to
            // onRequestFailure.
            if (cause.isOccurred()) {
                switch (cause.getCodeInteger()) {
                    case 4000:
                    case 6000: {
                        onAuthFailure(cause);
                        break;
                    }
                    case 5000:
                    case 5001: {
                        onServerFailure(cause);
                        break;
                    }
                    default: {
                        onRequestFailure(cause);
                    }
                }
            } else {
                onSuccess();
            }
        }

        /**
         * Called once success.
         */
        protected abstract void onSuccess();

        /**
         * Authorization failure.
         *
         * @param cause Cause of failure.
         */
        protected abstract void onAuthFailure(IGGException cause);

        /**
         * Service Failure.
         *
         * @param cause Cause of failure.
         */
        protected abstract void onServerFailure(IGGException cause);

        /**
         * Failure of request.
         *
         * @param ex Cause of failure.
         */
        protected abstract void onRequestFailure(IGGException ex);
    }
}
