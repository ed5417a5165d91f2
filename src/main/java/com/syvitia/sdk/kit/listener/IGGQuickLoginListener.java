/*
 * Callback pair for quick login: a session on success, or an IGGException on error.
 */
package com.syvitia.sdk.kit.listener;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

public interface IGGQuickLoginListener
{
	public void OnLoggedIn(IGGSession session);

	public void OnError(IGGException iggException);
}
