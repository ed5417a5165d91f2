package com.garbelix.sdk.utils.common.config.bean;

/**
 * Pairs a cached app config value with the time its backup was taken; the IGG tree's bean.
 */
public class AppConfigBackup<T> extends com.syvitia.sdk.utils.common.config.bean.AppConfigBackup<T> {
}
