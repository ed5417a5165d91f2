/*
 * Runs each gallery query (recent photos, the album list, one album) as a task on a background
 * thread and posts the result back through a main-looper Handler, so listeners always run on the
 * UI thread. The load methods are protected hooks that delegate to AlbumController, so a subclass
 * can change the source and keep the threading. The executor is static and single-threaded, so
 * tasks from every instance run one at a time in the order they were submitted. Results are posted
 * from that one thread, so they reach listeners in the same order.
 */
package com.garbelix.photoselector.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbelix.photoselector.controller.AlbumController;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photos only: every query goes through AlbumController on one background thread, so loads finish
 * in the order they were asked for.
 */
public class PhotoSelectorDomain implements SelectorDomain {

    protected final AlbumController albumController;
    /**
     * Bound to the main looper, so delivery lands on the UI thread whatever thread called
     * getReccent, updateAlbum or getAlbum.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it is shared by every instance: one slow query delays every later request from
     * any screen.
     */
    protected static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public PhotoSelectorDomain(Context context) {
        albumController = new AlbumController(context);
    }

    @Override
    public void getReccent(final PhotoSelectorActivity.OnLocalReccentListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The query itself runs on the executor thread; only the delivery to the listener
                // moves to the main thread.
                postPhotos(loadRecent(), listener);
            }
        });
    }

    @Override
    public void updateAlbum(final PhotoSelectorActivity.OnLocalAlbumListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Sorting is also done on the worker, so the main thread only hands the finished
                // list to the listener.
                final List<AlbumModel> albums = sortAlbums(loadAlbums());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAlbumLoaded(albums);
                    }
                });
            }
        });
    }

    @Override
    public void getAlbum(final String name, final PhotoSelectorActivity.OnLocalReccentListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The name is passed unchanged to AlbumController.getAlbum.
                postPhotos(loadAlbum(name), listener);
            }
        });
    }

    /**
     * These hooks run on the executor thread, so an override must not touch views.
     */
    protected List<PhotoModel> loadRecent() {
        return albumController.getCurrent();
    }

    protected Map<String, AlbumModel> loadAlbums() {
        return albumController.getAlbums();
    }

    protected List<PhotoModel> loadAlbum(String name) {
        return albumController.getAlbum(name);
    }

    /**
     * The list is handed over as it is, and the listener runs later, after postPhotos has
     * returned.
     */
    protected void postPhotos(final List<PhotoModel> photos, final PhotoSelectorActivity.OnLocalReccentListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPhotoLoaded(photos);
            }
        });
    }

    /**
     * Higher order first (the recent album), then by name.
     */
    static List<AlbumModel> sortAlbums(Map<String, AlbumModel> albumMap) {
        // The map values are copied into a new list, so sorting leaves the map untouched.
        List<AlbumModel> albums = new ArrayList<>(albumMap.values());
        Collections.sort(albums, new Comparator<AlbumModel>() {
            @Override
            public int compare(AlbumModel a, AlbumModel b) {
                if (a.getOrder() != b.getOrder()) {
                    // Descending by order: compare(a=10, b=0) gives 0 - 10 = -10, so the album
                    // with order 10 sorts first.
                    return b.getOrder() - a.getOrder();
                }
                // String.valueOf turns a null name into the text "null", so a null name sorts as
                // that word instead of throwing; "Camera" sorts before "Download".
                return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
            }
        });
        return albums;
    }
}
