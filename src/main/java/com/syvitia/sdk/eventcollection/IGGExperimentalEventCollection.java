/*
 * Gates two experimental collectors behind a numeric key. The constructor builds an unmanaged
 * event collector and a log collector around the event hub's experimental client. Both getters
 * throw until unlock receives the key that matches a checksum computed from the game id. unlock
 * reads that id through the hub's proxy, which setCompatProxy installs.
 */
package com.syvitia.sdk.eventcollection;

import android.text.TextUtils;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

/**
 * 实验性事件收集
 */
public class IGGExperimentalEventCollection {

    private static final String TAG = "IGGExperimentalEventCollection";

    /**
     * 加盐
     */
    protected static final String SALT = "./23e0-";
    private IGGUnmanagedEventCollector unmanagedEventCollector;
    private IGGLogCollector logCollector;
    /**
     * Starts true. Only a matching unlock key sets it false, and nothing in this class sets it
     * back.
     */
    private boolean isLocked = true;

    public IGGExperimentalEventCollection() {
        unmanagedEventCollector = new IGGUnmanagedEventCollector(ModulesManager.eventHub().getExperimentalClient());
        logCollector = new IGGLogCollector(ModulesManager.eventHub().getExperimentalClient());
    }

    /**
     * 设置代理
     *
     * @param proxy
     */
    public void setCompatProxy(IGGEventCollectionCompatProxy proxy) {
        ModulesManager.eventHub().setProxy(proxy);
    }

    /**
     * 解锁
     *
     * @param key
     */
    public void unlock(int key) {
        try {
            String gameIdPrefix = ModulesManager.eventHub().getProxy().getGameId();
            if (!TextUtils.isEmpty(gameIdPrefix)) {
                // A game id shorter than four characters throws here. The catch below logs it and
                // the lock stays on.
                gameIdPrefix = gameIdPrefix.substring(0, 4);
                // The checksum is the first four characters of the digest of prefix plus SALT,
                // with an "f" prepended and parsed as base 16. Whenever the parse succeeds, the
                // result lies between 0xf0000 and 0xfffff.
                int checkSum = Integer.parseInt("f" + new MD5().getMD5ofStr(gameIdPrefix + SALT).substring(0, 4), 16);
                if (key == checkSum) {
                    LogUtils.d(TAG, "unlock");
                    isLocked = false;
                }
            }
        } catch (Exception e) {
            // Failures are only logged and unlock returns nothing, so callers learn whether it
            // worked only through the getters below.
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * 未管理事件收集器
     *
     * @return
     * @throws Exception
     */
    public IGGUnmanagedEventCollector unmanagedEventCollector() throws Exception {
        // Both getters throw a plain Exception while locked. The collectors already exist from the
        // constructor, so unlocking only exposes them.
        if (isLocked) {
            LogUtils.e(TAG, "need to unlock!");
            throw new Exception("need to unlock!");
        }
        return unmanagedEventCollector;
    }

    public IGGLogCollector logCollector() throws Exception {
        if (isLocked) {
            LogUtils.e(TAG, "need to unlock!");
            throw new Exception("need to unlock!");
        }
        return logCollector;
    }

    public void purgeBuffer() {
        // Delegates straight to the event hub and is not gated by the lock.
        ModulesManager.eventHub().purgeBuffer();
    }
}
