package com.garbelix.photoselector.domain;

import com.garbelix.photoselector.ui.PhotoSelectorActivity;

/**
 * Loads gallery content off the main thread and hands the result to the listener on the main
 * thread.
 */
public interface SelectorDomain {

    /**
     * Newest-first list of everything the selector may show.
     */
    void getReccent(PhotoSelectorActivity.OnLocalReccentListener listener);

    /**
     * Album covers, the recent album first.
     */
    void updateAlbum(PhotoSelectorActivity.OnLocalAlbumListener listener);

    /**
     * Newest-first content of one album, reported through the same listener as the recent list.
     */
    void getAlbum(String name, PhotoSelectorActivity.OnLocalReccentListener listener);
}
