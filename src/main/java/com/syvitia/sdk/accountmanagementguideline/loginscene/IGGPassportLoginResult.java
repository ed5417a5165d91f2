/*
 * Carries the outcome of a passport bind check: the bound flag, the IGG id, and an
 * IGGPassportLoginContext for the follow-up login or create-and-login.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

/**
 * IGG Passport登录模块回调结果
 *
 */
public class IGGPassportLoginResult {

	private boolean hasBound;

	private String iggId;

	private IGGPassportLoginContext context;

	public boolean isHasBound() {
		return hasBound;
	}

	public void setHasBound(boolean hasBound) {
		this.hasBound = hasBound;
	}

	public String getIGGId() {
		return iggId;
	}

	public void setIGGId(String iggId) {
		this.iggId = iggId;
	}

	public IGGPassportLoginContext getContext() {
		return context;
	}

	public void setContext(IGGPassportLoginContext context) {
		this.context = context;
	}
}
