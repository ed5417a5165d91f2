package com.syvitia.sdk.account.friends;

/**
 * Friends兼容类的代理接口类，提供兼容类必要的信息
 */
public interface IGGFriendsCompatProxy {
    /**
     * 提供用户登入的Accesskey凭证
     * @return Accesskey
     */
    String getAccessKey();

    /**
     * 提供游戏Id
     * @return 游戏Id
     */
    String getGameId();
}
