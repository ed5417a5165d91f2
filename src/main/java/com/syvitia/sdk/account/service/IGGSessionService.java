/*
 * Service contract for requesting an SSO ticket from an access token.
 */
package com.syvitia.sdk.account.service;

public interface IGGSessionService {
	/*
	 * 请求SSO票据
	 */
	void requestSSOToken(String accessToken, RequestSSOTokenListener requestSSOTokenListener);
}
