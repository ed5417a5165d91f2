/*
 * Mutable record of one upload as handed to OPSResourceUploadListener.onUploading; fields are null
 * or 0 until set.
 */
package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSResourceStatus;
import com.garbelix.resourcestorage.bean.OPSUploadType;

/**
 * An upload in progress; progress runs from 0 to 1.
 */
public class OPSResourceTask {

    private OPSUploadType type;
    private String localPath;
    private String id;
    /**
     * One of OPSResourceStatus, or null before it is first set.
     */
    private OPSResourceStatus status;
    /**
     * setProgress stores any float without clamping, so keeping it between 0 and 1 is up to the
     * writer.
     */
    private float progress;

    public OPSUploadType getType() {
        return type;
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OPSResourceStatus getStatus() {
        return status;
    }

    public void setStatus(OPSResourceStatus status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
