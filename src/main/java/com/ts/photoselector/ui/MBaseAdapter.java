/*
 * Keeps one ArrayList as the adapter's data and maps count, item and id straight onto it by
 * position.
 */
package com.ts.photoselector.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a model list that update() replaces as a whole; subclasses draw the views.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected ArrayList<T> models;

    public MBaseAdapter(Context context, ArrayList<T> models) {
        this.context = context;
        this.models = models;
    }

    public void update(List<T> models) {
        // The list passed to the constructor is itself emptied and refilled rather than replaced;
        // a null argument leaves the adapter empty.
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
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
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }
}
