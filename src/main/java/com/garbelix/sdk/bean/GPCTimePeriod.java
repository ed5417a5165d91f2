/*
 * Holds the start and end bounds of a maintenance window. Either may be null, and
 * GPCGameMaintenance ignores the window unless both carry timestamps.
 */
package com.garbelix.sdk.bean;

/**
 * 游戏服务器维护通知信息时间段
 */
public class GPCTimePeriod {

    private GPCEasternStandardTime startAt;
    private GPCEasternStandardTime endAt;

    public GPCEasternStandardTime getStartAt() {
        return startAt;
    }

    public void setStartAt(GPCEasternStandardTime startAt) {
        this.startAt = startAt;
    }

    public GPCEasternStandardTime getEndAt() {
        return endAt;
    }

    public void setEndAt(GPCEasternStandardTime endAt) {
        this.endAt = endAt;
    }

    /**
     * Prints each bound by its string value, or "null" when unset.
     */
    @Override
    public String toString() {
        return "GPCTimePeriod{" +
                "startAt=" + (startAt != null ? startAt.getStringValue() : "null") +
                ", endAt=" + (endAt != null ? endAt.getStringValue() : "null") +
                '}';
    }
}
