/*
 * Default compatibility proxy: the session is the session manager's current session, and the list
 * of supported login types is empty, so binding requests send no login types.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号系统管理向导兼容代理的默认实现
 *
 */
public class IGGAccountManagerGuidelineDefaultCompatProxy implements IGGAccountManagerGuidelineCompatProxy {
	@Override
	public IGGSession getIGGSession() {
		return IGGSessionManager.sharedInstance().currentSession();
	}

	@Override
	public List<String> getSupportedLoginTypes() {
		return new ArrayList<String>();
	}
}
