package com.garbelix.photoselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The selector screen started for a result. It loads what the gallery permission allows, shows
 * the authorize tip while access is missing or partial, and returns the picks under
 * SELECTED_PHOTOS with the caller's ITEM_ID.
 */
public class PhotoSelectorActivity extends PhotoSelectorBaseActivity {

    /**
     * The caller asked for the permission before starting this screen. Without full access the
     * grid shows what partial access allows, and the tip offers the way to the settings page.
     */
    @Override
    protected void init() {
        ImageLoaderHelper.initImageLoader(this);
        // A mixed pick also needs the video permission from Android 13 on.
        if (missingPermissions(this, TYPE_MIXED.equals(getIntent().getStringExtra(TYPE))).length > 0) {
            showAuthorizeTip();
        }
        initPhotoData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the settings page: reload, and the count change hides the tip.
        if (layoutAuthorizeTip != null && layoutAuthorizeTip.getTag() != null) {
            initPhotoData();
        }
    }

    @Override
    public void gotoAuthorize(View view, String type) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's own details page, where the user can change the gallery permission.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    protected void onPhotoSelectFinish(ArrayList<PhotoModel> selected) {
        // A null or empty pick is reported as a cancel, never as OK with an empty list.
        if (selected == null || selected.isEmpty()) {
            onPhotoSelectCancel();
            return;
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // A fresh ArrayList, so the result holds a list of its own rather than the caller's.
        bundle.putSerializable(SELECTED_PHOTOS, new ArrayList<>(selected));
        // Echoes the caller's ITEM_ID; null when none was given.
        bundle.putString(ITEM_ID, getIntent().getStringExtra(ITEM_ID));
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPhotoSelected(PhotoModel photoModel) {
        // A single pick takes the same path as a multiple pick.
        ArrayList<PhotoModel> single = new ArrayList<>();
        single.add(photoModel);
        onPhotoSelectFinish(single);
    }

    @Override
    protected void onPhotoSelectCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The read permissions the gallery needs that are not granted yet: images (and videos for a
     * mixed pick) from Android 13 on, external storage before.
     */
    public static String[] missingPermissions(Context context, boolean mixed) {
        List<String> needed = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33) {
            needed.add(Manifest.permission.READ_MEDIA_IMAGES);
            if (mixed) {
                needed.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            // Before API 23 permissions are granted at install, so nothing counts as missing
            // there.
            if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array means everything needed is granted.
        return missing.toArray(new String[0]);
    }

    public interface OnLocalAlbumListener {
        void onAlbumLoaded(List<AlbumModel> albums);
    }

    public interface OnLocalReccentListener {
        void onPhotoLoaded(List<PhotoModel> photos);
    }
}
