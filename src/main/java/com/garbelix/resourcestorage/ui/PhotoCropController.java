/*
 * Runs a crop screen on top of CropImageActivity, and its results feed back to PickerController.
 * start launches it for a result under request code PHOTO_SELECT_CROP, with the picked PhotoModel
 * serialized under "IMAGE_RESOURCE". init points the inherited savadirectory at the
 * resource-storage media path. initCropImageOption copies static AvatarUploadConfiguration values
 * onto both the options object and mCropImageView. onCropImageComplete wraps the cropped file path
 * in a one-element list and returns it with RESULT_OK. When init and initCropImageOption run is
 * decided by the base class.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.cropper.CropImageActivity;
import com.garbelix.cropper.CropImageOptions;
import com.garbelix.cropper.CropImageView;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.util.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.configuration.OPSGameStorageConfiguration;

import java.util.ArrayList;

public class PhotoCropController extends CropImageActivity{

    public static final String TAG = "PhotoCropController";

    @Override
    public void init() {
        // Only the inherited savadirectory field is assigned here, from the path module's
        // resource-storage media path.
        savadirectory = ModulesManager.pathModule().getResourceStorageMediaPath();
    }

    public static void start(Activity activity, PhotoModel model) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoCropController.class);
        Bundle bundle = new Bundle();
        // putSerializable only accepts a Serializable, so PhotoModel has to stay Serializable for
        // this hand-off to compile.
        bundle.putSerializable("IMAGE_RESOURCE", model);
        intent.putExtras(bundle);
        // PickerController.onActivityResult matches this request code in the branch it takes when
        // the picker manager returns no PickResult.
        activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP);
    }

    @Override
    public void initCropImageOption(CropImageOptions cropImageOptions) {

        // A PHOTO_SIZE of 0 keeps the options' own output size. Any other value forces a square
        // request; for example, 256 gives 256 by 256.
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.PHOTO_SIZE != 0){
            cropImageOptions.outputRequestHeight = OPSGameStorageConfiguration.AvatarUploadConfiguration.PHOTO_SIZE;
            cropImageOptions.outputRequestWidth = OPSGameStorageConfiguration.AvatarUploadConfiguration.PHOTO_SIZE;
        }

        // Most integer settings below follow one convention: a negative value leaves the current
        // view or option untouched, 0 turns the feature off, and any positive value turns it on.
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.USE_BORDER_IMAGE >= 0){
            LogUtils.d(TAG, "USE_BORDER_IMAGE: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.USE_BORDER_IMAGE);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.USE_BORDER_IMAGE == 0){
                mCropImageView.setBorderImageResource(0);// set default image
                cropImageOptions.useBorderImage = false; // disable custom border image
            }else {
                // The three sources below are tried in order, and only the first one present is
                // applied.
                cropImageOptions.useBorderImage = true; // enable custom border image feature
                // Mode 1: use byte array data (highest priority)
                if(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_BYTE_DATA != null){
                    LogUtils.d(TAG, "BORDER_IMAGE_BYTE_DATA: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_BYTE_DATA.length);
                    mCropImageView.setBorderImageData(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_BYTE_DATA);
                }
                // Mode 2: use resource ID (medium priority)
                else if(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_ID != -1){
                    LogUtils.d(TAG, "BORDER_IMAGE_ID: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_ID);
                    mCropImageView.setBorderImageResource(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_ID);
                }
                // Mode 3: use resource name (lowest priority)
                else if(!OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_NAME.isEmpty()){
                    LogUtils.d(TAG, "BORDER_IMAGE_NAME: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_NAME);
                    // getIdentifier returns 0 when no drawable has that name in this package.
                    int resId = getResources().getIdentifier(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_NAME, "drawable", getPackageName());
                    // If the lookup returns 0, nothing is set, so the view keeps whatever border
                    // it already had. It is not reset to the default as the empty-name branch
                    // does.
                    if(resId != 0) {
                        mCropImageView.setBorderImageResource(resId);
                    }
                }else {
                    // use default setting
                    LogUtils.d(TAG, "BORDER_IMAGE_NAME is empty, using default border image");
                    mCropImageView.setBorderImageResource(0);
                }
            }
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.SHOW_BACKGROUND >= 0){
            LogUtils.d(TAG, "SHOW_BACKGROUND: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.SHOW_BACKGROUND);
            // Any positive value turns the background on; for example, 2 behaves exactly like 1.
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.SHOW_BACKGROUND == 0){
                mCropImageView.setShowBackground(false);
            }else {
                mCropImageView.setShowBackground(true);
            }
        }
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.CROP_SHAPE >= 0){
            LogUtils.d(TAG, "CROP_SHAPE: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.CROP_SHAPE);
            // The shape is written to both the view and the options so the two agree. Any value
            // above 0, not just 1, selects OVAL.
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.CROP_SHAPE == 0){
                mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                cropImageOptions.cropShape = CropImageView.CropShape.RECTANGLE;
            }else {
                mCropImageView.setCropShape(CropImageView.CropShape.OVAL);
                cropImageOptions.cropShape = CropImageView.CropShape.OVAL;
            }
        }

        // Offset and scale are only applied when strictly positive. A configured 0 therefore
        // cannot override the view's current value, unlike MAX_ZOOM and the settings after it,
        // which accept 0.
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_OFFSET > 0){
            LogUtils.d(TAG, "BORDER_IMAGE_OFFSET: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_OFFSET);
            mCropImageView.setBorderSizeOffset(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_OFFSET);
        }
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_SCALE > 0.0f){
            LogUtils.d(TAG, "BORDER_IMAGE_SCALE: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_SCALE);
            mCropImageView.setBorderSizeScale(OPSGameStorageConfiguration.AvatarUploadConfiguration.BORDER_IMAGE_SCALE);
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.ENABLE_CORNERS >= 0){
            LogUtils.d(TAG, "ENABLE_CORNERS: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.ENABLE_CORNERS);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.ENABLE_CORNERS == 0){
                mCropImageView.setEnableCorners(false);
            }else {
                mCropImageView.setEnableCorners(true);
            }
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.SHOW_CROP_OVER_LAY >= 0){
            LogUtils.d(TAG, "SHOW_CROP_OVER_LAY: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.SHOW_CROP_OVER_LAY);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.SHOW_CROP_OVER_LAY == 0){
                mCropImageView.setShowCropOverlay(false);
            }else {
                mCropImageView.setShowCropOverlay(true);
            }
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.AUTO_ZOOM_ENABLE >= 0){
            LogUtils.d(TAG, "AUTO_ZOOM_ENABLE: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.AUTO_ZOOM_ENABLE);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.AUTO_ZOOM_ENABLE == 0){
                mCropImageView.setAutoZoomEnabled(false);
            }else {
                mCropImageView.setAutoZoomEnabled(true);
            }
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.MULTI_TOUCH_ENABLED >= 0){
            LogUtils.d(TAG, "MULTI_TOUCH_ENABLED: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.MULTI_TOUCH_ENABLED);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.MULTI_TOUCH_ENABLED == 0){
                mCropImageView.setMultiTouchEnabled(false);
            }else {
                mCropImageView.setMultiTouchEnabled(true);
            }
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.HORIZONTAL_FLIP >= 0){
            LogUtils.d(TAG, "HORIZONTAL_FLIP: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.HORIZONTAL_FLIP);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.HORIZONTAL_FLIP == 0){
                mCropImageView.setFlippedHorizontally(false);
            }else {
                mCropImageView.setFlippedHorizontally(true);
            }
        }

        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.VERTICAL_FLIP >= 0){
            LogUtils.d(TAG, "VERTICAL_FLIP: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.VERTICAL_FLIP);
            if(OPSGameStorageConfiguration.AvatarUploadConfiguration.VERTICAL_FLIP == 0){
                mCropImageView.setFlippedVertically(false);
            }else {
                mCropImageView.setFlippedVertically(true);
            }
        }

        // The check is >= 0, so a MAX_ZOOM of 0 is passed straight to the view.
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.MAX_ZOOM >= 0){
            LogUtils.d(TAG, "MAX_ZOOM: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.MAX_ZOOM);
            mCropImageView.setMaxZoom(OPSGameStorageConfiguration.AvatarUploadConfiguration.MAX_ZOOM);
        }

        // Only non-negative rotations are applied: 90 rotates the image, while -90 is ignored
        // entirely rather than read as a counter-clockwise turn.
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.ROTATED_DEGREES >= 0){
            LogUtils.d(TAG, "ROTATED_DEGREES: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.ROTATED_DEGREES);
            mCropImageView.setRotatedDegrees(OPSGameStorageConfiguration.AvatarUploadConfiguration.ROTATED_DEGREES);
        }

        // A SNAP_RADIUS of 0 passes the check and is applied.
        if(OPSGameStorageConfiguration.AvatarUploadConfiguration.SNAP_RADIUS >= 0){
            LogUtils.d(TAG, "SNAP_RADIUS: " + OPSGameStorageConfiguration.AvatarUploadConfiguration.SNAP_RADIUS);
            mCropImageView.setSnapRadius(OPSGameStorageConfiguration.AvatarUploadConfiguration.SNAP_RADIUS);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {

        // The returned model is marked as an internal file of type "image". The only per-crop data
        // it carries is the path set below.
        PhotoModel photoModel = new PhotoModel();
        photoModel.setInternalFile(true);
        photoModel.setType("image");
        // Path
        if(result != null && result.getUri() != null) {
            LogUtils.d(TAG, "onCropImageComplete result uri:" + result.getUri().toString());
            photoModel.setAbsoluteFileSystemPath(result.getUri().getPath());
        }
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        photoModels.add(photoModel);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // PickerController reads the crop result under this key and casts it back to
        // ArrayList<PhotoModel>, so the key and the list type must stay in step with that cast.
        bundle.putSerializable("PhotoUploadController", photoModels);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
