/*
 * Plays a single video, taken from the "PlayUri" extra, in a full-screen activity whose top bar
 * slides in and out with the player controls. onCreate reads the extra, attaches the controls
 * listener, then starts playback. Each lifecycle callback calls the framework first and then the
 * matching VideoPreview method. Back and OK both simply finish.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.photoselector.util.AnimationUtil;
import com.garbelix.photoselector.util.ExPlayerHelper;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.photoselectorforts.R;

/**
 * 视频预览
 */
public class VideoPreviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "VideoPreviewActivity";

    private RelativeLayout layoutTop;
    private ImageView btnBack;
    private Button select;

    protected Uri playUri;

    private VideoPreview pvPlayerView;

    private TextView tvPercent;

    /**
     * Applies the locale from the i18n helper; on any exception it logs the exception with its
     * stack trace and attaches the plain context instead.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem()));
        } catch (Exception e) {
            Log.e("VideoPreviewActivity", String.valueOf(e.getMessage()), e);
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, since the window's features are fixed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_videopreview);

        layoutTop = (RelativeLayout) findViewById(R.id.layout_top_app);
        btnBack = (ImageView) findViewById(R.id.btn_back_app);
        findViewById(R.id.btn_back_root).setOnClickListener(this);

        select = (Button) findViewById(R.id.bt_select);
        select.setText(GPCI18NHelper.getString("ops_a_ok"));

        tvPercent = (TextView) findViewById(R.id.tv_percent_app);
        pvPlayerView = (VideoPreview) findViewById(R.id.play_view);

        tvPercent.setVisibility(View.GONE);
        select.setOnClickListener(this);

        // A missing bundle, or an empty or absent "PlayUri", leaves playUri null, and play() then
        // does nothing.
        Bundle bundle = getIntent().getExtras();

        if (null != bundle) {
            String path = bundle.getString("PlayUri");
            if (!TextUtils.isEmpty(path)) {
                playUri = Uri.parse(path);
            }
        }

        // Fades this screen in, with no exit animation for the screen below.
        overridePendingTransition(R.anim.ops_a_activity_alpha_action_in, 0);

        // When the controls appear, the bar slides with ops_a_translate_down_current; when they
        // hide, it slides with ops_a_translate_up. setFillAfter keeps the bar at the animation's
        // end position, because only its drawing is moved.
        pvPlayerView.setPlayerListener(new ExPlayerHelper.OnPlayerListener() {
            @Override
            public void onControllerVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_down_current)
                            .setInterpolator(new LinearInterpolator())
                            .setFillAfter(true)
                            .startAnimation(layoutTop);
                } else {
                    new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_up)
                            .setInterpolator(new LinearInterpolator())
                            .setFillAfter(true)
                            .startAnimation(layoutTop);
                }
            }

            @Override
            public void onReady() {

            }
        });

        play();
    }

    /**
     * Safe to call with no URI; playback starts only when onCreate parsed one.
     */
    public void play() {
        if (null != playUri) {
            pvPlayerView.play(playUri);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and OK both leave the preview; the picks stay as they were.
        if (v.getId() == R.id.btn_back_root || v.getId() == R.id.bt_select) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle callback calls the framework first, then the player.
        super.onStart();
        pvPlayerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        pvPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        pvPlayerView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        pvPlayerView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pvPlayerView.onDestroy();
    }
}
