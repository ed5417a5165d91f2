package com.garbelix.sdk.bean;

/**
 * 游戏运营配置备份数据
 */
public class GPCAppConfigBackup {
    /**
     * 备份时间戳
     */
    public long backupsTimeStamp;

    /**
     * 备份的游戏运营配置
     */
    public GPCAppConfig appConf;
}
