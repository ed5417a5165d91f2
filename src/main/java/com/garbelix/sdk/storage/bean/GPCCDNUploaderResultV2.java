package com.garbelix.sdk.storage.bean;

/**
 * An uploaded file (version 2): its resource id and key in the storage, its public URL and the
 * payload it was uploaded with.
 */
public class GPCCDNUploaderResultV2 {
    private final String resourceId;
    private final String key;
    private final String url;
    private final String payload;

    /**
     * All fields are final and set only here.
     */
    public GPCCDNUploaderResultV2(String resourceId, String key, String url, String payload) {
        this.resourceId = resourceId;
        this.key = key;
        this.url = url;
        this.payload = payload;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // The payload is left out, so logging a result does not print it.
        return "GPCCDNUploaderResultV2{resourceId='" + resourceId + "', key='" + key + "', url='" + url + "'}";
    }
}
