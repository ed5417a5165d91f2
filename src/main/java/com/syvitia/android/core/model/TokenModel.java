/*
 * Token-check response holding the avatar URL and the config.
 */
package com.syvitia.android.core.model;

/**
 * token检查结果
 */
public class TokenModel {
    public String headImg;
    public ConfigModel config;
}
