/*
 * Shows PhotoModels as square grid tiles, three to a row, binding each one through a ViewHolder.
 * Checked tiles show their selection number under a gray tint. While the activity has set the
 * limit flag, unchecked tiles are grayed as well. A tap on the image reports the position to the
 * click callback, and a checkbox change reports the model to the checked listener. Thumbnails are
 * keyed by a media-store URI built from the photo id, and a bitmap already held in Universal Image
 * Loader's memory cache is shown without a new load.
 */
package com.ts.photoselector.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorAdapter extends MBaseAdapter<PhotoModel> {
    private static final String TAG = "PhotoSelectorAdapter";
    private int itemWidth;
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * Number of columns; setItemWidth divides the row width by it to size the square tiles.
     */
    private int horizentalNum=3;
    private PhotoItem.onItemClickListener mCallback;
    private PhotoItem.onPhotoItemCheckedListener listener;
    /**
     * Set by the activity once the selection reaches its limit; while true, unchecked tiles are
     * drawn grayed.
     */
    private boolean isLimitSelect =false;

    private PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models) {
        super(context, models);
    }

    public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models, int pixels,PhotoItem.onPhotoItemCheckedListener listener,PhotoItem.onItemClickListener photoItemCallback) {
        this(context, models);
        setItemWidth(pixels);
        this.listener =listener;
        this.mCallback = photoItemCallback;
    }

    /**
     * Divides the given width among horizentalNum columns after subtracting the gaps between them.
     * With 1080 pixels and a 6-pixel spacing, (1080 - 2*6)/3 gives 356-pixel square tiles, and
     * integer division drops any remainder.
     */
    public void setItemWidth(int pixels) {
        int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
        itemWidth = (pixels - horizontalSpacing*(horizentalNum-1))/horizentalNum;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    public void limitSelect(){
        isLimitSelect =true;
    }

    public void enableSelect(){
        isLimitSelect =false;
    }

    /**
     * A recycled view and its tagged holder are reused only when the view is a PhotoItem;
     * otherwise a new tile is inflated and sized to itemLayoutParams. The holder is rebound on
     * every call and stored back in the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i(TAG, "isLimitSelect："+isLimitSelect+this+models.get(position).getOriginalPath());
        ViewHolder viewHolder ;
        if(convertView==null||!(convertView instanceof PhotoItem)){
            convertView = View.inflate(context, R.layout.layout_ts_photoitem, null);
            convertView.setLayoutParams(itemLayoutParams);

             viewHolder =new ViewHolder();
            viewHolder.initView(convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.update(isLimitSelect,position,models.get(position));
        convertView.setTag(viewHolder);

        return convertView;
    }

    class ViewHolder {

        ImageView ivPhoto;
        ImageView ivSelectTip;
        TextView tvSelectTip;
        CheckBox cbPhoto;

        public void initView(View v){
            ivPhoto = (ImageView) v.findViewById(R.id.iv_photo_lpsi);
            cbPhoto = (CheckBox) v.findViewById(R.id.cb_photo_lpsi);
            ivSelectTip = (ImageView) v.findViewById(R.id.iv_select_tip);
            tvSelectTip = (TextView) v.findViewById(R.id.tv_select_tip);
        }

        /**
         * The tile is drawn from the model's checked flag rather than from the checkbox. Checked
         * tiles show their number on the badge with a gray multiply tint. Unchecked tiles show the
         * default badge and are tinted only while selection is limited.
         */
        public void update(boolean isLimitSelect,final int position ,final PhotoModel photo){

            cbPhoto.setChecked(photo.isChecked());
            if(photo.isChecked()){
                ivSelectTip.setBackgroundResource(R.drawable.photo_number_icon);
                tvSelectTip.setText("" + photo.getIndex());
                ivPhoto.setColorFilter(
                        Color.GRAY,
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            else{
                ivSelectTip.setBackgroundResource(R.drawable.photo_def_photo_picker_vc);
                tvSelectTip.setText("");
                if(isLimitSelect){
                    ivPhoto.setColorFilter(
                            Color.GRAY,
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                }else{
                    ivPhoto.clearColorFilter();
                }
            }
            Log.i(TAG, "OriginalPath:" + photo.getOriginalPath());

            // The thumbnail key is the media-store content URI for the photo's id. A bitmap
            // already in the image loader's memory cache under that key is shown directly;
            // otherwise displayImage loads it.
            String imageUrl = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId()).toString();
            Log.i(TAG, "imageUrl:" + imageUrl);
            List<Bitmap> bitmapsInMemory = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl,ImageLoader.getInstance().getMemoryCache());
            if(bitmapsInMemory.size()>0){
                Log.d(TAG, "Load from Memory Cache.");
                ivPhoto.setImageBitmap(bitmapsInMemory.get(0));
            }
            else{
                ImageLoader.getInstance().displayImage(imageUrl, ivPhoto);
            }

            // Listeners are replaced on each bind, so a recycled tile reports its current position
            // and model rather than those of the item it showed before.
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onItemClick(position);
                }
            });

            cbPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i(TAG, "onCheckedChanged");
                    listener.onCheckedChanged(photo,buttonView,isChecked);

                }
            });


        }

    }



}
