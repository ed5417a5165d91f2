package com.syvitia.sdk.notification.bean;

import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGEasternStandardTime;

/**
 * The app config load has completed event.
 */
public class LoadedAppConfigEvent {

    /** The app config that been loaded. **/
    private IGGAppConfig appConfig;

    /** System time of the time zone of Eastern Standard Time. */
    private IGGEasternStandardTime time;

    /**
     * Null until setAppConfig has been called.
     */
    public IGGAppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(IGGAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Null until setTime has been called.
     */
    public IGGEasternStandardTime getTime() {
        return time;
    }

    public void setTime(IGGEasternStandardTime time) {
        this.time = time;
    }
}
