package com.syvitia.sdk.risk.service;

/**
 * The result arrives through the listener rather than a return value, so callers must not expect
 * it synchronously.
 */
public interface RiskService {

    /**
     * 获取区域
     * @param onCurrentRegionListener 结果回调
     */
    void getCurrentRegion(OnCurrentRegionListener onCurrentRegionListener);
}
