/*
 * Supplies three compatibility parameters: the secret key and game id from the shared
 * configuration, and the access key from the current session.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;

/**
 * 邮件验证码发送兼容代理类，基础代理类，现有的基础配置管理信息作为兼容参数提供兼容服务调用
 *
 */
public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {
	/**
	 * 准备一个存储于IGG平台上，为IGGSDK分配的游戏秘钥参数。
	 *
	 *@return 所配置的游戏秘钥参数
	 */
	@Override
	public String getSecretKey() {
		return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
	}

	/**
	 * 提供当前登入成功Session的AccessKey参数。
	 *
	 *@return 当前登入成功Session的AccessKey参数
	 */
	@Override
	public String getAccesskey() {
		// Looked up on every call, so the key follows whichever session is current rather than one
		// captured when the proxy was created.
		return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
	}

	/**
	 * 准备一个存储游戏Id
	 *
	 *@return 所标识的游戏Id参数
	 */
	@Override
	public String getGameId() {
		return IGGConfigurationManager.sharedInstance().configuration().getGameId();
	}

}
