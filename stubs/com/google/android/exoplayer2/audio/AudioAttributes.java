/*
 * Stand-in for ExoPlayer 2's AudioAttributes (served only from Google's repository): the default
 * attributes, media usage, as the framework's android.media.AudioAttributes.
 */
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {

    public static final AudioAttributes DEFAULT = new AudioAttributes(android.media.AudioAttributes.USAGE_MEDIA,
            android.media.AudioAttributes.CONTENT_TYPE_UNKNOWN);

    private final int mUsage;
    private final int mContentType;

    private AudioAttributes(int usage, int contentType) {
        mUsage = usage;
        mContentType = contentType;
    }

    public android.media.AudioAttributes getAudioAttributesV21() {
        return new android.media.AudioAttributes.Builder().setUsage(mUsage).setContentType(mContentType).build();
    }
}
