/*
 * Sends login and advertising log records to a regional collection endpoint and reports the
 * outcome through a LoggerListener. Each public method builds parameters from the shared
 * configuration's game id, the current session's IGG id and its own arguments. It then calls
 * getRequest on a new LegacyServiceClient with the URL IGGLoggerHelper picks for the stored IDC. A
 * transport failure is translated into a log-specific exception that wraps the legacy code. A
 * reply whose error_no is 0 yields a none exception, any other error_no yields a server error, and
 * a body that cannot be parsed yields a parse error.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.log.listener.LoggerListener;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGLogger {
	private static final String TAG = "IGGLogger";
	/**
	 * Region value fixed at construction; IGGLoggerHelper maps it to the collection host used by
	 * both log calls.
	 */
	private IGGSDKConstant.IGGIDC idc;

	public IGGLogger(IGGSDKConstant.IGGIDC idc) {
		this.idc = idc;
	}

	/// 登陆日志
	public void loginLog(String ad_str, String from, final LoggerListener listener) {
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
		// Requires a current session, since the result of currentSession() is used directly with
		// no null check.
		parameters.put("userid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
		parameters.put("ad_str", ad_str);
		parameters.put("from", from);
		new LegacyServiceClient().getRequest(IGGLoggerHelper.loginLogAPI(idc), parameters, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException legacyException, Integer statusCode, String responseString) {
				// Transport-level failures skip parsing, and toLoginLogException translates the
				// legacy code so callers see codes in the 2701xx range.
				if (legacyException.isOccurred()) {
					listener.onFinished(toLoginLogException(legacyException));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// getInt throws JSONException when error_no is missing or not numeric, and
					// that case lands in the catch below.
					int errorNumber = jsonObject.getInt("error_no");
					if (errorNumber == 0) {
						listener.onFinished(IGGException.noneException());
					} else {
						// A non-zero server error_no, e.g. 3, becomes exception 270101 with the
						// raw number passed as the third argument.
						IGGException iggException = IGGExceptionUtils.instantiatedIGGException("270101", "10", jsonObject.getInt("error_no"));
						listener.onFinished(iggException);
					}
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					// An unparsable or incomplete body is reported as 270103 rather than thrown,
					// so the listener still receives a result.
					listener.onFinished(IGGExceptionUtils.instantiatedIGGException("270103", "20", 301));
				}
			}
		});
	}

	/// 广告日志
	public void adLog(String channel, String ADID, final LoggerListener listener) {
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
		parameters.put("userid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
		parameters.put("channel", channel);
		parameters.put("ADId", ADID);
		new LegacyServiceClient().getRequest(IGGLoggerHelper.ADXLogAPI(idc), parameters, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException legacyException, Integer statusCode, String responseString) {
				if (legacyException.isOccurred()) {
					// Same flow as loginLog, but toAdLogException maps failures into the 2702xx
					// range.
					listener.onFinished(toAdLogException(legacyException));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int errorNumber = jsonObject.getInt("error_no");
					if (errorNumber == 0) {
						listener.onFinished(IGGException.noneException());
					} else {
						IGGException iggException = IGGExceptionUtils.instantiatedIGGException("270201", "10", jsonObject.getInt("error_no"));
						listener.onFinished(iggException);
					}
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					listener.onFinished(IGGExceptionUtils.instantiatedIGGException("270203", "20", 301));
				}
			}
		});
	}

	/**
	 * Wraps the legacy code in a fresh IGGException and classifies its integer value. 5000 or 5001
	 * become 270103, 4000 or 6000 become 270102, and anything else becomes 270101, each with the
	 * wrapped code as the underlying exception.
	 */
	private IGGException toLoginLogException(IGGException legacyException) {
		IGGException iggException = IGGException.exception(String.valueOf(legacyException.getCode()));
		int errorNo = 0;
		try {
			// If getCodeInteger throws, the error is logged and errorNo stays 0, so the default
			// 270101 branch is taken.
			errorNo = legacyException.getCodeInteger();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		switch (errorNo) {
		case 5000:
			return IGGException.exception("270103", "20").underlyingException(iggException);
		case 5001:
			return IGGException.exception("270103", "20").underlyingException(iggException);
		case 4000:
			return IGGException.exception("270102", "32").underlyingException(iggException);
		case 6000:
			return IGGException.exception("270102", "32").underlyingException(iggException);
		default:
			break;
		}
		return IGGException.exception("270101", "10").underlyingException(iggException);
	}

	private IGGException toAdLogException(IGGException legacyException) {
		// Same classification as toLoginLogException in the ad range, e.g. legacy code 6000 yields
		// 270202 with "32" and an unknown code yields 270201 with "10".
		IGGException iggException = IGGException.exception(legacyException.getCode());
		int errorNo = 0;
		try {
			errorNo = legacyException.getCodeInteger();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		switch (errorNo) {
		case 5000:
			return IGGException.exception("270203", "20").underlyingException(iggException);
		case 5001:
			return IGGException.exception("270203", "20").underlyingException(iggException);
		case 4000:
			return IGGException.exception("270202", "32").underlyingException(iggException);
		case 6000:
			return IGGException.exception("270202", "32").underlyingException(iggException);
		default:
			break;
		}
		return IGGException.exception("270201", "10").underlyingException(iggException);
	}

}
