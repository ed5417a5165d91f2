/*
 * Preview screen over the list passed under SELECTED_PHOTOS. show picks the entry at an index,
 * wraps past the end, updates the counter and either loads the image into PhotoPreview or starts
 * VideoPreviewActivity for a video. Tapping the preview advances one entry; the other buttons
 * close the screen.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.CommonUtils;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the picks handed over under "photos": a tap on the picture shows the next one,
 * a video opens in the video preview, and the counter shows the position, e.g. "2/5".
 */
public class MixedPreviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MixedPreviewActivity";

    private final List<PhotoModel> photos = new ArrayList<>();
    private int current = 0;
    private PhotoPreview photoPreview;
    private TextView tvPercent;

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // Wraps the context in the locale of the current i18n item; any exception falls back
            // to the plain context, so the screen still opens.
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem()));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            super.attachBaseContext(newBase);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_photopreview);
        // The image loader has to be initialized before PhotoPreview starts a load in show.
        ImageLoaderHelper.initImageLoader(this);

        photoPreview = findViewById(R.id.view_photo_preview);
        tvPercent = findViewById(R.id.tv_percent_app);
        ((TextView) findViewById(R.id.bt_select)).setText(GPCI18NHelper.getString("ops_a_ok"));
        findViewById(R.id.bt_select).setOnClickListener(this);
        findViewById(R.id.btn_back_root).setOnClickListener(this);
        photoPreview.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // The instanceof check covers both a missing extra and a value of another type; the
        // element type is not checked, so the cast stays unchecked.
        if (extras != null && extras.getSerializable(PhotoSelectorBaseActivity.SELECTED_PHOTOS) instanceof List) {
            photos.addAll((List<PhotoModel>) extras.getSerializable(PhotoSelectorBaseActivity.SELECTED_PHOTOS));
        }
        // Fades this screen in; 0 means no exit animation for the screen underneath.
        overridePendingTransition(R.anim.ops_a_activity_alpha_action_in, 0);
        show(0);
    }

    private void show(int index) {
        // With no entries the counter is cleared and nothing loads; later taps land here again.
        if (photos.isEmpty()) {
            tvPercent.setText("");
            return;
        }
        // Wraps around: with 5 entries, a tap on the fifth (current 4) calls show(5), which gives
        // 0, and the counter reads "1/5".
        current = index % photos.size();
        tvPercent.setText((current + 1) + "/" + photos.size());
        PhotoModel model = photos.get(current);
        // For a video, the counter still moves but the preview keeps the previous image while
        // VideoPreviewActivity plays the uri passed under "PlayUri".
        if ("video".equals(model.getType())) {
            Bundle bundle = new Bundle();
            bundle.putString("PlayUri", model.getUri());
            CommonUtils.launchActivity(this, VideoPreviewActivity.class, bundle);
        } else {
            photoPreview.loadImage(Uri.parse(model.getUri()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the preview view advances.
        if (v == photoPreview) {
            show(current + 1);
        } else {
            // Back and OK both leave the preview; the picks stay as they were.
            finish();
        }
    }
}
