/*
 * Adds videos read from MediaStore's video table to the photo loader. The recent list and each
 * album list merge the superclass photos with the matching videos, sorted by date added, newest
 * first. The album map gains one count per video, and a bucket that held only videos gets an album
 * of its own. Each video query also fills the uri-to-bucket map, which is how loadAlbums groups
 * videos without querying again.
 */
package com.garbelix.photoselector.domain;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photos and videos together: the photo lists come from AlbumController, the videos from the
 * MediaStore video table, and both are merged newest first.
 */
public class MixedSelectorDomain extends PhotoSelectorDomain {

    private static final String TAG = "MixedSelectorDomain";

    /**
     * Each column is looked up by name in the loop, so their order here does not matter.
     */
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };

    private final ContentResolver resolver;
    /**
     * Bucket name of each loaded video, keyed by its content uri.
     */
    private final Map<String, String> buckets = new HashMap<>();

    public MixedSelectorDomain(Context context) {
        super(context);
        resolver = context.getContentResolver();
    }

    @Override
    protected List<PhotoModel> loadRecent() {
        // A null bucket asks for the videos of every bucket.
        return merge(super.loadRecent(), queryVideos(null));
    }

    @Override
    protected List<PhotoModel> loadAlbum(String name) {
        return merge(super.loadAlbum(name), queryVideos(name));
    }

    @Override
    protected Map<String, AlbumModel> loadAlbums() {
        Map<String, AlbumModel> albums = super.loadAlbums();
        // Queries all videos again, whatever other queries have already run.
        for (PhotoModel video : queryVideos(null)) {
            String bucket = bucketOf(video);
            // A video without a bucket name joins no album.
            if (TextUtils.isEmpty(bucket)) {
                continue;
            }
            AlbumModel album = albums.get(bucket);
            if (album == null) {
                // A bucket with no photo album yet gets a new album, starting with this video and
                // a count of 1. Since the query is newest first, this is the bucket's newest
                // video.
                albums.put(bucket, new AlbumModel(bucket, 1, video, false));
            } else {
                // Each further video in the bucket adds one to the count.
                album.increaseCount();
            }
        }
        return albums;
    }

    /**
     * Videos of one bucket, or of all buckets when bucket is null, newest first.
     */
    private List<PhotoModel> queryVideos(String bucket) {
        List<PhotoModel> videos = new ArrayList<>();
        // The bucket name is passed as a bound argument, so names containing quotes need no
        // escaping.
        String selection = bucket == null ? null : MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] args = bucket == null ? null : new String[]{bucket};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS,
                    selection, args, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // Size-0 rows are placeholders of files still being written.
                if (size <= 0) {
                    continue;
                }
                PhotoModel video = new PhotoModel();
                video.setType("video");
                video.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                video.setAbsoluteFileSystemPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                video.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                video.setSize(size);
                video.setDateAdded(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
                video.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId()).toString());
                // Recorded per row, so bucketOf can later find this video's bucket from its uri
                // alone.
                buckets.put(video.getUri(), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                videos.add(video);
            }
        } catch (Exception e) {
            // Any failure is logged, and the rows read before it are still returned.
            Log.e(TAG, "queryVideos", e);
        } finally {
            if (cursor != null) {
                // Runs in finally, so the cursor is closed after both success and failure.
                cursor.close();
            }
        }
        return videos;
    }

    private String bucketOf(PhotoModel video) {
        return buckets.get(video.getUri());
    }

    static List<PhotoModel> merge(List<PhotoModel> photos, List<PhotoModel> videos) {
        List<PhotoModel> all = new ArrayList<>(photos);
        all.addAll(videos);
        // Photos are added before videos, and Collections.sort is stable, so items with the same
        // date keep photos ahead of videos.
        Collections.sort(all, new Comparator<PhotoModel>() {
            @Override
            public int compare(PhotoModel a, PhotoModel b) {
                // Comparing b before a gives descending order; for example, dates 1700 and 1600
                // sort as 1700, then 1600.
                return Long.compare(dateOf(b), dateOf(a));
            }
        });
        return all;
    }

    private static long dateOf(PhotoModel model) {
        try {
            // A null or non-numeric date counts as 0, so that item sorts after every positive
            // date.
            return Long.parseLong(model.getDateAdded());
        } catch (Exception e) {
            return 0;
        }
    }
}
