/*
 * Upload lifetimes, which getDay turns into 3, 8 or 30 days.
 */
package com.syvitia.sdk.battlerecordstoring.bean;

public enum IGGStorageLifeTime {
    DAY_3,
    DAY_8,
    DAY_30
}
