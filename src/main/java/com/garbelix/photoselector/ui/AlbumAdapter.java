/*
 * ListView adapter over a list owned by the caller. update replaces that list's contents in place
 * and redraws. Each row shows the name, the count, the radio state and a cover loaded through
 * Universal Image Loader.
 */
package com.garbelix.photoselector.ui;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbelix.photoselector.model.AlbumModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Album list of the selector: cover, name, count and which album is shown now.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference: update clears and refills this same list, so the caller's list changes
     * with it.
     */
    private final ArrayList<AlbumModel> models;

    public AlbumAdapter(Context context, ArrayList<AlbumModel> models) {
        this.context = context;
        this.models = models;
    }

    public void update(List<AlbumModel> albums) {
        models.clear();
        // A null album list leaves the adapter empty.
        if (albums != null) {
            models.addAll(albums);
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
        // The position doubles as the id, so ids are not stable across update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ops_a_layout_ts_albumitem, null);
        }
        AlbumModel album = models.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name_la)).setText(album.getName());
        ((TextView) convertView.findViewById(R.id.tv_count_la)).setText(String.valueOf(album.getCount()));
        ((RadioButton) convertView.findViewById(R.id.rb_check_la)).setChecked(album.isCheck());
        ImageView cover = convertView.findViewById(R.id.iv_album_la);
        if (album.getPhotoModel() != null) {
            // Album covers from AlbumController carry only the MediaStore id, not a uri.
            String uri = album.getPhotoModel().getUri();
            if (uri == null) {
                // Builds a content uri in the images collection from the MediaStore id.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        album.getPhotoModel().getId()).toString();
            }
            ImageLoader.getInstance().displayImage(uri, cover);
        } else {
            // Clears the cover so a recycled row does not keep the previous album's picture.
            cover.setImageDrawable(null);
        }
        return convertView;
    }
}
