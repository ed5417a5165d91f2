package com.garbelix.photoselector.model;

/**
 * One entry of the album list: its name, how many photos it holds, a cover photo and whether it is
 * the album shown now.
 */
public class AlbumModel {

    /**
     * Cover photo; it may be null, and the album list then shows no cover.
     */
    private String name;
    private int count;
    private PhotoModel photoModel;
    /**
     * Higher orders sort first in the album list; the recent album gets 10, others keep 0.
     */
    private int order;
    private boolean check;

    /**
     * The order is not taken here and stays 0 until setOrder is called.
     */
    public AlbumModel(String name, int count, PhotoModel photoModel, boolean check) {
        this.name = name;
        this.count = count;
        this.photoModel = photoModel;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void increaseCount() {
        count++;
    }

    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
