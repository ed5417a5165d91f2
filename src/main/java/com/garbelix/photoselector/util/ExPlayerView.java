package com.garbelix.photoselector.util;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player view of the video preview, declared in its layout (exo_play_view).
 */
public class ExPlayerView extends PlayerView {

    public ExPlayerView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public ExPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
