/*
 * Stand-in for ExoPlayer 2's Player (com.google.android.exoplayer2, served only from Google's
 * repository): the playback states, the listener the photo preview implements, and the calls a
 * player view makes.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    @interface State {
    }

    interface Listener {
        default void onPlaybackStateChanged(@State int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onCues(List<Cue> cues) {
        }

        default void onMetadata(Metadata metadata) {
        }
    }

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();
}
