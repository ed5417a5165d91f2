/*
 * Gives the Message.what values that mark router messages: 100 for requests, 200 for replies.
 */
package com.garbelix.operations.migrate.utils.modules.router;

/**
 * 路由消息的请求/响应类型
 */
public enum MessageRouterState {
    REQUEST(100),
    RESPONSE(200);

    private int code;

    MessageRouterState(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
