/*
 * Combines a loading spinner with a player view driven by ExPlayerHelper. init inflates the
 * layout, creates the helper with a listener that hides the spinner when playback is ready and
 * forwards controller visibility changes to an outside listener, then starts the player. The
 * lifecycle methods only pass through to the helper, so the host must call them from its own
 * matching callbacks.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garbelix.photoselector.util.ExPlayerHelper;
import com.garbelix.photoselector.util.ExPlayerView;
import com.photoselectorforts.R;

public class VideoPreview extends LinearLayout {

    private ProgressBar pbLoading;                                                                 // 加载动画
    private ExPlayerHelper exPlayerHelper;
    private ExPlayerView pvPlayerView;
    /**
     * Outer listener, which may be null. Only controller visibility changes are passed to it;
     * readiness is handled here and is not forwarded.
     */
    private ExPlayerHelper.OnPlayerListener onPlayerListener;
    public VideoPreview(Context context) {
        super(context);
        init(context);
    }

    public VideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ops_a_view_ts_videopreview, this, true);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading_vpp);
        pvPlayerView = (ExPlayerView) findViewById(R.id.exo_play_view);

        // The inner listener reads the onPlayerListener field each time it fires, so a listener
        // set after construction still receives events.
        exPlayerHelper = new ExPlayerHelper(context, pvPlayerView, new ExPlayerHelper.OnPlayerListener() {
            @Override
            public void onReady() {
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onControllerVisibilityChange(int visibility) {
                if (onPlayerListener != null) {
                    onPlayerListener.onControllerVisibilityChange(visibility);
                }
            }
        });

        // The player is set up in the constructor, so play can be called as soon as the view
        // exists.
        exPlayerHelper.initializePlayer();
    }

    public void setPlayerListener(ExPlayerHelper.OnPlayerListener listener) {
        this.onPlayerListener = listener;
    }

    /**
     * Hands the URI to the helper; the spinner stays visible until the helper reports ready.
     */
    public void play(Uri uri) {
        exPlayerHelper.play(uri);
    }

    public void onStart() {
        if (null != exPlayerHelper) {
            exPlayerHelper.onStart();
        }
    }

    public void onResume(){
        if (null != exPlayerHelper) {
            exPlayerHelper.onResume();
        }
    }

    public void onPause() {
        if (null != exPlayerHelper) {
            exPlayerHelper.onPause();
        }
    }

    public void onStop() {
        if (null != exPlayerHelper) {
            exPlayerHelper.onStop();
        }
    }

    public void onDestroy() {
        if (null != exPlayerHelper) {
            exPlayerHelper.onDestroy();
        }
    }
}
