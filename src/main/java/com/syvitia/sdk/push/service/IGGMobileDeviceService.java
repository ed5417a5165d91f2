/*
 * Sends push-device requests to the device-register API through one legacy service client:
 * registering, updating and unregistering a device, updating the user's message types, loading
 * message types and marking messages. Each public method builds a HashMap of form fields, resolves
 * the endpoint with IGGURLHelper.getDeviceRegisterAPI and sends it asynchronously, so results
 * reach the caller only through a listener and never as a return value. Register, update-register,
 * unregister and update-user responses go through GeneralResponseHandler, which sorts the client's
 * IGGException by its numeric code into success, auth, server or client callbacks, each wrapped in
 * an operation-specific code from IGGMobileDeviceServiceErrorCode. Loading message types and
 * marking messages instead parse the JSON body themselves.
 */
package com.syvitia.sdk.push.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.push.error.IGGMobileDeviceServiceErrorCode;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @deprecated Legacy push device service.
 */
@Deprecated
public class IGGMobileDeviceService {

    /**
     * Log tag for this class's debug and error lines; the operator lookups and markMessage's catch
     * log with empty tags instead.
     */
    protected static final String TAG = "MobileDeviceService";
    /**
     * Assigned by the instance initializer below, which runs before any constructor body, so every
     * public method can use it without a null check.
     */
    private ILegacyServiceClient serviceClient;

    {
        // Each IGGMobileDeviceService instance asks the service factory for its own client, so
        // creating several instances creates several clients.
        this.serviceClient = Factory.serviceFactory().createService();
    }

