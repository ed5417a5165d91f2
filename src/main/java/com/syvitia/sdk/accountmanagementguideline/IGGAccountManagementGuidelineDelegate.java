/*
 * Single callback the game implements; onSessionExpired receives the IGGSession that expired.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

/**
 * 帐号系统管理向导代理：会话过期时通知游戏
 */
public interface IGGAccountManagementGuidelineDelegate {

    void onSessionExpired(IGGSession session);
}
