/*
 * Grid cell that binds one PhotoModel. It shows the check state, the 1-based pick index, a video
 * mark and a grey tint. A tap on the image reports the bound position to the click listener, and a
 * check box change reports the bound model to the checked listener.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselectorforts.R;

/**
 * One cell of the photo grid: thumbnail, check box, pick order and a video mark.
 */
public class PhotoItem extends FrameLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private final ImageView ivPhoto;
    private final CheckBox cbPhoto;
    private final TextView tvSelectTip;
    private final TextView tvType;
    /**
     * Either listener may be null; each callback checks before calling it.
     */
    private final onPhotoItemCheckedListener checkedListener;
    private final onItemClickListener clickListener;
    private PhotoModel photo;
    /**
     * The position from the last bind, reported on click; a recycled cell reports its new
     * position.
     */
    private int position;

    public PhotoItem(Context context, onPhotoItemCheckedListener checkedListener, onItemClickListener clickListener) {
        super(context);
        this.checkedListener = checkedListener;
        this.clickListener = clickListener;
        // attachToRoot is true, so the layout's views become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.ops_a_layout_ts_photoitem, this, true);
        ivPhoto = findViewById(R.id.iv_photo_lpsi);
        cbPhoto = findViewById(R.id.cb_photo_lpsi);
        tvSelectTip = findViewById(R.id.tv_select_tip);
        tvType = findViewById(R.id.tv_type_lpsi);
        // Only the image is the tap target; the check box reports through onCheckedChanged
        // instead.
        ivPhoto.setOnClickListener(this);
    }

    /**
     * Binds a model. A limited grid greys out unchecked items; enableCheck false hides the check
     * box, so a tap is the only way to pick.
     */
    public void setPhotoModel(PhotoModel photo, int position, boolean isLimitSelect, boolean enableCheck) {
        this.photo = photo;
        this.position = position;
        // The listener is removed while the state is restored, so binding does not count as a tap.
        cbPhoto.setOnCheckedChangeListener(null);
        cbPhoto.setChecked(photo.isChecked());
        cbPhoto.setOnCheckedChangeListener(this);
        // GONE rather than INVISIBLE, so a hidden check box takes no space.
        cbPhoto.setVisibility(enableCheck ? View.VISIBLE : View.GONE);
        // The pick index is shown only while checked and cleared otherwise, so a recycled cell
        // shows no old number.
        tvSelectTip.setText(photo.isChecked() ? String.valueOf(photo.getIndex()) : "");
        tvType.setText("video".equals(photo.getType()) ? "\u25B6" : "");
        // Checked items are greyed too: with the limit reached every cell is grey, otherwise only
        // the checked ones.
        if (photo.isChecked() || isLimitSelect) {
            ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            ivPhoto.clearColorFilter();
        }
        // Loads the thumbnail by the model's uri string into the image view.
        ImageLoader.getInstance().displayImage(photo.getUri(), ivPhoto);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // photo is null until the first bind.
        if (checkedListener != null && photo != null) {
            checkedListener.onCheckedChanged(photo, buttonView, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(position);
        }
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public interface onPhotoItemCheckedListener {
        void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked);
    }
}
