/*
 * Stand-in for ExoPlayer 2's Metadata (served only from Google's repository): timed metadata of
 * a stream. The framework player behind this stand-in reports none.
 */
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