    /**
     * Update registered push device information
     */
    public void updateRegisterDevice(DeviceRegistration deviceRegistration, String newRegId,
                                     final String status,
                                     final DeviceRegistrationListener listener) {
        // The registration to change is identified by its current registration ID; a null
        // deviceRegistration throws here, synchronously, before any request is made and without
        // reaching the listener.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d_regid", deviceRegistration.getRegistrationId());
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        // Whatever DeviceUtil returns is turned into its string form by concatenation, so the
        // offset is sent as plain text.
        params.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
        // Unlike registerDeviceWithContext, country and language here come from the context module
        // and are sent without upper-casing.
        params.put("d_country", ModulesManager.contextModule().getCountryCode());
        params.put("d_language", ModulesManager.contextModule().getLanguage());
        // New information
        params.put("new_regid", newRegId);
        // status is meant to be one of the MESSAGE_STATE_* values declared on DeviceService; it is
        // sent unchecked.
        params.put("d_status", status);
        // Mute start and end are sent empty
        params.put("d_mute_start", "");
        params.put("d_mute_end", "");
        String registerURL = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");
        // Returns before the server answers; the handler later calls the listener once, with a
        // none exception on success or with a wrapped update-register error code.
        serviceClient.postRequest(registerURL, params, new IGGDefaultRequestHeaders(),
                new GeneralResponseHandler() {

                    @Override
                    protected void onSuccess() {
                        // Success is reported with a none exception, the empty object the listener
                        // contract describes, never with null, so listeners must test the
                        // exception rather than compare it with null.
                        listener.onDeviceRegistrationFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onAuthError(IGGException exception) {
                        // Codes 4000 and 6000 are reported as the network-request error 210702,
                        // keeping the client's exception as the underlying cause.
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UPDATE_REGISTERDEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK,
                                "32")
                                .underlyingException(exception);
                        listener.onDeviceRegistrationFinished(iggException);
                    }

                    @Override
                    protected void onServerError(IGGException exception) {
                        // Example: a failure with code 5001 lands here and reaches the listener as
                        // 210703 wrapping the original exception.
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UPDATE_REGISTERDEVICE_ERROR_FOR_REMOTE_DATA,
                                "20")
                                .underlyingException(exception);
                        listener.onDeviceRegistrationFinished(iggException);
                    }

                    @Override
                    protected void onClientError(IGGException exception) {
                        // Every failing code other than 4000, 5000, 5001 and 6000 ends here as the
                        // generic 210701.
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UPDATE_REGISTERDEVICE_ERROR_FOR_UNKNOW,
                                "10")
                                .underlyingException(exception);
                        listener.onDeviceRegistrationFinished(iggException);
                    }
                });
    }

    /**
     * Update account information
     */
    public void updateUser(String messageTypeIds, final UpdateUserListener listener) {
        // Identity comes from the current session, so a session with an IGG ID must exist when
        // this is called; the same ID is sent as both iggid and nickname.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iggid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        // Here the game ID goes through toString(), which the other methods do not do; the sent
        // text is the same.
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId().toString());
        // The nickname field is filled with the IGG ID, as on registration.
        params.put("nickname", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        // The call time in milliseconds since the epoch, written as decimal text.
        params.put("last_login_time", Long.toString(System.currentTimeMillis()));
        // messageTypeIds is sent as one string exactly as given; combining several type IDs into
        // it is left to the caller.
        params.put("mt_ids", messageTypeIds);
        String updateUserURL = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");
        // Error mapping mirrors updateRegisterDevice: 4000 and 6000 become 210803, 5000 and 5001
        // become 210804, and any other failure becomes 210801.
        serviceClient.postRequest(updateUserURL, params, new IGGDefaultRequestHeaders(),
                new GeneralResponseHandler() {

                    @Override
                    protected void onSuccess() {
                        listener.onUpdateUserListenerFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onAuthError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UPDATE_USER_ERROR_FOR_REQUEST_SERVER_NETWORK,
                                "32")
                                .underlyingException(exception);
                        listener.onUpdateUserListenerFinished(iggException);
                    }

                    @Override
                    protected void onServerError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UPDATE_USER_ERROR_FOR_REMOTE_DATA,
                                "20")
                                .underlyingException(exception);
                        listener.onUpdateUserListenerFinished(iggException);
                    }

                    @Override
                    protected void onClientError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UPDATE_USER_ERROR_FOR_UNKNOW,
                                "10")
                                .underlyingException(exception);
                        listener.onUpdateUserListenerFinished(iggException);
                    }
                });
    }

    /**
     * Loading a list of message types
     */
    public void loadMessageTypes(final MessageTypesListener listener) {
        // Only the game ID is sent; this request uses GET and a plain request listener, because
        // the body has to be parsed for the list of type names.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        String messageTypesURL = IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php");
        serviceClient.getRequest(messageTypesURL, params, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(IGGException error, Integer statusCode,
                                                         String responseString) {
                        // Anything thrown while trimming or parsing, such as a null body or a
                        // missing JSON key, ends in the catch below, so the listener still hears
                        // exactly once.
                        try {
                            // The last 32 characters of the response are not part of the JSON body
                            int length = responseString.length() - 32;
                            // Example: a 100-character response keeps characters 0 to 67 for
                            // parsing; a response shorter than 32 characters gives a negative
                            // length, substring throws, and the catch reports 210902.
                            responseString = responseString.substring(0, length);
                            JSONObject result = new JSONObject(responseString);
                            // A missing errCode throws and goes to the catch; only the exact text
                            // "0" continues to the result object.
                            String errCode = result.getString("errCode");
                            if (errCode != null && errCode.equals("0")) {
                                // The payload is nested as result.return, which carries both the
                                // success flag and the types array.
                                JSONObject returnObject = result.getJSONObject("result")
                                        .getJSONObject("return");
                                String success = returnObject.getString("success");
                                // success must be the string "1"; any other value, such as "0",
                                // reports 210903 with a null type list.
                                if (success != null && success.equals("1")) {
                                    JSONArray types = returnObject.getJSONArray("types");
                                    // An empty types array is treated as bad remote data rather
                                    // than as an empty success, so a listener never receives a
                                    // zero-length array.
                                    if (types == null || types.length() == 0) {
                                        IGGException error2 = IGGExceptionUtils
                                                .instantiatedIGGException(
                                                        IGGMobileDeviceServiceErrorCode.LOAD_MESSAGE_TYPES_ERROR_FOR_REMOTE_DATA,
                                                        "20", 102);

                                        listener.onMessageTypesLoadFinished(error2, null);
                                        return;
                                    } else {
                                        // Names are copied in array order; for example a types
                                        // array of "news" and "event" becomes a two-element
                                        // String[] holding "news" then "event".
                                        int count = types.length();
                                        String[] messageTypes = new String[count];
                                        for (int i = 0; i < count; i++) {
                                            String typeName = types.getString(i);
                                            messageTypes[i] = typeName;
                                        }

                                        listener.onMessageTypesLoadFinished(
                                                IGGException.noneException(), messageTypes);
                                        return;
                                    }
                                } else {
                                    IGGException error2 = IGGExceptionUtils
                                            .instantiatedIGGException(
                                                    IGGMobileDeviceServiceErrorCode.LOAD_MESSAGE_TYPES_ERROR_FOR_FAIL,
                                                    "10", 101);

                                    listener.onMessageTypesLoadFinished(error2, null);

                                    return;
                                }
                            } else {
                                // A non-zero errCode becomes 210901, with errCode converted by
                                // parseIntSafety and carried as the exception's numeric part.
                                IGGException error2 = IGGExceptionUtils
                                        .instantiatedIGGException(
                                                IGGMobileDeviceServiceErrorCode.LOAD_MESSAGE_TYPES_ERROR_FOR_UNKNOW,
                                                "10",
                                                com.syvitia.util.safelang.Integer.parseIntSafety(errCode));

                                listener.onMessageTypesLoadFinished(error2, null);
                                return;
                            }
                        } catch (Exception e) {
                            // Parse failures are logged and reported as 210902; markMessage uses
                            // the same 301 value for its unreadable bodies.
                            LogUtils.e(TAG, "loadMessageTypes", e);
                            IGGException exception = IGGExceptionUtils
                                    .instantiatedIGGException(
                                            IGGMobileDeviceServiceErrorCode.LOAD_MESSAGE_TYPES_ERROR_FOR_REMOTE_DATA,
                                            "20", 301);

                            listener.onMessageTypesLoadFinished(exception, null);
                            return;
                        }

                    }
                });
    }

    /**
     * Registers the push device with the application context and the configured game ID
     *
     * @param deviceType      Device type: Android
     * @param registrationId  Device registration ID
     * @param oldRegistratId  The last registered device ID, or null if there is none
     * @param iggId           IGG ID
     * @param advertisementId Ad ID
     * @param listener        A callback with @Device Registration Listener as the type
     */
    public void registerDevice(
            String deviceType, String registrationId, String oldRegistratId, String iggId,
            String advertisementId, DeviceRegistrationListener listener) {
        // Fills in the two inputs the caller omits, the configured game ID and the module context,
        // then delegates; both need to be available before this is called.
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        this.registerDeviceWithContext(ModulesManager.getContext(), gameId, deviceType,
                registrationId, oldRegistratId, iggId, advertisementId, listener);
    }

    /**
     * Registers the push device
     *
     * @param context         Application context
     * @param gameId          Game id
     * @param deviceType      Device type: Android
     * @param registrationId  Device registration ID
     * @param oldRegistratId  The last registered device ID, or null if there is none
     * @param iggId           IGG ID
     * @param advertisementId Ad ID
     * @param listener        A callback with @Device Registration Listener as the type
     */
    public void registerDeviceWithContext(@NotNull Context context, String gameId, String deviceType,
                                          String registrationId, String oldRegistratId, String iggId,
                                          String advertisementId, DeviceRegistrationListener listener) {
        // The request is built entirely from arguments and device state read at call time; nothing
        // is cached between registrations.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d_type", deviceType);
        params.put("iggid", iggId);
        LogUtils.d(TAG, "g_id value: " + gameId);
        params.put("g_id", gameId);

        LogUtils.d(TAG, "d_regid value: " + registrationId);
        params.put("d_regid", registrationId);
        LogUtils.d(TAG, "d_old_regid value: " + oldRegistratId);
        // The previous registration ID is added only when non-empty, so null and an empty string
        // both leave d_old_regid out of the request instead of sending a blank field.
        if (!TextUtils.isEmpty(oldRegistratId)) {
            params.put("d_old_regid", oldRegistratId);
        }
        LogUtils.d(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        params.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());

        // Upper-casing with Locale.US keeps the result independent of the device locale; for
        // example "tr" becomes "TR" even where the default locale would give i a dotted capital.
        LogUtils.d(TAG, "d_country value: " + DeviceUtil.getCountryCode(
                context).toUpperCase(Locale.US));
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));

        LogUtils.d(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));

        LogUtils.d(TAG, "IGGID value: " + iggId);
        // The nickname field carries the IGG ID, as updateUser also does.
        params.put("nickname", iggId);
        LogUtils.d(TAG, "d_adid value:" + advertisementId);
        params.put("d_adid", advertisementId);

        // Serial, model, manufacturer and OS release are read at call time and sent as they are.
        String deviceSerial = DeviceUtil.getDeviceSerial();
        LogUtils.d(TAG, "d_serial_id: " + deviceSerial);
        params.put("d_serial_id", deviceSerial);

        String deviceModel = android.os.Build.MODEL;
        LogUtils.d(TAG, "d_model: " + deviceModel);
        params.put("d_model", deviceModel);

        String deviceManufacturer = android.os.Build.MANUFACTURER;
        LogUtils.d(TAG, "d_manufacturer: " + deviceManufacturer);
        params.put("d_manufacturer", deviceManufacturer);

        String deviceOSVersion = android.os.Build.VERSION.RELEASE;
        LogUtils.d(TAG, "d_os_version: " + deviceOSVersion);
        params.put("d_os_version", deviceOSVersion);

        // getSystemService can return null where telephony is unavailable; the two lookups below
        // catch any exception, so a null manager or a refused read becomes an empty operator field
        // instead of aborting registration.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        String deviceOperatorCode;
        try {
            deviceOperatorCode = tm.getSimOperator();
        } catch (Exception e) {
            LogUtils.e("", "", e);
            // Falls back to empty so d_operator_code is still sent when the SIM operator cannot be
            // read.
            deviceOperatorCode = "";
        }
        LogUtils.d(TAG, "d_operator_code: " + deviceOperatorCode);
        params.put("d_operator_code", deviceOperatorCode);

        // Starts empty so the field is still sent if the lookup below throws.
        String deviceOperatorName = "";
        try {
            deviceOperatorName = tm.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }
        LogUtils.d(TAG, "d_operator_name: " + deviceOperatorName);
        params.put("d_operator_name", deviceOperatorName);

        String registerURL = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
        // Responses map like updateRegisterDevice but to the REGISTER_DEVICE_* codes: 211002 for
        // 4000 or 6000, 211003 for 5000 or 5001, and 211001 for every other failure.
        serviceClient.postRequest(registerURL, params, new IGGDefaultRequestHeaders(),
                new GeneralResponseHandler() {

                    @Override
                    protected void onSuccess() {
                        listener.onDeviceRegistrationFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onAuthError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.REGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK,
                                "32")
                                .underlyingException(exception);
                        listener.onDeviceRegistrationFinished(iggException);
                    }

                    @Override
                    protected void onServerError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.REGISTER_DEVICE_ERROR_FOR_REMOTE_DATA,
                                "20")
                                .underlyingException(exception);
                        listener.onDeviceRegistrationFinished(iggException);
                    }

                    @Override
                    protected void onClientError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.REGISTER_DEVICE_ERROR_FOR_UNKNOW,
                                "10")
                                .underlyingException(exception);
                        listener.onDeviceRegistrationFinished(iggException);
                    }
                });
    }

    /**
     * Log off the current device
     *
     * @param registrationId device_id
     * @param listener       A callback with @Device Unregistration Listener as the type
     */
    public void unregisterDevice(String registrationId, final DeviceUnregistrationListener listener) {
        // The IGG ID is read from the current session at call time, so a session must still exist
        // when a device is unregistered.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("d_regid", registrationId);
        params.put("iggid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        String unregisterDeviceURL = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
        // Mapped through the same handler: 211102 for 4000 or 6000, 211103 for 5000 or 5001,
        // 211101 otherwise.
        serviceClient.postRequest(unregisterDeviceURL, params, new IGGDefaultRequestHeaders(),
                new GeneralResponseHandler() {

                    @Override
                    protected void onSuccess() {
                        listener.onDeviceUnregistrationFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onAuthError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UNREGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK,
                                "32")
                                .underlyingException(exception);
                        listener.onDeviceUnregistrationFinished(iggException);
                    }

                    @Override
                    protected void onServerError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UNREGISTER_DEVICE_ERROR_FOR_REMOTE_DATA,
                                "20")
                                .underlyingException(exception);
                        listener.onDeviceUnregistrationFinished(iggException);
                    }

                    @Override
                    protected void onClientError(IGGException exception) {
                        IGGException iggException = IGGException.exception(
                                IGGMobileDeviceServiceErrorCode.UNREGISTER_DEVICE_ERROR_FOR_UNKNOW,
                                "10")
                                .underlyingException(exception);
                        listener.onDeviceUnregistrationFinished(iggException);
                    }
                });
    }

    /**
     * Marked message state
     *
     * @param messageId    The message ID
     * @param messageState Message state
     * @param listener     A callback with @Message Marking Listener as the type
     */
    public void markMessage(String messageId, String messageState,
                            final MessageMarkingListener listener) {
        // Both the message ID and the requested state appear in the debug log before the request
        // is sent.
        LogUtils.d(TAG, String.format("Mark state of message %s with %s", messageId, messageState));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qid", messageId);
        params.put("q_status", messageState);
        String markMessageURL = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
        // The outcome is decided from the JSON body: errCode first, then result.return.success,
        // each failing step giving its own code.
        serviceClient.postRequest(markMessageURL, params, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(IGGException error, Integer statusCode,
                                                         String responseString) {
                        try {
                            LogUtils.d(TAG, "responseString: " + responseString);
                            JSONObject result = new JSONObject(responseString);
                            String errCode = result.getString("errCode");
                            if (TextUtils.equals("0", errCode)) {
                                JSONObject returnObject = result.getJSONObject("result")
                                        .getJSONObject("return");
                                String success = returnObject.getString("success");
                                // Only "1" counts as marked; any other success value gives 211203.
                                if (success.equals("1")) {
                                    listener.onMessageMarkingFinished(IGGException.noneException());
                                } else {
                                    IGGException exception = IGGExceptionUtils
                                            .instantiatedIGGException(
                                                    IGGMobileDeviceServiceErrorCode.MARK_MESSAGE_ERROR_FOR_FAIL,
                                                    "10", 101);
                                    listener.onMessageMarkingFinished(exception);
                                }
                            } else {
                                // A non-zero errCode gives 211201, with errCode converted by
                                // parseIntSafety as the exception's numeric part.
                                IGGException exception = IGGExceptionUtils
                                        .instantiatedIGGException(
                                                IGGMobileDeviceServiceErrorCode.MARK_MESSAGE_ERROR_FOR_UNKNOW,
                                                "10",
                                                com.syvitia.util.safelang.Integer.parseIntSafety(errCode));
                                listener.onMessageMarkingFinished(exception);
                            }
                        } catch (Exception e) {
                            // Server data could not be read as JSON
                            LogUtils.e("", "", e);
                            // A body that cannot be read as the expected JSON, including a null
                            // one or a missing key, becomes 211202.
                            IGGException exception = IGGExceptionUtils.instantiatedIGGException(
                                    IGGMobileDeviceServiceErrorCode.MARK_MESSAGE_ERROR_FOR_REMOTE_DATA,
                                    "20", 301);
                            listener.onMessageMarkingFinished(exception);
                        }
                    }
                });
    }

    /**
     * Inner, non-static class, so each handler holds a reference to its enclosing service. It
     * turns the client's single completion call into exactly one of four callbacks chosen from the
     * IGGException alone; the status code and response body are not read.
     */
    abstract class GeneralResponseHandler implements ILegacyServiceClient.GeneralRequestListener {

        @Override
        public void onGeneralRequestFinished(IGGException error, Integer statusCode,
                                             String responseString) {
            // Any completion without an occurred error counts as success, whatever the body says.
            if (error.isOccurred()) {
                int errorCode = error.getCodeInteger();
                // Example: code 6000 calls onAuthError, 5000 calls onServerError, and 404 or any
                // other value falls to onClientError.
                switch (errorCode) {
                    case 4000:
                    case 6000:
                        this.onAuthError(error);
                        break;

                    case 5000: // Server error
                    case 5001: // Server error
                        this.onServerError(error);
                        break;

                    default: // Client error
                        this.onClientError(error);
                }

            } else {
                this.onSuccess();
            }
        }

        /**
         * Each anonymous subclass above implements all four, calling its own listener once with a
         * none exception or an operation-specific error code.
         */
        protected abstract void onSuccess();

        protected abstract void onAuthError(IGGException exception);

        protected abstract void onServerError(IGGException exception);

        protected abstract void onClientError(IGGException exception);
    }

    /**
     * These nested listeners share names and methods with top-level interfaces in this package,
     * but inside this class the simple names resolve to the nested ones, so callers must implement
     * IGGMobileDeviceService.DeviceRegistrationListener and the like; an object implementing only
     * the top-level interface is not accepted.
     */
    public interface DeviceRegistrationListener {

        /**
         * Registration is complete.
         *
         * @param error If no error occurs, this IGGException is an empty object.
         */
        public void onDeviceRegistrationFinished(IGGException error);

    }

    /**
     * Receives unregisterDevice's outcome: a none exception or one of the three
     * UNREGISTER_DEVICE_* codes.
     */
    public interface DeviceUnregistrationListener {

        /**
         * Log off completed.
         *
         * @param error If no error occurs, this IGGException is an empty object.
         */
        public void onDeviceUnregistrationFinished(IGGException error);

    }

    /**
     * Called once per markMessage call with a none exception on success or one of the
     * MARK_MESSAGE_* codes.
     */
    public interface MessageMarkingListener {

        public void onMessageMarkingFinished(IGGException error);

    }

    public interface MessageTypesListener {

        /**
         * messageTypes is null whenever error reports a failure and holds at least one name on
         * success.
         */
        public void onMessageTypesLoadFinished(IGGException error, String[] messageTypes);

    }

    /**
     * Receives updateUser's outcome: a none exception or one of the three UPDATE_USER_* codes.
     */
    public interface UpdateUserListener {

        public void onUpdateUserListenerFinished(IGGException error);

    }

}
