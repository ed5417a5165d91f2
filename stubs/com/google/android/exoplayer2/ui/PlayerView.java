/*
 * Stand-in for ExoPlayer 2's PlayerView (served only from Google's repository), with the members
 * the photo preview's player view calls: a SurfaceView for the video, an overlay frame, and a
 * controller bar (previous, rewind, play/pause, fast-forward, next) that a tap on the view shows
 * or hides, telling the visibility listener.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private static final long REWIND_MS = 5000;
    private static final long FAST_FORWARD_MS = 15000;

    private final SurfaceView mSurfaceView;
    private final FrameLayout mOverlayFrameLayout;
    private final LinearLayout mController;
    private final ImageButton mPrevious;
    private final ImageButton mRewind;
    private final ImageButton mPlayPause;
    private final ImageButton mFastForward;
    private final ImageButton mNext;
    private Player mPlayer;
    private PlayerControlView.VisibilityListener mVisibilityListener;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mOverlayFrameLayout = new FrameLayout(context);
        addView(mOverlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mController = new LinearLayout(context);
        mController.setGravity(Gravity.CENTER);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPrevious = addButton(android.R.drawable.ic_media_previous);
        mRewind = addButton(android.R.drawable.ic_media_rew);
        mPlayPause = addButton(android.R.drawable.ic_media_pause);
        mFastForward = addButton(android.R.drawable.ic_media_ff);
        mNext = addButton(android.R.drawable.ic_media_next);
        // The controller starts visible and stays until a tap hides it; ExoPlayer's PlayerView
        // hides it after a timeout and can show it again on its own when the playback state
        // changes.
        setOnClickListener(v -> setControllerVisible(mController.getVisibility() != VISIBLE));
    }

    private ImageButton addButton(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setOnClickListener(this::onControl);
        mController.addView(button);
        return button;
    }

    private void onControl(View button) {
        if (mPlayer == null) {
            return;
        }
        if (button == mPlayPause) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.play();
            }
            updatePlayPause();
        } else if (button == mPrevious) {
            mPlayer.seekTo(0);
        } else if (button == mRewind) {
            mPlayer.seekTo(mPlayer.getCurrentPosition() - REWIND_MS);
        } else if (button == mFastForward) {
            mPlayer.seekTo(mPlayer.getCurrentPosition() + FAST_FORWARD_MS);
        } else if (button == mNext) {
            mPlayer.seekTo(mPlayer.getDuration());
        }
    }

    /**
     * The icon changes only on a tap, setPlayer, onResume and onPause, because this stub does not
     * listen to the player as ExoPlayer's view does.
     */
    private void updatePlayPause() {
        mPlayPause.setImageResource(mPlayer != null && mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void setControllerVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (mController.getVisibility() != visibility) {
            mController.setVisibility(visibility);
            if (mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChange(visibility);
            }
        }
    }

    public void setPlayer(Player player) {
        if (mPlayer instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) mPlayer).setVideoSurfaceView(null);
        }
        mPlayer = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoSurfaceView(mSurfaceView);
        }
        updatePlayPause();
    }

    public void setShowPreviousButton(boolean show) {
        mPrevious.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowNextButton(boolean show) {
        mNext.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowRewindButton(boolean show) {
        mRewind.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowFastForwardButton(boolean show) {
        mFastForward.setVisibility(show ? VISIBLE : GONE);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public FrameLayout getOverlayFrameLayout() {
        return mOverlayFrameLayout;
    }

    /** The video surface is a plain SurfaceView, so it has no rendering thread to resume. */
    public void onResume() {
        updatePlayPause();
    }

    /** The video surface is a plain SurfaceView, so it has no rendering thread to pause. */
    public void onPause() {
        updatePlayPause();
    }
}
