/*
 * Notice fields: id, text, image and target URLs, and extra data.
 */
package com.syvitia.android.core.model;

/**
 * 公告消息
 */
public class NoticeModel {
    public String msgId;
    public String content;
    public String imgUrl;
    public String targetUrl;
    public String additional;
}
