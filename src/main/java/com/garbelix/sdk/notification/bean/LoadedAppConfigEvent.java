package com.garbelix.sdk.notification.bean;

import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCEasternStandardTime;

/**
 * The app config load has completed event.
 */
public class LoadedAppConfigEvent {

    /** The app config that been loaded. **/
    private GPCAppConfig appConfig;

    /** System time of the time zone of Eastern Standard Time. */
    private GPCEasternStandardTime time;

    /**
     * Null until setAppConfig has been called.
     */
    public GPCAppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(GPCAppConfig appConfig) {
        // No check is made; passing null returns the event to its unset state.
        this.appConfig = appConfig;
    }

    /**
     * Null until setTime has been called.
     */
    public GPCEasternStandardTime getTime() {
        return time;
    }

    /**
     * Null is accepted and makes getTime report unset again.
     */
    public void setTime(GPCEasternStandardTime time) {
        this.time = time;
    }
}
