package com.garbelix.operations.service.upload.bean;

import com.garbelix.photoselector.model.PhotoModel;

/**
 * One picked file queued for upload, with what the page asked for it: the module (web app) it
 * belongs to, the page's item and upload ids, its upload token and size limit in KB.
 */
public class UploadFileInfoJ {

    private final PhotoModel photoModel;
    /**
     * Picks the upload path in UploadServiceTask; its values differ from the usage strings sent.
     */
    private String moduleName;
    private String uploadToken;
    /**
     * In KB. 0 or less sets no limit of its own: images fall back to the SDK picture limit and
     * videos go unchecked.
     */
    private long maxUploadSize;
    private String itemId;
    private String uploadId;

    public UploadFileInfoJ(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public long getMaxUploadSize() {
        return maxUploadSize;
    }

    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public boolean isVideo() {
        // Only the exact type "video" counts; any other type, or null, is sent as an image.
        return "video".equals(photoModel.getType());
    }
}
