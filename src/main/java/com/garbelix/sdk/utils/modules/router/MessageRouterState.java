/*
 * Sets a Message's what field: 100 marks a request and 200 a reply, and postGlobalMessage branches
 * on this value.
 */
package com.garbelix.sdk.utils.modules.router;

/**
 * 消息模块的状态
 *
 */
public enum MessageRouterState {

    /**
     * 请求消息
     */
    REQUEST(100),

    /**
     * 回应消息
     */
    RESPONSE(200);

    private int code;

    MessageRouterState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
