/*
 * Holds one app config: its id, raw text, update time, source, protocol number and whether it is
 * the bundled default. Instances are Serializable, but clientIP and node are transient, so after a
 * serialize and read-back those two are null while the other fields survive. isLocalConfig starts
 * false, and only setLocalConfig turns it on.
 */
package com.garbelix.sdk.bean;

import com.garbelix.sdk.GPCSDKConstant;

import java.io.Serializable;

/**
 * 游戏动态配置
 */
public class GPCAppConfig implements Serializable {
    private static final String TAG = "GPCAppConfig";

    /**
     * Fixed so that stored instances stay readable. Changing it makes Java reject earlier
     * serialized data with InvalidClassException.
     */
    private static final long serialVersionUID = 4318838659250781722L;

    /**
     * 主键Id
     */
    private int id;

    /**
     * 描述游戏运营相关配置信息
     */
    private String rawString;

    /**
     * 上次更新时间
     */
    private String updateAt;

    /**
     * 配置来源
     */
    private GPCSDKConstant.GPCAppSource source;

    /**
     * 客户端 IP
     */
    private transient String clientIP;

    /**
     * Not transient, unlike clientIP and node, so it is kept when the object is serialized.
     */
    private String protocolNumber;

    private transient String node;

    /**
     * 是否是默认配置
     */
    private boolean isLocalConfig = false;

    /**
     * No-argument constructor; every field is filled afterwards through the setters.
     */
    public GPCAppConfig() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public GPCSDKConstant.GPCAppSource getSource() {
        return source;
    }

    public void setSource(GPCSDKConstant.GPCAppSource source) {
        this.source = source;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public boolean isLocalConfig() {
        return isLocalConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        isLocalConfig = localConfig;
    }

}
