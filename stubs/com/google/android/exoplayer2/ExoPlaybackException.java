/*
 * Stand-in for ExoPlayer 2's ExoPlaybackException (served only from Google's repository): a
 * playback failure.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
