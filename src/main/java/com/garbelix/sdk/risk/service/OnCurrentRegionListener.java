package com.garbelix.sdk.risk.service;

import com.garbelix.sdk.error.GPCException;

/**
 * 异步调用结果; the region is null on failure.
 */
public interface OnCurrentRegionListener {

    /**
     * 返回查询的结果
     *
     * @param error  异常
     * @param region 成功返回相应的region的值;失败时,此值为空
     */
    void onComplete(GPCException error, String region);
}
