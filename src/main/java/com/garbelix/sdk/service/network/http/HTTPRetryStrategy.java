package com.garbelix.sdk.service.network.http;

/**
 * HTTP层的重试策略
 */
public enum HTTPRetryStrategy {
    /** 不重试 */
    CLOSE,
    /** 失败(连接失败或4xx/5xx)后立即重试一次 */
    IMMEDIATELY_ONCE
}
