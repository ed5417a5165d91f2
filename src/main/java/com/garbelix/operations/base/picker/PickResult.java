package com.garbelix.operations.base.picker;

import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one pick: the picked files and whether the pick was for images only ("image") or for
 * images and videos ("media").
 */
public class PickResult {

    /**
     * CANCEL when the user backs out; FAILURE when a result came but nothing usable was in it.
     */
    public enum Status {
        SUCCESS,
        CANCEL,
        FAILURE
    }

    private final Status status;
    private final List<PhotoModel> photoModels;
    private final String type;

    public PickResult(Status status, List<PhotoModel> photoModels, String type) {
        this.status = status;
        // A null list becomes empty, so callers can iterate without a null check.
        this.photoModels = photoModels == null ? new ArrayList<PhotoModel>() : photoModels;
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public List<PhotoModel> getPhotoModels() {
        return photoModels;
    }

    public String getType() {
        return type;
    }
}
