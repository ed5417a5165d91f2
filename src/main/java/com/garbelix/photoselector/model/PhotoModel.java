package com.garbelix.photoselector.model;

import java.io.Serializable;

/**
 * One picked image or video. It travels between screens as a Serializable extra ("photos",
 * "IMAGE_RESOURCE", "PhotoUploadController"), so every field must stay serializable.
 */
public class PhotoModel implements Serializable {

    /**
     * Keep this value while the fields stay compatible; a changed value makes instances serialized
     * under the old one fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /**
     * "image" or "video".
     */
    private String type;
    private String uri;
    private long size;
    private String dateAdded;
    private String absoluteFileSystemPath;
    /**
     * Drives the grid check box and dimming; the pick order is shown only while this is true.
     */
    private boolean checked;
    /**
     * 1-based order of the pick, set by the selector screen.
     */
    private int index;
    /**
     * True for files the SDK wrote itself (cropped or copied), false for gallery files.
     */
    private boolean internalFile;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getAbsoluteFileSystemPath() {
        return absoluteFileSystemPath;
    }

    public void setAbsoluteFileSystemPath(String absoluteFileSystemPath) {
        this.absoluteFileSystemPath = absoluteFileSystemPath;
    }

    /**
     * The picked file's own path (the gallery file itself, not a thumbnail).
     */
    public String getOriginalPath() {
        // Same field as getAbsoluteFileSystemPath, so the two never differ.
        return absoluteFileSystemPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInternalFile() {
        return internalFile;
    }

    public void setInternalFile(boolean internalFile) {
        this.internalFile = internalFile;
    }

    @Override
    public String toString() {
        // Leaves out dateAdded, checked, index and internalFile.
        return "PhotoModel{id=" + id + ", name='" + name + "', type='" + type + "', uri='" + uri
                + "', size=" + size + ", path='" + absoluteFileSystemPath + "'}";
    }
}
