package com.syvitia.sdk.agreementsigning;

/**
 * 用户协议签署的兼容代理。
 * User agreement signing compatibility proxy. Developers can implement it directly, or inherit
 * from IGGAgreementSigningDefaultCompatProxy.
 */
public interface IGGAgreementSigningCompatProxy {

    /**
     * 获取密钥
     * Gets key
     */
    String getSecretKey();

    /**
     * 获取游戏ID
     * Get game ID
     */
    String getGameId();

    /**
     * 获取ACCESSKEY
     * Get the ACCESSKEY
     */
    String getAccessKey();

    /**
     * 获取IGGID
     * Get IGGID
     */
    String getIGGID();
}
