package com.syvitia.sdk.account.ssotoken;

import androidx.annotation.NonNull;

import com.syvitia.sdk.error.IGGException;

/**
 * Hook for supplying an SSO token to a webview.
 */
public interface IGGSSOTokenCompatProxy {

	/**
	 * Request SSO Token.
	 *
	 * <p>Request SSO token that can be passed to webview.</p>
	 *
	 * @param listener The listener receives the result of the request.
	 *
	 */
	void getSSOTokenForWeb(IGGGetWebSSOTokenListener listener);

	/**
	 * Callers check e for an error; ssoToken is null whenever an error is reported.
	 */
	interface IGGGetWebSSOTokenListener {
		/**
		 * On IGGGetWebSSOTokenListener is complete.
		 *
		 * @param e       IGGException object
		 * @param ssoToken         sso token
		 */
		void onComplete(@NonNull IGGException e, String ssoToken);
	}

}
