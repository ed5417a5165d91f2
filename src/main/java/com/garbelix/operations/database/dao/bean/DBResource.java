package com.garbelix.operations.database.dao.bean;

import com.garbelix.resourcestorage.bean.OPSUploadType;

/**
 * A row of the resource table: an uploaded resource, its storage key and id, its review status,
 * where its file is kept locally and until when (epoch seconds) that copy is valid.
 */
public class DBResource {

    private String id;
    private String fileKey;
    /**
     * The id the storage gives the resource, next to its storage key.
     */
    private String resourceId;
    private String localPath;
    private String statusStr;
    /**
     * Which kind of upload the resource was.
     */
    private OPSUploadType type;
    /**
     * Epoch seconds kept as text; parse before comparing with the clock.
     */
    private String validityPeriod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public OPSUploadType getType() {
        return type;
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
