package com.garbelix.sdk.utils.modules.router;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * GPC SDK 内部的消息中心接口（提供消息的发送，处理和通信）
 *
 * 注意事项：
 * 所有传递的 Message 中都会有一个 key 为 "uid"，类型是 Long，是 Message 的唯一标识符。在使用 Message 时，不要更改或者删除这个 key-value 对
 *
 */
public interface GlobalMessageCenter {

    /**
     * 发送一个消息
     *
     * 规则如下：
     * 1、如果消息是请求消息，则记录回调并交给该路由注册的处理函数处理；回调为 NULL 时使用一个只打印日志的默认回调
     *
     * 2、如果消息是回应消息，则按消息中的 uid 找到对应的回调并调用，没找到或者 uid 无效则打印错误
     *
     * @param msg
     *        要发送的消息
     *
     * @param callback
     *        回应消息的处理函数，可以为 NULL
     *
     */
    void postGlobalMessage(Message msg, Handler.Callback callback);

    /**
     * 注册回调。
     *
     * @param callbacks
     *        回调列表，Map 的 key 是消息的名称，value 是对应的 Handler.Callback
     *
     */
    void registerGlobalCallback(Map<String, Handler.Callback> callbacks);

}
