package com.garbelix.sdk.bean;

/**
 * 一级游戏运营配置备份数据
 *
 */
public class GPCPrimaryAppConfigBackup {
    /**
     * 备份时间戳
     */
    public long backupsTimeStamp;

    /**
     * 备份一级游戏运营配置
     */
    public GPCPrimaryAppConfig appConf;
}
