/*
 * Holds one parsed app config: its server fields, where it came from and whether it is local, plus
 * local-only data such as a lazily set time, a local timestamp and a primary/normal type.
 * createAppConfig copies the server fields into a new GPCAppConfig. createPrimaryAppConfig passes
 * this whole object to PrimaryAppConfigGenerator, so every field that generator needs must be set
 * before it is called.
 */
package com.garbelix.sdk.service.appconf;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.utils.common.config.PrimaryAppConfigGenerator;

/**
 * 配置解析后的实体类
 *
 */
public class GPCAppConfData {
    private static String TAG = "GPCAppConfData";
    private Context context;

    private int id;
    private String updateAt;
    private String rawString;
    /**
     * Marked transient, so serializers that honour the modifier skip the client IP and node.
     */
    private transient String clientIP;
    private transient String node;
    private String protocolNumber;
    private GPCSDKConstant.GPCAppSource source;
    /**
     * Starts false; only setLocalConfig marks the data as coming from the local config.
     */
    private boolean isLocalConfig = false;
    private GPCEasternStandardTime time;
    private long localTimestamp;

    /**
     * Values for configType; isPrimaryAppConfig is true only for TYPE_PRIMARY.
     */
    public final static int TYPE_PRIMARY = 0x01;
    public final static int TYPE_NORMAL = 0x02;

    /**
     * Starts at 0, which matches neither TYPE_PRIMARY nor TYPE_NORMAL, so isPrimaryAppConfig
     * returns false until setConfigType is called.
     */
    private int configType;

    public GPCAppConfData(Context context) {
        this.context = context;
    }

    /**
     * Copies only the fields below. Time, localTimestamp, configType and context are not carried
     * into GPCAppConfig.
     */
    public GPCAppConfig createAppConfig() {
        GPCAppConfig cfg = new GPCAppConfig();
        cfg.setId(id);
        cfg.setClientIP(clientIP);
        cfg.setLocalConfig(isLocalConfig);
        cfg.setNode(node);
        cfg.setProtocolNumber(protocolNumber);
        cfg.setRawString(rawString);
        cfg.setSource(source);
        cfg.setUpdateAt(updateAt);
        return cfg;
    }

    public GPCPrimaryAppConfig createPrimaryAppConfig() {
        // The generator reads both the context and this instance, so the context passed to the
        // constructor has to still be usable at this point.
        PrimaryAppConfigGenerator generator = new PrimaryAppConfigGenerator(context, this);
        return generator.createPrimaryAppConfig();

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

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public GPCSDKConstant.GPCAppSource getSource() {
        return source;
    }

    public void setSource(GPCSDKConstant.GPCAppSource source) {
        this.source = source;
    }

    public boolean isLocalConfig() {
        return isLocalConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        isLocalConfig = localConfig;
    }

    public GPCEasternStandardTime getTime() {
        // The first call without a set time fixes the time to the current wall-clock second and
        // keeps it; for example, 1700000000123 ms becomes 1700000000 s, and later calls return
        // that same object.
        if (time == null) {
            GPCEasternStandardTime time = new GPCEasternStandardTime();
            time.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
            this.time = time;
        }
        return time;
    }

    /**
     * Passing null clears the stored time, so the next getTime call captures the then-current
     * second again.
     */
    public void setTime(GPCEasternStandardTime time) {
        this.time = time;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public boolean isPrimaryAppConfig() {
        return configType == TYPE_PRIMARY;
    }

    @Override
    public String toString() {
        // Reads the time field directly instead of calling getTime, so an unset time prints as
        // null and is not filled in; node, protocolNumber and source are left out of the output.
        return "GPCAppConfData{" +
                "id=" + id +
                ", updateAt='" + updateAt + '\'' +
                ", rawString='" + rawString + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", isLocalConfig=" + isLocalConfig +
                ", time=" + time +
                ", localTimestamp=" + localTimestamp +
                ", configType=" + configType +
                '}';
    }
}
