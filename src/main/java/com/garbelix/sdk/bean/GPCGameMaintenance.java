/*
 * Describes a server maintenance notice and decides in underMaintenance whether it applies now.
 * The state flag must be "1", and when a full start/end period is present the server time must
 * fall inside it. Without a server time the device clock is used.
 */
package com.garbelix.sdk.bean;

/**
 * 游戏服务器维护通知信息
 */
public class GPCGameMaintenance {

    public static final String STATE_MAINTENANCE = "1";

    private String state;
    private String title;
    private String message;
    private String bundleURL;
    /**
     * Starts as an empty period, so underMaintenance depends on state alone until both bounds with
     * timestamps are set.
     */
    private GPCTimePeriod period = new GPCTimePeriod();
    private GPCEasternStandardTime serverTime;

    /**
     * State "1" alone gives true when the period, either bound or either timestamp is missing.
     * With start 100 and end 200, a time of 150 gives true, while 99 or 200 gives false, because
     * the end is exclusive.
     */
    public boolean underMaintenance() {
        boolean result = false;
        if (STATE_MAINTENANCE.equals(state)) {
            result = true;
            if (period != null
                    && period.getStartAt() != null
                    && period.getEndAt() != null
                    && period.getStartAt().getTimestamp() != null
                    && period.getEndAt().getTimestamp() != null) {
                // The device time in seconds is stored in serverTime, so later calls reuse this
                // first reading instead of the clock.
                if (serverTime == null || serverTime.getTimestamp() == null) {
                    serverTime = new GPCEasternStandardTime();
                    serverTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                }
                if (serverTime.getTimestamp() < period.getStartAt().getTimestamp()
                        || serverTime.getTimestamp() >= period.getEndAt().getTimestamp()) {
                    result = false;
                }
            }
        }
        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBundleURL() {
        return bundleURL;
    }

    public void setBundleURL(String bundleURL) {
        this.bundleURL = bundleURL;
    }

    public GPCTimePeriod getPeriod() {
        return period;
    }

    public void setPeriod(GPCTimePeriod period) {
        this.period = period;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setServerTime(GPCEasternStandardTime serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        return "GPCGameMaintenance{" +
                "state='" + state + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", bundleURL='" + bundleURL + '\'' +
                ", period=" + period +
                '}';
    }
}
