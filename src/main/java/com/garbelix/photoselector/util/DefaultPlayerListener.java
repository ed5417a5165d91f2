package com.garbelix.photoselector.util;

import com.google.android.exoplayer2.Player;

/**
 * Player listener whose callbacks all do nothing; subclasses override the ones they need.
 */
public class DefaultPlayerListener implements Player.Listener {
}
