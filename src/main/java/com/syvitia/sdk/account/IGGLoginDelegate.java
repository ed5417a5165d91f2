/*
 * Single-method callback that receives the IGGSession that is no longer valid.
 */
package com.syvitia.sdk.account;

/**
 * 登录代理：本地会话过期或服务端通知会话失效时被调用，由游戏重新登录
 */
public interface IGGLoginDelegate {

    void onSessionExpired(IGGSession session);
}
