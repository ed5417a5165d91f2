/*
 * Guest account whose identifier is the guest device id, read from the data-center module on every
 * call instead of the inherited field; setIdentifier only logs a warning.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * <p>
 * 说明：基于SDK内部生成的唯一设备标识(GUID)的游客账号。
 * </p>
 * 
 */
public class IGGDeviceGuest extends IGGGuest {

	public static final String TAG = "IGGDeviceGuest";

	@Override
	public String getReadableIdentifier() {
		// Any failure, including a null device id, gives an empty string, so log and error text
		// can still be built.
		try {
			return getIdentifier();
		}
		catch (Exception e) {
			return "";
		}
	}

	@Override
	public String getIdentifier() throws Exception {

		String deviceGUID = ModulesManager.dataCenterModule().getGuestDeviceId();
		if (deviceGUID == null) {
			throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
		}

		return deviceGUID;
	}

	@Override
	public void setIdentifier(String identifier) throws Exception {

		LogUtils.w(TAG, "setIdentifier is not supported in IGGDeviceGuest");
	}

}
