/*
 * Retention periods for stored uploads. getDays supplies the number placed in the shelf-time URL
 * path.
 */
package com.syvitia.sdk.storage.bean;

public enum IGGStorageShelfTime {
    /** 3 days */
    THREE_DAYS(3),
    /** 8 days */
    EIGHT_DAYS(8),
    /** 30 days */
    THIRTY_DAYS(30);

    private int days;

    IGGStorageShelfTime(int days) {
        this.days=days;
    }

    public int getDays() {
        return days;
    }

}
