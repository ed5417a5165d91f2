/*
 * Grid adapter over a caller-owned list of PhotoModel. Cell size comes from the screen width,
 * split across three columns, and each bind passes the current limit flag and enableCheck to
 * PhotoItem. limitSelect and enableSelect only flip the flag; cells pick it up the next time they
 * are bound.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garbelix.photoselector.model.PhotoModel;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the selector: three square cells a row, greyed out once the pick limit is
 * reached.
 */
public class PhotoSelectorAdapter extends BaseAdapter {

    /**
     * Only the cell size uses this; it does not set the grid's column count.
     */
    private static final int COLUMNS = 3;

    private final Context context;
    /**
     * Held by reference and refilled in place by update.
     */
    private final ArrayList<PhotoModel> models;
    private final PhotoItem.onPhotoItemCheckedListener checkedListener;
    private final PhotoItem.onItemClickListener clickListener;
    private final boolean enableCheck;
    /**
     * Recomputed by setItemWidth; it is applied only to cells created after that, and existing
     * cells keep their old size.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private boolean isLimitSelect = false;

    public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models, int widthPixels,
                                PhotoItem.onPhotoItemCheckedListener checkedListener,
                                PhotoItem.onItemClickListener clickListener, boolean enableCheck) {
        this.context = context;
        this.models = models;
        this.checkedListener = checkedListener;
        this.clickListener = clickListener;
        this.enableCheck = enableCheck;
        setItemWidth(widthPixels);
    }

    /**
     * The width is split into three cells with two gaps between them, e.g. 1080 px with 2 px gaps
     * gives 358 px cells.
     */
    public void setItemWidth(int widthPixels) {
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ops_a_photo_spacing);
        // Integer division drops the remainder: 720 px with 4 px spacing gives (720 - 8) / 3 = 237
        // px cells.
        int itemWidth = (widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    /**
     * Takes effect for cells bound after this call; visible cells keep their look until they are
     * bound again.
     */
    public void limitSelect() {
        isLimitSelect = true;
    }

    public void enableSelect() {
        isLimitSelect = false;
    }

    public void update(List<PhotoModel> photos) {
        models.clear();
        if (photos != null) {
            models.addAll(photos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoItem item;
        // A recycled PhotoItem is reused; layout params are set only on a new one.
        if (convertView instanceof PhotoItem) {
            item = (PhotoItem) convertView;
        } else {
            item = new PhotoItem(context, checkedListener, clickListener);
            item.setLayoutParams(itemLayoutParams);
        }
        // Every bind passes the current limit flag and enableCheck, so a reused cell is fully
        // restored.
        item.setPhotoModel(models.get(position), position, isLimitSelect, enableCheck);
        return item;
    }
}
