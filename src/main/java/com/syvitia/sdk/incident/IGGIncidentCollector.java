/*
 * Validates an incident, hands it to the incident service and maps the service's reply to one
 * listener call. The service comes from MiscFactory using the module context taken at
 * construction. Each saveIncident ends in exactly one listener call, either synchronously on a
 * failed check or from the service's callback. The string code tells which step ended it.
 */
package com.syvitia.sdk.incident;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.incident.service.IncidentService;
import com.syvitia.sdk.incident.service.OnCollectListener;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGIncidentCollector {

	protected static String TAG = "IGGIncidentCollector";
	private Context context;
	private IncidentService incidentService;

	/**
	 * Context and service are fetched once here, so ModulesManager must already hold a context
	 * when the collector is built.
	 */
	public IGGIncidentCollector() {
		context = ModulesManager.getContext();
		incidentService = MiscFactory.getIncidentService(context);
	}

	/**
	 * 上报异常。
	 * 
	 * @param incident
	 * @param listener
	 */
	public void saveIncident(IGGIncident incident, final IncidentListener listener) {
		// Parent error for the input checks (220102, the bad-parameter code); each failed check
		// wraps a numbered cause inside it.
		final IGGException incidentException = IGGException.exception("220102", "10");
		// Checks run in order gid, deviceId, deviceMode; the first null or empty one returns
		// "101", "102" or "103" and nothing is sent.
		if (incident.getGid() == null || incident.getGid().equals("")) {
			listener.onFinished(incidentException.underlyingException(IGGException.exception("101")), false, "101",
					"gid is not null");
			return;
		}
		if (incident.getDeviceId() == null || incident.getDeviceId().equals("")) {
			listener.onFinished(incidentException.underlyingException(IGGException.exception("102")), false, "102",
					"device_id is not null");
			return;
		}

		if (incident.getDeviceMode() == null || incident.getDeviceMode().equals("")) {
			listener.onFinished(incidentException.underlyingException(IGGException.exception("103")), false, "103",
					"device_mode is not null");
			return;
		}

		incidentService.collect(incident, new OnCollectListener() {

			@Override
			public void onFinished(IGGException exception, String jsonResponseData) {
				// A transport-level failure forwards the service's own exception with code "107"
				// and the raw response text.
				if (exception.isOccurred()) {
					LogUtils.w(TAG, "saveIncident request failed: " + jsonResponseData);
					listener.onFinished(exception, false, "107", jsonResponseData);
					return;
				}
				try {
					// A reply counts as success only when it parses as {"error":{"code":0}}; any
					// other code ends as "108" under the unknown-error code 220101.
					JSONObject jsonObject = new JSONObject(jsonResponseData);
					int errorCode = jsonObject.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						listener.onFinished(IGGException.noneException(), true, "0", jsonResponseData);
					} else {
						LogUtils.e(TAG, "errorNo:" + (jsonObject.getJSONObject("error").getInt("code")));
						listener.onFinished(IGGExceptionUtils.instantiatedIGGException("220101", "10", 108), false,
								"108", jsonResponseData);
					}
				} catch (JSONException exp) {
					LogUtils.e(TAG, "", exp);
					listener.onFinished(IGGExceptionUtils.instantiatedIGGException("220104", "20", 109), false, "109",
							"");
				}
			}
		});
	}

	/**
	 * success is true only for code "0"; the other codes passed are "101" to "103", "107", "108"
	 * and "109".
	 */
	public interface IncidentListener {
		void onFinished(IGGException exception, boolean success, String iggPostErrorCode, String errorResponse);
	}
}
