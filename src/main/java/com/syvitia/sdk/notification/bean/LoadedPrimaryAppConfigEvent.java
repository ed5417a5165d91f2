package com.syvitia.sdk.notification.bean;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;

/**
 * The primary app config load has completed event.
 */
public class LoadedPrimaryAppConfigEvent {

    /** The primary app config that been loaded. **/
    private IGGPrimaryAppConfig primaryAppConfig;

    /** System time of the time zone of Eastern Standard Time. */
    private IGGEasternStandardTime time;

    /** Loaded the primary app config time in local. */
    private long requestTime;

    /**
     * Null until setPrimaryAppConfig has been called.
     */
    public IGGPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public void setPrimaryAppConfig(IGGPrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    public IGGEasternStandardTime getTime() {
        return time;
    }

    public void setTime(IGGEasternStandardTime time) {
        this.time = time;
    }

    /**
     * Defaults to 0 when setRequestTime was never called; readers cannot tell that apart from a
     * real value of 0.
     */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
