/*
 * Checks an incident's required fields, sends it through an IncidentService and turns the
 * service's reply into one listener call with a success flag and a post error code. The context
 * and service are looked up once in the constructor, so the ModulesManager context must exist by
 * then. The first missing field stops the checks, so at most one of 101, 102 and 103 is reported,
 * and the service is called only when all three checks pass.
 */
package com.garbelix.sdk.incident;

import android.content.Context;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.incident.service.OnCollectListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCIncidentCollector {

	protected static String TAG = "GPCIncidentCollector";
	private Context context;
	private IncidentService incidentService;

	public GPCIncidentCollector() {
		context = ModulesManager.getContext();
		incidentService = MiscFactory.getIncidentService(context);
	}

	/**
	 * 上报异常。
	 * 
	 * @param incident
	 * @param listener
	 */
	public void saveIncident(GPCIncident incident, final IncidentListener listener) {
		// This wrapper exception is used only for the field checks, with the specific code
		// attached as its underlying exception.
		final GPCException incidentException = GPCException.exception("220102", "10");
		if (incident.getGid() == null || incident.getGid().equals("")) {
			listener.onFinished(incidentException.underlyingException(GPCException.exception("101")), false, "101",
					"gid is not null");
			return;
		}
		if (incident.getDeviceId() == null || incident.getDeviceId().equals("")) {
			listener.onFinished(incidentException.underlyingException(GPCException.exception("102")), false, "102",
					"device_id is not null");
			return;
		}

		if (incident.getDeviceMode() == null || incident.getDeviceMode().equals("")) {
			listener.onFinished(incidentException.underlyingException(GPCException.exception("103")), false, "103",
					"device_mode is not null");
			return;
		}

		incidentService.collect(incident, new OnCollectListener() {

			@Override
			public void onFinished(GPCException exception, String jsonResponseData) {
				// A request failure is passed on unchanged with code 107, before any attempt to
				// parse the reply.
				if (exception.isOccurred()) {
					LogUtils.w(TAG, "saveIncident request failed: " + jsonResponseData);
					listener.onFinished(exception, false, "107", jsonResponseData);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonResponseData);
					// The reply must hold an object "error" with an int "code". A missing key or
					// text that is not JSON throws JSONException and ends in 109.
					int errorCode = jsonObject.getJSONObject("error").getInt("code");
					// Example: {"error":{"code":0}} gives success with code "0", while
					// {"error":{"code":5}} gives 108 with the raw reply.
					if (errorCode == 0) {
						listener.onFinished(GPCException.noneException(), true, "0", jsonResponseData);
					} else {
						LogUtils.e(TAG, "errorNo:" + (jsonObject.getJSONObject("error").getInt("code")));
						listener.onFinished(GPCExceptionUtils.instantiatedException("220101", "10", 108), false,
								"108", jsonResponseData);
					}
				} catch (JSONException exp) {
					LogUtils.e(TAG, "", exp);
					listener.onFinished(GPCExceptionUtils.instantiatedException("220104", "20", 109), false, "109",
							"");
				}
			}
		});
	}

	/**
	 * postErrorCode is "0" on success, otherwise one of 101 to 103 or 107 to 109.
	 */
	public interface IncidentListener {
		void onFinished(GPCException exception, boolean success, String postErrorCode, String errorResponse);
	}
}
