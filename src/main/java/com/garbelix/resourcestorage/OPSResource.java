/*
 * Plain holder for one stored resource: setters store values as given with no checks or defaults,
 * so any field stays null until set.
 */
package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSUploadType;

import java.util.Map;

/**
 * An uploaded resource as the game sees it: its id, the key to download it with, and what the
 * game gave the upload.
 */
public class OPSResource {

    /**
     * Copied into the database row when the downloader caches this resource.
     */
    private OPSUploadType type;
    private String resourceId;
    /**
     * The downloader looks up cached rows by this key and derives the local file name from it.
     */
    private String downloadKey;
    /**
     * Held by reference, not copied, so later changes to the caller's map show through getPayload.
     */
    private Map<String, String> payload;
    private String uniqueIdentifier;

    public OPSUploadType getType() {
        return type;
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }
}
