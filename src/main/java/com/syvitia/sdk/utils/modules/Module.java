package com.syvitia.sdk.utils.modules;

import android.content.Context;

/**
 * 这个文档描述了初始化机制<br>
 * 步骤:<br>
 * 1，onPreInit 执行<br>
 * 2，onAsyncInit 执行<br>
 * 3，onInitFinish 执行<br>
 * <br>
 * 变化条件<br>
 * 1，当GameID发生变化时<br>
 * 2，当IGGID发生变化时<br>
 * 
 * @desc 用于处理所有的模块的初始化，以及通知是否有变化<br>
 * 
 */
public interface Module {

    /**
     * 初始化前的准备
     *
     */
    public void onPreInit(Context context);

    /**
     * 异步的初始化，可用于耗时的操作
     */
    public void onAsyncInit();

    /**
     * 初始化完成
     */
    public void onInitFinish();

    /**
     * 销毁
     */
    public void onDestroy();

    /**
     * 当GameId发生变化时，会调用这里
     *
     * @param oldGameID
     * @param newGameID
     */
    public void onGameIdChange(String oldGameID, String newGameID);

    /**
     * 当IGGId发生变化时，会调用这里
     * 
     * @param oldIGGID
     * @param newIGGID
     */
    public void onIGGIdChange(String oldIGGID, String newIGGID);
}
