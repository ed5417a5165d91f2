package com.garbelix.sdk.notification.bean;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;

/**
 * The primary app config load has completed event.
 */
public class LoadedPrimaryAppConfigEvent {

    /** The primary app config that been loaded. **/
    private GPCPrimaryAppConfig primaryAppConfig;

    /** System time of the time zone of Eastern Standard Time. */
    private GPCEasternStandardTime time;

    /** Loaded the primary app config time in local. */
    private long requestTime;

    /**
     * Null until setPrimaryAppConfig has been called.
     */
    public GPCPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    /**
     * No check is made; null returns the event to its unset state.
     */
    public void setPrimaryAppConfig(GPCPrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    /**
     * This is null until setTime has been called.
     */
    public GPCEasternStandardTime getTime() {
        return time;
    }

    public void setTime(GPCEasternStandardTime time) {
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
        // The value is stored as given; no unit or range is checked here.
        this.requestTime = requestTime;
    }
}
