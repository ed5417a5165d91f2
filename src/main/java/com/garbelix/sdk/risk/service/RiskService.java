package com.garbelix.sdk.risk.service;

/**
 * The region of the device as the client-region host sees it (locale.json).
 */
public interface RiskService {

    /**
     * 获取区域
     */
    void getCurrentRegion(OnCurrentRegionListener listener);

    /**
     * 获取区域, retried up to tries times, retryInterval apart.
     */
    void getCurrentRegion(int tries, int retryInterval, OnCurrentRegionListener listener);
}
