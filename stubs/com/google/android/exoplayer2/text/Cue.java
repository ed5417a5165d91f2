/*
 * Stand-in for ExoPlayer 2's Cue (served only from Google's repository): a subtitle cue. The
 * framework player behind this stand-in reports none.
 */
package com.google.android.exoplayer2.text;

public final class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
