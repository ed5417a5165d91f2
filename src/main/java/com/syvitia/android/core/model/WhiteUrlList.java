/*
 * One allowed URL entry from the server's white-list response.
 */
package com.syvitia.android.core.model;

/**
 * 白名单网址
 */
public class WhiteUrlList {
    public String url;
}
