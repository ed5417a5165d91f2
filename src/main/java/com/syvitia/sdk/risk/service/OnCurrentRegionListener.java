package com.syvitia.sdk.risk.service;

import com.syvitia.sdk.error.IGGException;

/**
 * @Description:  异步调用结果;结果error成功时,直接通过result返回;
 */
public interface OnCurrentRegionListener {

    /**
     * 返回查询的结果
     * @param error 异常(IGGError);只有成功的情况此对象空
     * @param region 成功返回相应的region的值;失败时,此值为空;
     */
    public void onComplete(IGGException error, String region);
}
