package com.syvitia.sdk.instagram;

import android.content.Context;

/**
 * The app registered with Instagram: its client id and the redirect URI that the auth dialog
 * catches to read the authorization code.
 */
public class IGGInstagramClient {
	private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";

	/**
	 * Set by the last client made; IGGInstagramAuthDialog compares redirects against it.
	 */
	public static String callbackUrl;

	private String clientId;

	public IGGInstagramClient(String clientId, String callbackUrl) {
		this.clientId = clientId;
		// The field is static, so making another client changes the redirect that an earlier
		// client's authorize uses.
		IGGInstagramClient.callbackUrl = callbackUrl;
	}

	/**
	 * Shows the Instagram login page; the listener gets the authorization code.
	 */
	public void authorize(Context context, IGGInstagramAuthDialog.OAuthDialogListener listener) {
		// response_type=code asks for an authorization code, which the redirect then carries back.
		String url = AUTH_URL + "?client_id=" + clientId + "&redirect_uri=" + callbackUrl + "&response_type=code";
		new IGGInstagramAuthDialog(context, url, listener).show();
	}
}
