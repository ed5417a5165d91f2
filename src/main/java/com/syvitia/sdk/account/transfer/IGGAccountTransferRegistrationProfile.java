/*
 * Holds the account data carried by a transfer: name, IGG id, version and string extras. It
 * serialises them into the JSON sent as m_transfer_data. registrationOf rebuilds a profile from
 * that same shape through the setters.
 */
package com.syvitia.sdk.account.transfer;

import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountTransferRegistrationProfile {
	
	private static final String TAG = "RegistrationProfile";
    private String iggId;
    private String name;
    private int version;
    private HashMap<String, String> extra;

	/**
	 * Produces {"name","iggid","version","extra"{...}}. A null extra map yields an empty extra
	 * object. A null name or id drops its key, since JSONObject.put removes a key given null.
	 * Returns null if any put fails.
	 */
	public String toJson() {
		String result;
		try {
			JSONObject jsonObj = new JSONObject();
			if (extra != null) {
				Set<String> keySet = extra.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					String key = it.next();
					jsonObj.put(key, extra.get(key));
				}
			}
			JSONObject jsonProfile = new JSONObject();
			jsonProfile.put("name", name);
			jsonProfile.put("iggid", iggId);
			jsonProfile.put("version", version);			
			jsonProfile.put("extra", jsonObj);
			result = jsonProfile.toString();
			LogUtils.d(TAG, result);
			return result;
		} catch (JSONException e) {
			LogUtils.e("", "", e);
			return null;
		}	
	}

    public String getIGGId() {
        return iggId;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public HashMap getExtra() {
        return extra;
    }

    public void setIGGId(String iggId) {
        this.iggId = iggId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setExtra(HashMap extra) {
        this.extra = extra;
    }	

}
