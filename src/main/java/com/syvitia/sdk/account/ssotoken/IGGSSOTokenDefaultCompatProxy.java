/*
 * Fetches a web SSO token through the current session and hands the outcome to the caller's
 * listener. It reports error "1001" and no token when no session exists.
 */
package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

public class IGGSSOTokenDefaultCompatProxy implements IGGSSOTokenCompatProxy {

	public static final String TAG = "WebSSOToken";

	@Override
	public void getSSOTokenForWeb(final IGGGetWebSSOTokenListener listener) {
		if (IGGSessionManager.sharedInstance().currentSession() == null) {
			listener.onComplete(IGGException.exception("1001"), null);
		} else {
			// The session's error is passed through unchanged with a null token. On success the
			// listener gets a none-exception plus the token. getTag supplies the request tag.
			IGGSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb(getTag(), new IGGSession.IGGRequestSSOTokenForWebListener() {
				@Override
				public void onComplete(IGGException e, String ssoToken) {
					if (e.isOccurred()) {
						LogUtils.e(TAG, "request web sso token error.errorcode.");
						e.printReadableUniqueCode();
						listener.onComplete(e, null);
					} else {
						listener.onComplete(IGGException.noneException(), ssoToken);
					}
				}
			});
		}
	}

	public String getTag() {
		return "IGGSDK_APP_RATING";
	}
}
