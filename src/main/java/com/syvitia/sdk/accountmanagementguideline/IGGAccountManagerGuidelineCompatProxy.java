/*
 * Two getters; getSupportedLoginTypes gives the login types as strings, one per list entry.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

import java.util.List;

/**
 * 帐号系统管理向导兼容代理：提供当前会话与游戏支持的登录方式（请求绑定信息时使用）
 */
public interface IGGAccountManagerGuidelineCompatProxy {

    IGGSession getIGGSession();

    List<String> getSupportedLoginTypes();
}
