/*
 * Pairs a stored value of any type with a long backup timestamp.
 */
package com.syvitia.sdk.utils.common.config.bean;

public class AppConfigBackup<T> {

    public T appConf;

    public long backupsTimeStamp;
}
