/*
 * Drives an ExoPlayer instance shown in an ExPlayerView and maps activity lifecycle calls onto it.
 * initializePlayer builds the player once, strips the previous, next, rewind and fast-forward
 * buttons, and routes ready-state and controller-visibility events to the listener. play sets a
 * single media item and remembers its uri. On API 24 and above the player is only paused and
 * resumed across the lifecycle. On API 23 and below it is released on pause, rebuilt on resume and
 * the stored uri is played again.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class ExPlayerHelper {
    private static final String TAG = "ExPlayerHelper";

    private Context context;
    private ExPlayerView playerView;

    private OnPlayerListener listener;

    private SimpleExoPlayer player;

    /**
     * Last uri passed to play, kept so a rebuilt player can restart the same media.
     */
    private Uri uri;

    public ExPlayerHelper(Context context, ExPlayerView playerView, OnPlayerListener listener) {
        this.context = context;
        this.playerView = playerView;
        this.listener = listener;
    }

    /**
     * Returns true on every path; a second call while a player exists changes nothing, and the
     * view and listener wiring happens only when a player is built.
     */
    public boolean initializePlayer () {
        if(player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            ComponentListener componentListener = new ComponentListener(listener);
            player.addListener(componentListener);
            player.setPlayWhenReady(true);
            playerView.setShowPreviousButton(false);
            playerView.setShowNextButton(false);
            playerView.setShowRewindButton(false);
            playerView.setShowFastForwardButton(false);
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    if (listener != null)
                        listener.onControllerVisibilityChange(visibility);
                }
            });
            playerView.setPlayer(player);
        }
        return true;
    }

    /**
     * Uses the player directly, so initializePlayer must have run first; each call replaces the
     * current media item rather than adding to a playlist.
     */
    public void play(Uri uri) {
        this.uri = uri;
        MediaItem mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    public Context getContext() {
        return context;
    }

    /**
     * On API 23 and below this does nothing and onResume does the work; above that it expects a
     * live player.
     */
    public void onStart() {
        if (Util.SDK_INT > 23) {
            if(playerView != null)
                playerView.onResume();
            player.play();
        }
    }

    public void onResume() {
        if (Util.SDK_INT > 23) {
            if (player != null) {
                if(playerView != null)
                    playerView.onResume();
                player.play();
            } else {
                // A player built here gets no media, unlike the API 23 branch below, which replays
                // the stored uri.
                initializePlayer();
                if(playerView != null)
                    playerView.onResume();
            }
        } else {
            // Records whether onPause released the player, so only a freshly built player is told
            // to replay the stored uri.
            boolean released = player == null;
            initializePlayer();
            if(playerView != null)
                playerView.onResume();
            if (released && uri != null)
                play(uri);
        }
    }

    public void onPause() {
        // On API 23 and below the player is released on pause, so a later onResume builds a fresh
        // one and plays the last uri again.
        if (Util.SDK_INT <= 23) {
            if(playerView != null)
                playerView.onPause();
            releasePlayer();
        } else {
            if(playerView != null)
                playerView.onPause();
            // Only pauses, keeping the player and its media so onStart or onResume can continue
            // from the same point.
            player.pause();
        }
    }

    /**
     * Mirrors onStart: on API 23 and below onPause has already released the player, so nothing is
     * left to do.
     */
    public void onStop() {
        if (Util.SDK_INT > 23) {
            if(playerView != null)
                playerView.onPause();
            player.pause();
        }
    }

    protected void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets initializePlayer and onResume tell that a new player must be
            // built.
            player = null;
        }
    }

    public void onDestroy() {
        // Clears any views added to the overlay before the player is released.
        if(playerView != null && playerView.getOverlayFrameLayout() != null) {
            playerView.getOverlayFrameLayout().removeAllViews();
        }
        releasePlayer();
    }

    /**
     * Only the ready state reaches the listener; cues and metadata are ignored and playback errors
     * are just logged.
     */
    private class ComponentListener extends DefaultPlayerListener {
        private OnPlayerListener listener;

        public ComponentListener(OnPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCues(List<Cue> cues) {
            // do nothing
        }

        @Override
        public void onMetadata(Metadata metadata) {
            // do nothing
        }

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            if(playbackState == Player.STATE_READY) {
                if(listener != null)
                    listener.onReady();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "onPlayerError", error);
        }
    }

    /**
     * Callbacks delivered to the owner; visibility is the value given by the controller's
     * visibility listener.
     */
    public interface OnPlayerListener {
        void onReady();
        void onControllerVisibilityChange(int visibility);
    }
}
