/*
 * Runs a media pick as a round trip through the host activity. pickupImage or pickupMedia records
 * the pick type and starts either the system document picker or the SDK selector. The activity
 * must forward its onRequestPermissionsResult and onActivityResult calls here. Results are keyed
 * by this class's request codes. Selector results come back as serialized PhotoModel lists.
 * System-picker URIs are each copied into the app cache and described as new PhotoModels.
 */
package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.garbelix.operations.utils.IO;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.photoselector.ui.PhotoSelectorBaseActivity;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Starts a pick for its activity and turns the activity result into a PickResult. In intent mode
 * the system picker is used (no permission needed; picks are copied into the cache); otherwise the
 * SDK's selector screen, after asking for the gallery permission.
 */
public class PickerManager {

    private static final String TAG = "PickerManager";

    /**
     * These three codes route the activity's callbacks back here; changing one requires that it
     * stay distinct from the host's own codes.
     */
    public static final int REQUEST_CODE_SELECTOR = 19076;
    public static final int REQUEST_CODE_SYSTEM_PICKER = 19077;
    public static final int REQUEST_CODE_PERMISSION = 10004;

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_MEDIA = "media";

    private final boolean isIntentModel;
    private final Activity activity;
    /**
     * The type is kept across the activity round trip, so every PickResult reports the type of the
     * most recently started pick. A pick started before the previous result arrives overwrites it.
     */
    private String pickType = TYPE_IMAGE;
    /**
     * Holds the selector intent while the permission dialog is up; it is cleared once the selector
     * is launched.
     */
    private Intent pendingSelector;

    public PickerManager(boolean isIntentModel, Activity activity) {
        this.isIntentModel = isIntentModel;
        this.activity = activity;
    }

    public void pickupImage(int maxCount, String itemId, String extras) {
        LogUtils.d(TAG, "pickupImage max:" + maxCount + ", itemId:" + itemId + ", extras:" + extras);
        pickType = TYPE_IMAGE;
        if (isIntentModel) {
            // The system picker gets no count limit here, only whether more than one item may be
            // chosen.
            startSystemPicker(new String[]{"image/*"}, maxCount);
        } else {
            startSelector(PhotoSelectorBaseActivity.TYPE_IMAGE, maxCount, itemId);
        }
    }

    /**
     * configuration is the page's JSON, e.g. {"allowPickingVideo":true}; without it only images
     * are offered. maxSize is checked per file by the upload.
     */
    public void pickupMedia(long maxSize, int maxCount, String itemId, String configuration) {
        LogUtils.d(TAG, "pickupMedia max:" + maxCount + ", maxSize:" + maxSize + ", configuration:" + configuration);
        pickType = TYPE_MEDIA;
        boolean allowVideo = false;
        try {
            // A null, empty or non-JSON configuration, or a missing key, leaves allowVideo false,
            // so only images are offered.
            allowVideo = !TextUtils.isEmpty(configuration) && new JSONObject(configuration).optBoolean("allowPickingVideo");
        } catch (Exception e) {
            LogUtils.e(TAG, "bad configuration: " + configuration, e);
        }
        if (isIntentModel) {
            startSystemPicker(allowVideo ? new String[]{"image/*", "video/*"} : new String[]{"image/*"}, maxCount);
        } else {
            startSelector(allowVideo ? PhotoSelectorBaseActivity.TYPE_MIXED : PhotoSelectorBaseActivity.TYPE_IMAGE, maxCount, itemId);
        }
    }

