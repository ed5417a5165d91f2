package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * 
 * 移动电话号码认证模块兼容接口代理
 */
public interface IGGMobilePhoneNumberAuthenticationCompatProxy {
	
	/**
	 * 获取授权码
	 * @return 授权码
	 */
	String getAccessKey();
	
	/**
	 * 获取游戏ID
	 * @return 游戏ID
	 */
	String getGameId();
	
	/**
	 * 获取验证密钥
	 * @return 验证密钥
	 */
	String getSecretKey();
	
	/**
	 * CGI接口是否使用HTTPS传输协议
	 * @return 是否使用HTTPS
	 */
	boolean isCGIApiUseHttps();
}
