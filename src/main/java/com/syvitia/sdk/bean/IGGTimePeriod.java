/*
 * Start and end times of a maintenance window; either may be null, and toString prints each
 * through getStringValue or as the word null.
 */
package com.syvitia.sdk.bean;

/**
 * 游戏服务器维护通知信息时间段
 */
public class IGGTimePeriod {

    /**
     * IGGGameMaintenance treats this window as including the start and excluding the end.
     */
    private IGGEasternStandardTime startAt;
    private IGGEasternStandardTime endAt;

    public IGGEasternStandardTime getStartAt() {
        return startAt;
    }

    public void setStartAt(IGGEasternStandardTime startAt) {
        this.startAt = startAt;
    }

    public IGGEasternStandardTime getEndAt() {
        return endAt;
    }

    public void setEndAt(IGGEasternStandardTime endAt) {
        this.endAt = endAt;
    }

    @Override
    public String toString() {
        return "IGGTimePeriod{" +
                "startAt=" + (startAt != null ? startAt.getStringValue() : "null") +
                ", endAt=" + (endAt != null ? endAt.getStringValue() : "null") +
                '}';
    }
}
