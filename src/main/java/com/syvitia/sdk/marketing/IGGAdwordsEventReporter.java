/*
 * Reports install and sign-up events to a regional Adwords endpoint and delivers the outcome
 * through IGGAdwordsEventReportListener. The public methods set an event_type, and sign-up adds a
 * validated numeric iggid. sendEvent then adds the game id from a swappable compat proxy and step
 * 1. An IGGSDKTask runnable adds an advertising id when Google Play services is available, adds an
 * MD5 of the Android id, and requests the URL from IGGURLHelper.getGoogleAdwordsAPI for the IDC.
 * The response callback maps transport failures and non-zero error_no values to exceptions in the
 * 2801xx range.
 */
package com.syvitia.sdk.marketing;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAdwordsEventReporter {
	private static final String TAG = "IGGAdwordsEventReporter";

	private static final int MINUS_TWO = -2;

	private static final int MINUS_TEN = -10;

	private static final int MINUS_ONE = -1;

	/**
	 * IGGAdwordsEventReporter 提供接口回调事件.
	 */
	public interface IGGAdwordsEventReportListener {

		/**
		 * 事件请求完毕
		 * @param iggException 异常，如果没有为空 error,默认 err 为不存在
		 */
		 void onFinished(IGGException iggException);

	}

	private IGGSDKConstant.IGGIDC idc;

	/**
	 * Supplies the game id for every event; it defaults to a proxy that reads the shared
	 * configuration. A swap applies to events sent afterwards, and it must not be null because
	 * sendEvent dereferences it.
	 */
	private IGGAdwordsEventReporterCompatProxy compatProxy;

	public IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC idc) {
		this.idc = idc;
		this.compatProxy = new IGGAdwordsEventReporterCompatDefaultProxy();
	}
	
	public IGGAdwordsEventReporterCompatProxy getAdwordsEventReporterCompatProxy() {
		return this.compatProxy;
	}
	
	public void changeAdwordsEventReporterCompatProxy(IGGAdwordsEventReporterCompatProxy adwordsEventReporterCompatProxy) {
		this.compatProxy = adwordsEventReporterCompatProxy;
	}
	
	public void reportInstallation(final IGGAdwordsEventReportListener listener) {
		final HashMap<String, String> parameterDictionary = new HashMap<String, String>();
		parameterDictionary.put("event_type", IGGAdwordsEventType.INSTALL.getStringValue());
		sendEvent(parameterDictionary, listener);
	}

	/**
	 * Throws before any request when IGGId is empty or not all digits, so the listener is not
	 * called in that case.
	 */
	public void reportSigningUp(String IGGId, final IGGAdwordsEventReportListener listener) throws Exception {
		if (TextUtils.isEmpty(IGGId)) {
			throw new Exception("IGGId Can not be empty");
		}
		if (!TextUtils.isDigitsOnly(IGGId)) {
			throw new Exception("IGGId must be a numeric type");
		}
		final HashMap<String, String> parameterDictionary = new HashMap<String, String>();
		parameterDictionary.put("event_type", IGGAdwordsEventType.SIGNUP.getStringValue());
		parameterDictionary.put("iggid", IGGId);
		sendEvent(parameterDictionary, listener);
	}

	/**
	 * Adds to the caller's map in place: gid and step are put now, and adid and muid later inside
	 * the runnable, so the map is shared with that task.
	 */
	private void sendEvent(final HashMap<String, String> parameterDictionary, final IGGAdwordsEventReportListener listener) {
		parameterDictionary.put("gid", compatProxy.getGameId());
		parameterDictionary.put("step", "1");
		final ILegacyServiceClient.GeneralRequestListener requestListener = new ILegacyServiceClient.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGException legacyException, Integer statusCode, String responseString) {
				if (legacyException.isOccurred()) {
					// Transport failures are mapped from their code alone, and toAdwordsException
					// builds a fresh legacy exception from it.
					listener.onFinished(toAdwordsException(legacyException.getCode()));
					return;
				}

				try {
					LogUtils.i(TAG, responseString);
					JSONObject jsonObject = new JSONObject(responseString);
					int errorNumber = jsonObject.getInt("error_no");
					if (errorNumber == 0) {
						listener.onFinished(IGGException.noneException());
					} else {
						// The server's error_no is reread as a string and mapped like a transport
						// code, e.g. 4000 gives 280101 and 7 gives 280103.
						IGGException iggException = toAdwordsException(jsonObject.getString("error_no"));
						listener.onFinished(iggException);
					}
					
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					// Bad JSON or a missing error_no is reported as 280102, the same code
					// toAdwordsException uses for 5000 and 5001.
					listener.onFinished(IGGExceptionUtils.instantiatedIGGException(
							"280102", "20", 301));
				}
				
			}
			
		};
		// Identifier lookups and the request run inside an IGGSDKTask runnable passed to
		// excuteForTimeConsuming with a null second argument.
		new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {

			@Override
			public Void run() throws Exception {
				// Any failure while checking Play services or fetching the ADID is logged and
				// swallowed, so the event is still sent without adid.
				try {
					boolean isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ModulesManager.getContext()) == ConnectionResult.SUCCESS;
					if (isAvailable) {
						String ADID = IGGIdsManager.sharedInstance().getADID();
						if (!TextUtils.isEmpty(ADID)) {
							parameterDictionary.put("adid", ADID);
						}
					}
				} catch (Exception e) {
					LogUtils.e(IGGAdwordsEventReporter.TAG, "", e);
				}
				// muid is omitted when the Android id is empty or MD5 is unavailable.
				String muid = md5AndroidId();
				if (!TextUtils.isEmpty(muid)) {
					parameterDictionary.put("muid", muid);
				}

				new LegacyServiceClient().getRequest(IGGURLHelper.getGoogleAdwordsAPI(idc), parameterDictionary, new IGGDefaultRequestHeaders(), requestListener);
				return null;
			}
			
		}, null);
	}

	/**
	 * Maps a legacy code: 4000 or 6000 become 280101 and 5000 or 5001 become 280102, both wrapping
	 * the legacy exception. Anything else becomes 280103, carrying the number itself instead of a
	 * wrapped exception.
	 */
	private IGGException toAdwordsException(String legacyErrorCode) {
		IGGException legacyException = IGGException.exception(legacyErrorCode);
		int errorNo = legacyException.getCodeInteger();
		switch (errorNo) {
		case 4000:
			return IGGException.exception("280101", "32").underlyingException(legacyException);
		case 6000:
			return IGGException.exception("280101", "32").underlyingException(legacyException);
		case 5000:
			return IGGException.exception("280102", "20").underlyingException(legacyException);
		case 5001:
			return IGGException.exception("280102", "20").underlyingException(legacyException);
		default:
			return IGGExceptionUtils.instantiatedIGGException("280103", "10", errorNo);
			
		}
	}
	
    /**
     * Hashes the Android id with MD5 and encodes the 16-byte digest as URL-safe Base64 without
     * padding or line breaks, giving 22 characters. Returns null when the id is empty or MD5 is
     * unavailable.
     */
    private String md5AndroidId() {
    	String androidId = ModulesManager.contextModule().getAndroidId();
    	try {
			if (TextUtils.isEmpty(androidId)) {
	    		return null;
	    	}
	    	java.security.MessageDigest md5 = java.security.MessageDigest
	        .getInstance("MD5");
	    	md5.update(androidId.getBytes());
	    	return Base64.encodeToString(md5.digest(), Base64.URL_SAFE |
		               Base64.NO_WRAP| Base64.NO_PADDING);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
    }

	/**
	 * Event kinds, each holding the value sent as event_type.
	 */
	private enum IGGAdwordsEventType {
		INSTALL("install"),
		SIGNUP("signup");
		
		private String stringValue;
		
		IGGAdwordsEventType(String stringValue){
			this.stringValue = stringValue;
		}
		
		public String getStringValue() {
			return stringValue;
		};
	}

}
