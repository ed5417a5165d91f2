/*
 * Supplies the mobile phone number authentication module's credentials and transport switch,
 * reading each value on every call from shared singletons: the access key from the current
 * session, and the game ID, secret key and HTTPS flag from the configuration.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;

/**
 * 
 * 移动电话号码认证模块兼容代理默认实现类
 */
public class IGGMobilePhoneNumberAuthenticationDefaultCompatProxy implements IGGMobilePhoneNumberAuthenticationCompatProxy {

	@Override
	public String getAccessKey() {
		return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
	}

	@Override
	public String getGameId() {
		return IGGConfigurationManager.sharedInstance().configuration().getGameId();
	}

	@Override
	public String getSecretKey() {
		return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
	}

	@Override
	public boolean isCGIApiUseHttps() {
		return IGGConfigurationManager.sharedInstance().configuration().isUMSTransportSecurityEnabled();
	}
}
