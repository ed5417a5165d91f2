/*
 * Builds and sends an incident report: collect copies the incident's fields into a request map and
 * signs a sorted key=value string of the same fields. It can also attach a file, then posts
 * everything through the legacy service client. The listener is told the result either directly,
 * when the attachment is rejected, or from the request callback, where a failure's code is first
 * remapped by exceptionWithError. The Context from the constructor serves only the cache-directory
 * and storage-permission checks.
 */
package com.syvitia.sdk.incident.service;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.garbelix.util.FileUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionsChecker;
import com.syvitia.util.SignatureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of the incident report service.
 */
public class IncidentServiceAGImpl implements IncidentService {
	
	private static final String TAG = "IncidentServiceAGImpl";
	private static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";
	
	private Context context;
	
	public IncidentServiceAGImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void collect(IGGIncident incident, final OnCollectListener listener) {
		// sign parameter
		String gid           = incident.getGid();
		String deviceId      = incident.getDeviceId();
		String deviceMode    = incident.getDeviceMode();
		
		// params is what gets posted, while signatureParams only feeds the signature, so every
		// field put into one is put into the other with the same key and value.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> signatureParams = new HashMap<String, String>();
		signatureParams.put("gid", gid);
		params.put("gid", gid);
		signatureParams.put("device_id", deviceId);
		params.put("device_id", deviceId);
		signatureParams.put("device_mode", deviceMode);
		params.put("device_mode", deviceMode);
		
		// Optional fields go into both maps only when non-null and non-empty, so an absent field
		// is left out of the sent data and the signed text alike.
		String iggid = incident.getIggId();
		if (iggid != null && !iggid.equals("")) {
			signatureParams.put("iggid", iggid);
			params.put("iggid", iggid);
		}
		int devicePlatform = incident.getDevicePlatform();
		// The int platform becomes text by concatenation, e.g. 2 becomes "2".
		signatureParams.put("device_platform", "" + devicePlatform);
		params.put("device_platform", "" + devicePlatform);
		String gameVersion = incident.getGameVersion();
		if (gameVersion != null && !gameVersion.equals("")) {
			signatureParams.put("game_version", gameVersion + "");
			params.put("game_version", gameVersion);
		}
		String summary = incident.getSummary();
		if (summary != null && !summary.equals("")) {
			signatureParams.put("summary", summary+ "");
			params.put("summary", summary);
		}
		String svnVersion = incident.getVcsVersion();
		if (svnVersion != null && !svnVersion.equals("")) {
			signatureParams.put("svn_version", svnVersion + "");
			params.put("svn_version", svnVersion);
		}
		String param_1 = incident.getExtraFields1();
		if (param_1 != null && !param_1.equals("")) {
			signatureParams.put("param_1", param_1 + "");
			params.put("param_1", param_1);
		}
		String param_2 = incident.getExtraFields2();
		if (param_2 != null && !param_2.equals("")) {
			signatureParams.put("param_2", param_2 + "");
			params.put("param_2", param_2);
		}
		String param_3 = incident.getExtraFields3();
		if (param_3 != null && !param_3.equals("")) {
			signatureParams.put("param_3", param_3 + "");
			params.put("param_3", param_3);
		}
		String param_4 = incident.getExtraFields4();
		if (param_4 != null && !param_4.equals("")) {
			signatureParams.put("param_4", param_4 + "");
			params.put("param_4", param_4);
		}

		// Sorting makes the signed text independent of HashMap order, e.g. gid=7, device_id=a,
		// device_mode=m, device_platform=2 gives
		// "device_id=a&device_mode=m&device_platform=2&gid=7". A null required field is appended
		// as the text "null".
		StringBuilder signatureText = new StringBuilder("");
		List<String> keys = new ArrayList<String>(signatureParams.keySet());
		Collections.sort(keys);
		for (String key : keys){
			String value = signatureParams.get(key);
			signatureText.append(key);
			signatureText.append("=");
			signatureText.append(value);
			signatureText.append("&");
		}
		// Removes the "&" left after the last pair by the loop.
		if (signatureText.length() > 0){
			signatureText.deleteCharAt(signatureText.length()-1);
		}
		
		String signature = SignatureUtils.hamcMD5(signatureText.toString(), SIGNATURE_KEY);
		// The signature is added after it is computed, so it is not part of its own input.
		params.put("sign", signature);
		
		// file parameter
		HashMap<String, File> filePrams = new HashMap<String, File>();
		if (incident.getPostFile() != null){
			File file = incident.getPostFile();
			// A file inside the app's cache directory is attached with no permission check.
			if(FileUtils.isFileInCacheDir(context, file.getAbsolutePath())){
				filePrams.put("post_file", file);
			}else{
				// On API 29 and above, a file outside the cache directory fails with 220105 and no
				// request is sent. Below that, the external storage permissions decide.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					LogUtils.e(TAG, "Build.VERSION.SDK_INT >= 29 ,file need in cache dir.");
					listener.onFinished(IGGException.exception("220105"), "");
					return;
				}else{
					if(!isLackPermissionsForWork()){
						filePrams.put("post_file", file);
					}else{
						LogUtils.e(TAG, "Lack Permissions please request external storage permissions.");
						listener.onFinished(IGGException.exception("220105"), "");
						return;
					}
				}
			}
		}

		ILegacyServiceClient client = ModulesManager.serviceFactory().getService();
		client.postRequest("/report_center/app_bug_collect/collect", params, filePrams,
				15000, null,
				new ILegacyServiceClient.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer resultCode, String response) {
				// On failure the raw response is logged and passed on together with the remapped
				// error.
				if (exception.isOccurred()){
					
					LogUtils.w(TAG, "saveIncident request failed: " + response);
					
					// Unified exception handling
					IGGException error = exceptionWithError(exception);
					listener.onFinished(error, response);
					
				} else {
					
					listener.onFinished(IGGException.noneException(), response);
				}
			}
		});
	}
	
	/**
	 * A true result blocks attaching a file outside the cache directory on versions below API 29.
	 */
	private boolean isLackPermissionsForWork() {
		return PermissionsChecker.lacksPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	private IGGException exceptionWithError(IGGException error) {
		// The incoming code is rebuilt so it can be wrapped as the underlying cause below.
		IGGException exception = IGGException.exception(error.getCode());
		int errorCode = 0;
		try {
			// A non-numeric code fails parsing, is logged and leaves errorCode at 0, which falls
			// to the default branch. For example, "timeout" maps to "220101" with "10".
			errorCode = Integer.parseInt(error.getCode());
		} catch (Exception ex) {
			LogUtils.e(TAG, "", ex);
		}
		// 5000 and 5001 map to 220104, 4000 and 6000 to 220103, and every other code to 220101.
		switch (errorCode) {
		case 5000:
		case 5001:
			exception = IGGException.exception("220104", "20")
					.underlyingException(exception);
			break;
		case 4000:
		case 6000:
			exception = IGGException.exception("220103", "32")
					.underlyingException(exception);
			break;
		default:
			exception = IGGException.exception("220101", "10")
					.underlyingException(exception);
			break;
		}
		return exception;
	}
}
