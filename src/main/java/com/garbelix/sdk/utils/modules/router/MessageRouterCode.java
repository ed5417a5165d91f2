package com.garbelix.sdk.utils.modules.router;

/**
 * 消息响应的错误码
 *
 */
public class MessageRouterCode {

    /**
     * 内部错误
     */
    public static final int CODE_FAIL = 1;

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 200;


    /**
     * Message 中携带的数据是空的
     */
    public static final int CODE_EMPTY_DATA = 10001;

    /**
     * 请求消息中携带的 obj 是空的
     */
    public static final int CODE_EMPTY_OBJ = 10002;

    /**
     * Message 中携带的 id 无效
     */
    public static final int CODE_INVALID_UID = 10003;

    /**
     * Message 中携带的消息类型无效
     */
    public static final int CODE_INVALID_ROUTER = 10004;

    /**
     * 解析 payload 或构建 Response 数据失败
     */
    public static final int CODE_JSON_FORMAT_ERROR = 10005;

}
