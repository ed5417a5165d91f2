/*
 * Stand-in for ExoPlayer 2's PlayerControlView (served only from Google's repository): only its
 * VisibilityListener, which PlayerView tells when its controls show or hide.
 */
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlayerControlView() {
    }
}
