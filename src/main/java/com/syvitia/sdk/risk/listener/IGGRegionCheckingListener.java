package com.syvitia.sdk.risk.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * The flag and mapping are only meaningful when error is null.
 */
public interface IGGRegionCheckingListener {

    /**
     * 异步结果
     *
     * @param error       请求错误
     * @param contains    返回区域标记是否在设置的区域中包含
     * @param regionMapping 对应的区域映射值
     */
    void onComplete(IGGException error, boolean contains, String regionMapping);
}
