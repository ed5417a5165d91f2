/*
 * Holds the sns and game new-message states returned by the server.
 */
package com.syvitia.android.core.model;

/**
 * 新消息状态, 1 为有新消息
 */
public class NewMessageModel {
    public int snsNewMsg;
    public int gameNewMsg;
}
