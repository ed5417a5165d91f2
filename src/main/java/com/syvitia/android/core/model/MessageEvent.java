/*
 * Carries two new-message flags and an optional notice.
 */
package com.syvitia.android.core.model;

/**
 * 红点/公告消息, 由服务发给SDK和浏览器
 */
public class MessageEvent {
    public boolean isHasGameNewMsg;
    public boolean isHasSnsNewMsg;
    public NoticeModel noticeMsg;
}
