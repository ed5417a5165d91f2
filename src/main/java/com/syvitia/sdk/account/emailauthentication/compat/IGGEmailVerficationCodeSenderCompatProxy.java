/*
 * Three getters let the code sender obtain its keys and game id on demand.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

/**
 * 邮件验证码发送兼容代理：提供游戏秘钥、当前Session的AccessKey与游戏Id
 */
public interface IGGEmailVerficationCodeSenderCompatProxy {

    String getSecretKey();

    String getAccesskey();

    String getGameId();
}
