/*
 * Acts as an invisible middleman between a caller and the photo picker, reporting only through a
 * ResourceUploader looked up by key in onCreate. The first onResume opens the picker, and each
 * result reaches onActivityResult. There, a cancel or failure is passed to the uploader and the
 * activity finishes. Type "0" uploads the picked photos on a background executor. Any other type
 * sends the first picked photo to PhotoCropController, and the crop result comes back through this
 * same method before going to the uploader.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.operations.base.picker.PickResult;
import com.garbelix.operations.base.picker.PickerManager;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

public class PickerController extends Activity {

    public static final String TAG = "PickerController";
    public PickerManager pickerManager = null;
    /**
     * This default of 3 is never used, because onCreate always overwrites it, falling back to 9
     * when the extra is absent.
     */
    public int limitSelectCount = 3;
    public String type;
    public String uploadKey;
    public ResourceUploader uploader = null;
    /**
     * onResume runs again when the picker or crop screen returns. This flag makes sure the picker
     * is opened only once per instance.
     */
    public boolean pickStarted = false;

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // Wraps the base context in the locale of the current i18n item. If that throws, the
            // plain context is used instead so the activity still attaches.
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem()));
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LogUtils.i(TAG, "onActivityResult requestCode:" + requestCode);
            // The manager returns a PickResult only for its own requests. A null result falls
            // through to the crop branch below, which acts only on PHOTO_SELECT_CROP.
            PickResult pickResult = pickerManager.onActivityResult(requestCode, resultCode, data);
            if (pickResult != null) {
                if (pickResult.getStatus() == PickResult.Status.CANCEL) {
                    LogUtils.i(TAG, "pick CANCEL.");
                    if (uploader != null){
                        // A cancel is reported as onResult(null), which keeps it distinct from the
                        // onFailure used for errors.
                        uploader.onResult(null);
                    }
                    finish();
                }else if (pickResult.getStatus() == PickResult.Status.FAILURE) {
                    LogUtils.i(TAG, "pick FAILURE.");
                    if (uploader != null){
                        uploader.onFailure();
                    }
                    finish();
                } else {
                    LogUtils.i(TAG, "pickResult:" + pickResult.getPhotoModels().size() + ",type:" + type);
                    if ("0".equals(type)) { // 不裁剪
                        // Upload runs off the main thread; finish is called there even when the
                        // upload throws, and in that case the uploader gets onFailure.
                        ExcutorUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The raw List cast hands the picker's models to upload
                                    // without a generic type check.
                                    ArrayList<PhotoModel> photoModels = getUploader(PickerController.this).upload((List) pickResult.getPhotoModels());
                                    if (getUploader(PickerController.this) != null) {
                                        getUploader(PickerController.this).onResult(photoModels);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "", e);
                                    if (getUploader(PickerController.this) != null) {
                                        getUploader(PickerController.this).onFailure();
                                    }
                                }
                                finish();
                            }
                        });
                    } else { // 裁剪
                        // Every type other than "0", including a null type, takes the crop path.
                        // Only the first picked photo is cropped, even when several were selected.
                        if (pickResult.getPhotoModels() != null && pickResult.getPhotoModels().size() != 0) {
                            // Here "this" is the activity itself, so the crop result returns to
                            // this onActivityResult with request code PHOTO_SELECT_CROP.
                            PhotoCropController.start(this, (PhotoModel) pickResult.getPhotoModels().get(0));
                        }else {
                            LogUtils.e(TAG, "pick result is null or size is 0.");
                            if (uploader != null){
                                uploader.onFailure();
                            }
                            finish();
                        }
                    }
                }
            } else {
                if (Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP == requestCode) {
                    if (Activity.RESULT_OK == resultCode) {
                        try {
                            // If reading or casting the extras throws, the error is only logged.
                            // The uploader is not told, and the activity still finishes.
                            ArrayList<PhotoModel> photoModels = (ArrayList<PhotoModel>) data.getExtras().getSerializable("PhotoUploadController");
                            if (uploader != null) {
                                uploader.onResult(photoModels);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                        }
                    } else {
                        // A cancelled or failed crop is reported the same way as a cancelled pick:
                        // onResult(null).
                        if (uploader != null){
                            uploader.onResult(null);
                        }
                    }
                    finish();
                }
            }
        } catch (Throwable e) {
            // Any throwable from the handling above is logged and swallowed. If it is thrown
            // before a finish call, the activity stays open.
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView; called after,
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_picker);
        limitSelectCount = getIntent().getIntExtra("limit_select_count", 9);
        type = getIntent().getStringExtra("TYPE");
        uploadKey = getIntent().getStringExtra("UPLOADER_KEY");
        LogUtils.i(TAG, "onCreate type:" + type + ", limitSelectCount:" + limitSelectCount);
        LogUtils.d(TAG, "uploadKey:" + uploadKey);
        ImageLoaderHelper.initImageLoader(this);
        pickerManager = new PickerManager(true, this);
        // The uploader can be null when no module is registered under this key, which is why every
        // callback path checks it first.
        uploader = ModulesManager.getResourceStorageModule().getResourceUploader(uploadKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        if (!pickStarted) {
            // The picker is launched from onResume, not onCreate, and the flag is set right after
            // so it is never launched again.
            pickerManager.pickupImage(limitSelectCount, "1", "");
            pickStarted = true;
        }
    }

    /**
     * The anonymous Runnable goes through this static accessor to read the uploader field on the
     * worker thread.
     */
    public static ResourceUploader getUploader(PickerController controller) {
        return controller.uploader;
    }

    public static void startSinglePick(Activity activity, String uploadKey) {
        // Type "3" with a limit of 1 sends a single photo through the crop path.
        startPicker(activity, "3", uploadKey, 1);
    }

    public static void startUpload(Activity activity, String uploadKey) {
        // Type "0" uploads the picked photos directly with no crop step, up to LIMIT_COUNT.
        startPicker(activity, "0", uploadKey, Constant.PhotoUpload.LIMIT_COUNT);
    }

    public static void startPicker(Activity activity, String type, String uploadKey, int maxCount) {
        Intent intent = new Intent();
        intent.setClass(activity, PickerController.class);
        intent.putExtra("limit_select_count", maxCount);
        intent.putExtra("TYPE", type);
        intent.putExtra("UPLOADER_KEY", uploadKey);
        // Started with startActivity, not for a result, so the caller learns the outcome only
        // through the ResourceUploader registered under uploadKey.
        activity.startActivity(intent);
    }
}
