/*
 * Snapshots the current session's IGG id and access key once, at construction, through the default
 * proxy. Later session changes do not show in the getters.
 */
package com.syvitia.sdk.account.transfer;

public class IGGAccountTransferParticipator {
	
	private String iggId;
	private String accessKey;
	private IGGAccountTransferCompatProxy compatProxy;
	
	public IGGAccountTransferParticipator() {
		compatProxy = new IGGAccountTransferAgentCompaDefaultProxy();
		iggId = compatProxy.getIGGId();
		accessKey = compatProxy.getAccessKey();
	}
	
	public String getIGGId() {
		return iggId;
	}

	public String getAccessKey() {
		return accessKey;
	}

}
