/*
 * Reads the IGG id and access key from the session manager's current session. Both dereference
 * currentSession() directly, so a session must exist.
 */
package com.syvitia.sdk.account.transfer;

import com.syvitia.sdk.account.IGGSessionManager;

public class IGGAccountTransferAgentCompaDefaultProxy implements IGGAccountTransferCompatProxy {

	@Override
	public String getIGGId() {
		return IGGSessionManager.sharedInstance().currentSession().getIGGId();
	}

	@Override
	public String getAccessKey() {
		return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
	}

}
