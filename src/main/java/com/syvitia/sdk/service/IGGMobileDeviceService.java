/*
 * Sends push-device requests to the device-registration backend. It registers, re-registers and
 * unregisters a device, updates which message types a user is bound to, loads the available
 * message types and marks a message's state. Each public method builds a parameter map or query
 * string, calls the inherited postRequest or getRequest with default headers, and reports back
 * through a one-method listener. Transport errors from the registration and user calls are turned
 * into SDK codes by private mapping helpers, which wrap the original error. The message-type and
 * marking calls parse a JSON body carrying errCode and result.return.success. The game id comes
 * from IGGSDK.sharedInstance(), and the user id from IGGSession.currentSession, which must be
 * non-null for updateUser and unregisterDevice.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGMobileDeviceService extends IGGService{
	public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
	public static final String MESSAGE_STATE_OFFLINE_READ = "3";
	public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";
	protected static final String TAG = "IGGMobileDeviceService";

	/**
	 * Receives null types on every failure path and a non-empty array only on success.
	 */
	public static interface MessageTypesListener {
		public void onMessageTypesLoadFinished(IGGException error, String[] types);
	}

	public static interface UpdateUserListener	{
		public void onUpdateUserListenerFinished(IGGException error);
	}

	public static interface DeviceRegistrationListener	{
		public void onDeviceRegistrationFinished(IGGException error);
	}

	public static interface DeviceUnregistrationListener	{
		public void onDeviceUnregistrationFinished(IGGException error);
	}

	public static interface MessageMarkingListener	{
		public void onMessageMarkingFinished(IGGException error);
	}
	public static interface DeviceListener	{

		void onSuccessListener(IGGException error,String devise_id,String iggid);
	}


    /**
     * 更新设备注册信息
     * @param newRegId 新的 regId
     */
    public void updateRegisterDevice(IGGMobileDeviceInfo deviseInfo, String newRegId, String iggId, final DeviceRegistrationListener registrationListener){
		// The d_regid value comes from deviseInfo, while newRegId goes in new_regid, so the server
		// can move the device record to the new id.
		String urlString = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("d_regid", deviseInfo.getRegId());
		parameters.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
		// Converts the numeric time-zone offset to its decimal string form.
		parameters.put("tz_timezone", new StringBuilder().append(DeviceUtil.getTimeZoneOffset()).toString());
		// Upper-cases with Locale.US so the code does not change with the device's default locale,
		// where a Turkish locale would turn "i" into a dotted capital.
		parameters.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
		Log.e(TAG, "d_language:"+DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
		parameters.put("d_language", DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
		parameters.put("new_regid", newRegId);
		// Status and mute-window fields are always sent as empty strings.
		parameters.put("d_status", "");
		parameters.put("d_mute_start", "");
		parameters.put("d_mute_end", "");

		super.postRequest(urlString, parameters, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException error, Integer responseCode, String responseBody) {
				IGGException iggException = error;
				// A successful call passes the original none-exception through unchanged; only
				// failures go through the 2107xx mapping.
				if (!error.isNone()) {
					iggException = mapUpdateRegisterDeviceError(error);
				}
				registrationListener.onDeviceRegistrationFinished(iggException);
			}
		});
	}

	/**
	 * 处理设备绑定服务的错误
	 */
	private IGGException mapUpdateRegisterDeviceError(IGGException error){
		// Maps the transport error code to a 2107xx SDK error that wraps a copy of the original
		// code. 4000 or 6000 gives 210702/"32", 5000 or 5001 gives 210703/"20", and anything else
		// gives 210701/"10". A non-numeric code fails parseInt and leaves code at 0, so "abc"
		// lands in the 210701 branch.
		IGGException exception = IGGException.exception(error.getCode());

		int code = 0;
		try {
			code = Integer.parseInt(error.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (code == 4000 || code == 6000) {
			exception = IGGException.exception("210702", "32").underlyingException(exception);
		} else if (code == 5000) {
			exception = IGGException.exception("210703", "20").underlyingException(exception);
		} else if (code == 5001) {
			exception = IGGException.exception("210703", "20").underlyingException(exception);
		} else {
			exception = IGGException.exception("210701", "10").underlyingException(exception);
		}
		return exception;
	}

	/**
	 * 更新用户绑定的服务
	 */
	public void updateUser(String mtIds, final UpdateUserListener updateUserListener) {
		// Reads IGGSession.currentSession twice, for both iggid and nickname, so a user must be
		// logged in before this is called.
		String urlString = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");

		HashMap<String, String>parameters = new HashMap<String, String>();
		parameters.put("iggid", IGGSession.currentSession.getIGGId());
		parameters.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
		// The nickname is set to the IGG id, as on registration.
		parameters.put("nickname", IGGSession.currentSession.getIGGId());
		// Sends the current time as epoch milliseconds in decimal, for example "1700000000000".
		parameters.put("last_login_time", Long.toString(System.currentTimeMillis()));
		// The mtIds string is forwarded exactly as given; no parsing or validation happens here.
		parameters.put("mt_ids", mtIds);

		super.postRequest(urlString, parameters, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException error, Integer responseCode, String responseBody) {
				IGGException iggException = error;
				if (!error.isNone()) {
					iggException = mapUpdateUserError(error);
				}
				updateUserListener.onUpdateUserListenerFinished(iggException);
			}
		});
	}

	/**
	 * 手动处理错误信息
	 */
	private IGGException mapUpdateUserError(IGGException error) {
		// Uses the same numeric scheme as the other mappers with 2108xx codes: 4000/6000 gives
		// 210803/"32", 5000/5001 gives 210804/"20", and all other or unparsable codes give
		// 210801/"10".
		IGGException exception = IGGException.exception(error.getCode());

		int code = 0;
		try {
			code = Integer.parseInt(error.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (code == 4000 || code == 6000) {
			exception = IGGException.exception("210803", "32").underlyingException(exception);
		} else if (code == 5000) {
			exception = IGGException.exception("210804", "20").underlyingException(exception);
		} else if (code == 5001) {
			exception = IGGException.exception("210804", "20").underlyingException(exception);
		} else {
			exception = IGGException.exception("210801", "10").underlyingException(exception);
		}
		return exception;
	}

	/**
	 * 加载消息类型
	 */
	public void loadMessageTypes(final MessageTypesListener messageTypesListener) {
		String urlString = IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php");
		// The game id is placed into the query string as is; no URL encoding is applied.
		String urlStr = String.format("%s?g_id=%s", urlString, IGGSDK.sharedInstance().getGameId());

		super.getRequest(urlStr, null, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException error,
												 Integer responseCode, String responseBody) {
				// Transport errors reach the listener unmapped, unlike the POST calls in this
				// class.
				if (!error.isNone()) {
					messageTypesListener.onMessageTypesLoadFinished(error, null);
					return;
				}
				// A body of 32 characters or fewer can hold no JSON once the trailing 32-character
				// block is cut off, so it is reported as 210902/"20" with detail 301.
				if (responseBody == null || responseBody.length() < 32) {
					messageTypesListener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902", "20", 301), null);
					return;
				}
				// the last 32 characters of the response are not part of the JSON
				String subsequenceString = responseBody.substring(0, responseBody.length() - 32);
				try {
					JSONObject responseJSON = new JSONObject(subsequenceString);
					String errCode = responseJSON.getString("errCode");

					// An errCode of "0" means the request was accepted; the actual outcome is then
					// read from result.return.success.
					if (errCode != null && errCode.equals("0")) {
                        JSONObject resultJSON = responseJSON.getJSONObject("result").getJSONObject("return");
                        String success = resultJSON.getString("success");
                        if (success != null && success.equals("1")) {
                            JSONArray types = resultJSON.getJSONArray("types");
                            // An empty types array counts as a failure (210902/"20"/102), so a
                            // listener never receives a zero-length array.
                            if (types != null && types.length() != 0) {
                                String[] typesArray = new String[types.length()];

                                for (int i = 0; i < typesArray.length; i++) {
                                    typesArray[i] = types.getString(i);
                                }
                                messageTypesListener.onMessageTypesLoadFinished(IGGException.noneException(), typesArray);
                            } else {
                                messageTypesListener.onMessageTypesLoadFinished(
                                        IGGExceptionUtils.instantiatedIGGException("210902", "20",
                                                102), null);
                            }
                        } else {
                            // Any success value other than "1" is reported as 210903/"10" with
                            // detail 101.
                            messageTypesListener.onMessageTypesLoadFinished(
                                    IGGExceptionUtils.instantiatedIGGException("210903", "10", 101), null);
                        }
                    } else {
                        // The server's own errCode becomes the numeric detail of 210901.
                        IGGException exception = IGGExceptionUtils.instantiatedIGGException("210901",
                                "10", Integer.parseInt(errCode));
                        messageTypesListener.onMessageTypesLoadFinished(exception, null);
                    }
				} catch (JSONException e) {
					// A malformed body or a missing key (errCode, result, return, success, types)
					// produces the same 210902/"20"/301 error as a body that is too short.
					messageTypesListener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902", "20", 301), null);
					e.printStackTrace();
				}
			}
		});
	}


	
	/**
	 * Convenience overload that takes the context and game id from IGGSDK before delegating.
	 */
	public void registerDevice(String dType, String regId, String oldRegId, String iggId, String adId, final DeviceRegistrationListener listener) {
		registerDevice(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), dType, regId, oldRegId, iggId, adId, listener);
	}

	/**
	 * The context supplies country, language and the TelephonyManager; the game id is sent as
	 * g_id.
	 */
	public void registerDevice(Context context, String gameId, String dType, String regId, String oldRegId, String iggId, String adId, final DeviceRegistrationListener listener) {
		String urlString = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
		
		HashMap<String, String>parameters = new HashMap<String, String>();
		
		parameters.put("d_type", dType);
		parameters.put("iggid", iggId);
		Log.i (TAG, "g_id value: "+gameId);
		parameters.put("g_id", gameId);


		Log.i (TAG, "d_regid value: "+regId);
		parameters.put("d_regid", regId);

		Log.i (TAG, "d_old_regid value: "+oldRegId);
		// d_old_regid is omitted entirely when oldRegId is null or empty, so a first registration
		// sends no such key.
		if (!TextUtils.isEmpty(oldRegId)) {
			parameters.put("d_old_regid", oldRegId);
		}

		Log.i (TAG, "tz_timezone value: "+DeviceUtil.getTimeZoneOffset());
		parameters.put("tz_timezone", DeviceUtil.getTimeZoneOffset()+"");
		
		Log.i (TAG, "d_country value: "+DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
		parameters.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
		
		Log.e(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
		parameters.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
		
		if ( context == null ) {
			Log.e (TAG, "context value: null ");
		}
		
		Log.i (TAG, "IGGID value: "+iggId);
		// As in updateUser, the nickname is set to the IGG id.
		parameters.put("nickname", iggId);
		
		Log.i (TAG, "d_adid value:" + adId);
		parameters.put("d_adid", adId);
		
		Log.i (TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
		parameters.put("d_serial_id", DeviceUtil.getDeviceSerial());
		
		Log.i (TAG, "d_model: "+Build.MODEL);
		parameters.put("d_model", Build.MODEL);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		Log.i (TAG, "d_manufacturer: "+Build.MANUFACTURER);
		parameters.put("d_manufacturer", Build.MANUFACTURER);
		
		Log.i (TAG, "d_os_version: "+Build.VERSION.RELEASE);
		parameters.put("d_os_version", Build.VERSION.RELEASE);
		String simOperator = "";
		// Any exception from the telephony call leaves the empty string in place, so
		// d_operator_code is still sent.
		try {
			simOperator = tm.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i (TAG, "d_operator_code: "+simOperator);
		parameters.put("d_operator_code", simOperator);
		String networkOperatorName ="";
		try {
			// Handled the same way as the SIM operator: a failure leaves d_operator_name empty.
			networkOperatorName = tm.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i (TAG, "d_operator_name: "+networkOperatorName);
		parameters.put("d_operator_name", networkOperatorName);
		
		super.postRequest(urlString, parameters, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGException error, Integer responseCode, String responseBody) {
				// The response body is only logged; the listener's result depends only on the
				// transport error.
				Log.i(TAG, "registerDevice responseString:"+responseBody);
				IGGException iggException = error;
				if(!error.isNone()){
					iggException = mapRegisterDeviceError(error);
				}
				listener.onDeviceRegistrationFinished(iggException);
			}
		});
	}

	/**
	 * Uses the same numeric scheme with 2110xx codes: 4000/6000 gives 211002/"32", 5000/5001 gives
	 * 211003/"20", and all other or unparsable codes give 211001/"10".
	 */
	private IGGException mapRegisterDeviceError(IGGException error){
		IGGException exception = IGGException.exception(error.getCode());

		int code = 0;
		try {
			code = Integer.parseInt(error.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (code == 4000 || code == 6000) {
			exception = IGGException.exception("211002", "32").underlyingException(exception);
		}
		else if (code == 5000) {
			exception = IGGException.exception("211003", "20").underlyingException(exception);
		}
		else if (code == 5001) {
			exception = IGGException.exception("211003", "20").underlyingException(exception);
		}
		else {
			exception = IGGException.exception("211001", "10").underlyingException(exception);
		}
		return exception;
	}
	
	public void unregisterDevice(String regId, final DeviceUnregistrationListener listener) {
		String urlString = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
		
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("g_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("d_regid", regId);
		// Requires IGGSession.currentSession to be set, because the current IGG id is sent with
		// the reg id.
		parameters.put("iggid", IGGSession.currentSession.getIGGId());
		
		super.postRequest(urlString, parameters, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGException error, Integer responseCode, String responseBody) {

				IGGException iggException = error;
				if(!error.isNone()){
					iggException = mapUnregisterDeviceError(error);
				}
				listener.onDeviceUnregistrationFinished(iggException);
			}
		});
	}

	/**
	 * Uses the same numeric scheme with 2111xx codes: 4000/6000 gives 211102/"32", 5000/5001 gives
	 * 211103/"20", and all other or unparsable codes give 211101/"10".
	 */
	private IGGException mapUnregisterDeviceError(IGGException error){
		IGGException exception = IGGException.exception(error.getCode());

		int code = 0;
		try {
			code = Integer.parseInt(error.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (code == 4000 || code == 6000) {
			exception = IGGException.exception("211102", "32").underlyingException(exception);
		}
		else if (code == 5000) {
			exception = IGGException.exception("211103", "20").underlyingException(exception);
		}
		else if (code == 5001) {
			exception = IGGException.exception("211103", "20").underlyingException(exception);
		}
		else {
			exception = IGGException.exception("211101", "10").underlyingException(exception);
		}
		return exception;
	}
	public void markMessage(String messageId, String messageMarkState, final MessageMarkingListener markingListener) {
		String urlString = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
		Log.i(TAG, String.format("Mark state of message %s with %s", messageId, messageMarkState));
		
		HashMap<String,String> parameters = new HashMap<String,String>();
		// The server identifies the message by qid and receives the new state as q_status.
		parameters.put("qid", messageId);
		parameters.put("q_status", messageMarkState);
		
		super.postRequest(urlString, parameters, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGException error, Integer responseCode, String responseBody) {
				// The outcome is decided only from the response body. Any exception in parsing,
				// such as a null body, a missing key or a non-numeric errCode, falls to the catch
				// and yields 211202/"20"/301.
				try {
					Log.i(TAG , "responseString: " +responseBody);
					JSONObject responseJSON = new JSONObject(responseBody);
					String errCode = responseJSON.getString("errCode");
					
					// errCode "0" with success "1" reports none; errCode "0" with another success
					// value gives 211203/"10"/101; any other errCode gives 211201/"10" with that
					// code as detail.
					if (errCode.equals("0")) {
						JSONObject resultJSON = responseJSON.getJSONObject("result").getJSONObject("return");
						String success = resultJSON.getString("success");
						if (success.equals("1")) {
							markingListener.onMessageMarkingFinished(IGGException.noneException());				
						}
						else {
							markingListener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211203", "10",101));
						}
					}
					else {
						IGGException exception = IGGExceptionUtils.instantiatedIGGException("211201", "10", Integer.parseInt(errCode));
						markingListener.onMessageMarkingFinished(exception);
					}
				} catch (Exception e) {
					e.printStackTrace();
					IGGException iggException = IGGExceptionUtils.instantiatedIGGException("211202", "20",301);
					markingListener.onMessageMarkingFinished(iggException);
				}
				
			}
		});
	}
}
