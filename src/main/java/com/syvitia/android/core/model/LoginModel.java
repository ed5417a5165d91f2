/*
 * Login response fields: account and game ids, access token with its key and expiry, avatar URL
 * and config.
 */
package com.syvitia.android.core.model;

/**
 * 登录结果, 保存在本地 (key_login_json)
 */
public class LoginModel {
    public String uin;
    public String gameId;
    public String accessToken;
    public String macKey;
    /** token过期时间 (ms) */
    public long expireAt;
    public String headImgUrl;
    public ConfigModel config;
}
