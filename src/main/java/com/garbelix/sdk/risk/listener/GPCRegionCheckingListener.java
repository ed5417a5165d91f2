package com.garbelix.sdk.risk.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * The flag and mapping are only meaningful when no error occurred.
 */
public interface GPCRegionCheckingListener {

    /**
     * 异步结果
     *
     * @param error         请求错误
     * @param contains      返回区域标记是否在设置的区域中包含
     * @param regionMapping 对应的区域映射值
     */
    void onComplete(GPCException error, boolean contains, String regionMapping);
}
