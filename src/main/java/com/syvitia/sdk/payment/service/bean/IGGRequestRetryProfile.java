/*
 * Plain holder saying whether a request may be retried and after what interval.
 */
package com.syvitia.sdk.payment.service.bean;

public class IGGRequestRetryProfile {
    public boolean isRetryable;
    public int retryInterval;
}
