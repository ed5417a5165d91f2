package com.syvitia.sdk.bean;

/**
 * 游戏运营配置备份数据
 */
public class IGGAppConfigBackup {
    /**
     * 备份时间戳
     */
    public long backupsTimeStamp;

    /**
     * 备份的游戏运营配置
     */
    public IGGAppConfig appConf;
}
