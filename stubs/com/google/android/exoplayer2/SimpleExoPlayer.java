/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (served only from Google's repository), with the
 * members the photo preview calls. The framework's android.media.MediaPlayer does the playing:
 * the media item's URI is its data source, prepare() prepares it asynchronously, and the
 * listeners hear STATE_READY / STATE_ENDED and errors. play() before the player is ready starts
 * playback once it is.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Context mContext;
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final List<Player.Listener> mListeners = new CopyOnWriteArrayList<>();
    private MediaItem mMediaItem;
    private boolean mPlayWhenReady;
    private boolean mPrepared;
    private SurfaceView mSurfaceView;
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mMediaPlayer.setDisplay(null);
        }
    };

    private SimpleExoPlayer(Context context) {
        mContext = context;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                notifyState(STATE_READY);
                if (mPlayWhenReady) {
                    mMediaPlayer.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(STATE_ENDED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
    }

    /**
     * handleAudioFocus is ignored here, so this stub never requests audio focus, unlike ExoPlayer,
     * which manages audio focus when it is true.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        mMediaPlayer.setAudioAttributes(audioAttributes.getAudioAttributesV21());
    }

    public void addListener(Player.Listener listener) {
        mListeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
        mPrepared = false;
        mMediaPlayer.reset();
    }

    public void prepare() {
        try {
            mMediaPlayer.setDataSource(mContext, mMediaItem.uri);
            // STATE_BUFFERING is reported only here, before the first STATE_READY; this stub
            // reports no stalls during playback, which ExoPlayer reports as STATE_BUFFERING.
            notifyState(STATE_BUFFERING);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            notifyError(new ExoPlaybackException("Cannot open " + mMediaItem.uri + ": " + e));
        }
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
        }
        mSurfaceView = surfaceView;
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(mSurfaceCallback);
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                mMediaPlayer.setDisplay(surfaceView.getHolder());
            }
        }
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long positionMs) {
        // A seek before preparation is dropped here, whereas ExoPlayer keeps it and starts
        // playback from that position.
        if (mPrepared) {
            mMediaPlayer.seekTo((int) Math.max(0, Math.min(positionMs, getDuration())));
        }
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // Before preparation this gives 0, where ExoPlayer gives C.TIME_UNSET for a duration it
        // does not know.
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void release() {
        setVideoSurfaceView(null);
        mListeners.clear();
        mMediaPlayer.release();
    }

    private void notifyState(int state) {
        for (Player.Listener listener : mListeners) {
            listener.onPlaybackStateChanged(state);
        }
    }

    private void notifyError(ExoPlaybackException error) {
        notifyState(STATE_IDLE);
        for (Player.Listener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(mContext);
        }
    }
}
