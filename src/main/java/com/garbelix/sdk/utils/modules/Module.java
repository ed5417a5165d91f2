package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * 这个文档描述了初始化机制<br>
 * 步骤:<br>
 * 1，onPreInit 执行<br>
 * 2，onAsyncInit 执行<br>
 * 3，onDelayedInit 执行(延迟初始化时由continueInitialize触发)<br>
 * 4，onInitFinish 执行<br>
 * <br>
 * 变化条件<br>
 * 1，当GameID发生变化时<br>
 * 2，当UserID发生变化时<br>
 * 3，当SessionID发生变化时<br>
 *
 * @desc 用于处理所有的模块的初始化，以及通知是否有变化<br>
 */
public interface Module {

    /**
     * 初始化前的准备
     */
    void onPreInit(Context context, GPCConfiguration configuration);

    /**
     * 异步的初始化，可用于耗时的操作
     */
    void onAsyncInit();

    /**
     * 延迟的初始化
     */
    void onDelayedInit();

    /**
     * 初始化完成
     */
    void onInitFinish();

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 当GameId发生变化时，会调用这里
     */
    void onGameIdChange(String oldValue, String newValue);

    /**
     * 当UserId发生变化时，会调用这里
     */
    void onUserIdChange(String oldValue, String newValue);

    /**
     * 当SessionId发生变化时，会调用这里
     */
    void onSessionIdChange(String oldValue, String newValue);
}
