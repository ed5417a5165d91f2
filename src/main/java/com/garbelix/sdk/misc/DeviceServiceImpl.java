/*
 * Builds the form parameters for device push registration and unregistration and posts them
 * through the legacy service client. Each request gets its own anonymous RequestResultHandler, set
 * up through codes() with three error codes for that operation. The handler turns the transport
 * outcome into a single listener callback. Both listeners hear back only through that handler,
 * except when unregistration fails early for lack of a session.
 */
package com.garbelix.sdk.misc;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;
import com.garbelix.sdk.service.helper.APIGateway_API;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Implementation of {@link DeviceService} on the gateway's /common/push paths.
 */
public class DeviceServiceImpl implements DeviceService {

    private static final String TAG = "DeviceServiceImpl";

    /**
     * Assigned once in the constructor and shared by both requests; it is public, so callers can
     * replace it.
     */
    public ILegacyServiceClient service;

    public DeviceServiceImpl() {
        this.service = ModulesManager.serviceFactory().getService();
    }

    @Override
    public void registerDevice(Context context, String gameId, String deviceType, String registrationId, String oldRegistrationId, String userId, String adId, final DeviceRegistrationListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d_type", deviceType);
        params.put("iggid", userId);
        params.put("g_id", gameId);
        params.put("d_regid", registrationId);
        // An empty old regid is left out so the server sees no previous registration.
        if (!TextUtils.isEmpty(oldRegistrationId)) {
            params.put("d_old_regid", oldRegistrationId);
        }
        // Concatenating with an empty string sends the time zone offset as its decimal text.
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        // Locale.US keeps the upper-casing independent of the device locale; under a Turkish
        // locale, for example, "i" would otherwise become a dotted capital.
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        // The nickname is the same user id that is sent as iggid.
        params.put("nickname", userId);
        params.put("d_adid", adId);
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());
        params.put("d_model", Build.MODEL);
        params.put("d_manufacturer", Build.MANUFACTURER);
        params.put("d_os_version", Build.VERSION.RELEASE);
        // A failed operator lookup sends an empty string instead of stopping registration.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorCode = "";
        String operatorName = "";
        try {
            // The calls run inside the try, so a null TelephonyManager is caught too. If only the
            // second call throws, the operator code is still sent and the name stays empty.
            operatorCode = tm.getSimOperator();
            operatorName = tm.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        params.put("d_operator_code", operatorCode);
        params.put("d_operator_name", operatorName);
        LogUtils.d(TAG, "register_device: " + params);
        // The codes are given in the order request failure, auth failure, server failure: 211001,
        // 211002 and 211003 for registration.
        service.postRequest(APIGateway_API.COMMOM_PUSH_REGISTER_DEVICE, params, new GPCDefaultRequestHeaders(), new RequestResultHandler() {
            @Override
            protected void onFinished(GPCException exception) {
                listener.onDeviceRegistrationFinished(exception);
            }
        }.codes("211001", "211002", "211003"));
    }

    @Override
    public void unregisterDevice(String regId, final DeviceUnregistrationListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The game id comes from the global configuration, not from a parameter as in
        // registerDevice.
        params.put("g_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("d_regid", regId);
        // Needs a current session; its user id is sent with the regid.
        if (GPCSessionManager.sharedInstance().currentSession() == null) {
            // No request is sent in this case; the listener gets the same code used later for a
            // general request failure.
            listener.onDeviceUnregistrationFinished(GPCException.exception("211101", "10"));
            return;
        }
        params.put("iggid", GPCSessionManager.sharedInstance().currentSession().getUserId());
        service.postRequest(APIGateway_API.COMMOM_PUSH_UNREGISTER_DEVICE, params, new GPCDefaultRequestHeaders(), new RequestResultHandler() {
            @Override
            protected void onFinished(GPCException exception) {
                listener.onDeviceUnregistrationFinished(exception);
            }
        }.codes("211101", "211102", "211103"));
    }

    /**
     * Splits a failed request into auth codes 4000 and 6000, server codes 5000 and 5001, and
     * everything else (network errors included), each wrapped in its own code; success depends
     * only on the transport.
     */
    abstract static class RequestResultHandler implements ILegacyServiceClient.GeneralRequestListener {
        /**
         * These three fields are null until codes() runs, so every handler must have codes()
         * chained on before it is passed to a request.
         */
        private String requestFailure;
        private String authFailure;
        private String serverFailure;

        /**
         * Returns this so the codes can be set on the anonymous instance in the same expression
         * that creates it.
         */
        RequestResultHandler codes(String requestFailure, String authFailure, String serverFailure) {
            this.requestFailure = requestFailure;
            this.authFailure = authFailure;
            this.serverFailure = serverFailure;
            return this;
        }

        @Override
        public void onGeneralRequestFinished(GPCException cause, Integer httpCode, String respStr) {
            // Only the transport exception decides success; the HTTP code and the response body
            // are ignored.
            if (cause.isNone()) {
                onFinished(GPCException.noneException());
                return;
            }
            // Trace: a registration that fails with 6000 gives 211002 in category "32", with the
            // original exception attached as underlyingException.
            switch (cause.getCodeInteger()) {
                case 4000:
                case 6000:
                    onFinished(GPCException.exception(authFailure, "32").underlyingException(cause));
                    break;
                case 5000:
                case 5001:
                    onFinished(GPCException.exception(serverFailure, "20").underlyingException(cause));
                    break;
                default:
                    // Every code not listed above, network errors included, falls back to the
                    // request-failure code in category "10".
                    onFinished(GPCException.exception(requestFailure, "10").underlyingException(cause));
            }
        }

        /**
         * Each subclass forwards the mapped exception to its own listener.
         */
        protected abstract void onFinished(GPCException exception);
    }
}