    private void startSystemPicker(String[] mimeTypes, int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, REQUEST_CODE_SYSTEM_PICKER);
    }

    private void startSelector(String type, int maxCount, String itemId) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra(PhotoSelectorBaseActivity.TYPE, type);
        intent.putExtra(PhotoSelectorBaseActivity.LIMIT_SELECT_COUNT, maxCount);
        intent.putExtra(PhotoSelectorBaseActivity.ITEM_ID, itemId);
        // Whether videos are included is passed to the permission check, since the mixed selector
        // may need more access.
        String[] missing = PhotoSelectorActivity.missingPermissions(activity, PhotoSelectorBaseActivity.TYPE_MIXED.equals(type));
        // Below API 23 there is no runtime requestPermissions, so the selector starts directly.
        if (missing.length > 0 && Build.VERSION.SDK_INT >= 23) {
            pendingSelector = intent;
            activity.requestPermissions(missing, REQUEST_CODE_PERMISSION);
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SELECTOR);
    }

    /**
     * The selector opens whatever the answer: refused access leaves it showing the way to the
     * settings page.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a callback with nothing pending, are ignored, so a repeated
        // callback cannot open the selector twice.
        if (requestCode != REQUEST_CODE_PERMISSION || pendingSelector == null) {
            return;
        }
        Intent intent = pendingSelector;
        // Clearing the field before launching keeps a later callback from reopening the selector.
        pendingSelector = null;
        activity.startActivityForResult(intent, REQUEST_CODE_SELECTOR);
    }

    /**
     * Null for request codes that are not the picker's.
     */
    @SuppressWarnings("unchecked")
    public PickResult onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECTOR) {
            // Anything other than RESULT_OK, or a result without extras, is a cancel; PickResult
            // turns the null list into an empty one.
            if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
                return new PickResult(PickResult.Status.CANCEL, null, pickType);
            }
            Object photos = data.getExtras().getSerializable(PhotoSelectorBaseActivity.SELECTED_PHOTOS);
            // A missing or non-list extra counts as a failure rather than a cancel.
            if (!(photos instanceof List)) {
                return new PickResult(PickResult.Status.FAILURE, null, pickType);
            }
            return new PickResult(PickResult.Status.SUCCESS, (List<PhotoModel>) photos, pickType);
        }
        if (requestCode == REQUEST_CODE_SYSTEM_PICKER) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return new PickResult(PickResult.Status.CANCEL, null, pickType);
            }
            List<PhotoModel> models = new ArrayList<>();
            // URIs that cannot be copied are dropped. For example, if three are picked and one
            // fails, the result is SUCCESS with two models; if all fail, it is FAILURE.
            for (Uri uri : urisOf(data)) {
                PhotoModel model = copyToCache(uri);
                if (model != null) {
                    models.add(model);
                }
            }
            return new PickResult(models.isEmpty() ? PickResult.Status.FAILURE : PickResult.Status.SUCCESS, models, pickType);
        }
        // Null lets the host activity hand the result to its other handlers.
        return null;
    }

    private static List<Uri> urisOf(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // With multiple selection the picks arrive in ClipData, which is preferred over getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * A picked document as a file the SDK owns; null when it cannot be read.
     */
    private PhotoModel copyToCache(Uri uri) {
        // This timestamp name is kept when the provider reports no display name.
        String name = "pick_" + System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "no name for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File dir = new File(activity.getCacheDir(), "ops_pick");
        // The time prefix keeps repeated picks of the same name apart, and getName drops any
        // directory part of the display name.
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            // The cache subfolder is created on first use; failing to create it makes this pick
            // count as unreadable.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the copy.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot copy " + uri, e);
            return null;
        } finally {
            // Both streams are closed on the success path and on every failure path.
            IO.close(in);
            IO.close(out);
        }
        String mime = activity.getContentResolver().getType(uri);
        PhotoModel model = new PhotoModel();
        model.setName(name);
        // The type is taken from the MIME prefix: "video/mp4" gives video, while an unknown or
        // null type gives image.
        model.setType(mime != null && mime.startsWith("video") ? "video" : "image");
        model.setUri(Uri.fromFile(file).toString());
        model.setAbsoluteFileSystemPath(file.getAbsolutePath());
        model.setSize(file.length());
        // dateAdded is in epoch seconds, for example 1700000000123 ms gives "1700000000".
        model.setDateAdded(String.valueOf(System.currentTimeMillis() / 1000));
        // The model is flagged as a file in the SDK's own cache rather than a gallery item.
        model.setInternalFile(true);
        return model;
    }
}
