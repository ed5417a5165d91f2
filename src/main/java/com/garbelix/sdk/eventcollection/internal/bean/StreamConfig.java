package com.garbelix.sdk.eventcollection.internal.bean;

/**
 * The event stream an event hub client writes to: credentials, region and stream name. Empty
 * strings by default, so unset fields never come back as null.
 */
public class StreamConfig {
    /**
     * The setters accept null, which would undo these empty defaults.
     */
    private String accessKeyId = "";
    private String secretKey = "";
    private String region = "";
    private String streamName = "";

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Used as the recorder's target stream and in flush's log line.
     */
    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }
}
