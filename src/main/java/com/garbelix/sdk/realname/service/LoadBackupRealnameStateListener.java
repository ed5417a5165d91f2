package com.garbelix.sdk.realname.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.RealNameBackup;

/**
 * 加载通过设备存储的 RealNameVerification，确定实名认证状态
 */
public interface LoadBackupRealnameStateListener {
    /**
     * <p>
     * 返回本地缓存的实名认证结果
     * </p>
     *
     * @param SDKError 有错误就返回错误对象
     * @param realNameBackup 返回本地缓存信息
     */
    void onResult(GPCException SDKError, RealNameBackup realNameBackup);
}
