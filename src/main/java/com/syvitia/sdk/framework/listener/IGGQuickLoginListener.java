/*
 * Callback pair for a quick login: one method receives the resulting session, the other an error.
 */
package com.syvitia.sdk.framework.listener;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

public interface IGGQuickLoginListener {
	public void OnLoggedIn(IGGSession session);

	public void OnError(IGGException ex);
}
