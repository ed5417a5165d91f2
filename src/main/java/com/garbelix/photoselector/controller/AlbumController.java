/*
 * Reads image rows from the MediaStore external images collection and turns them into PhotoModel
 * lists and AlbumModel summaries, newest row first. Each public query opens its own cursor on the
 * shared ContentResolver and walks it from the last row backwards. It closes that cursor in a
 * finally block, and any exception is logged rather than thrown. getCurrent() and getAlbum() build
 * full models through creatPhotoModel(). getAlbums() builds lighter models inline and groups them
 * by bucket name, plus one extra recent-pictures entry.
 */
package com.garbelix.photoselector.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取本地相册照片文件,按添加时间顺序返回
 * <p>
 */
public class AlbumController {

    private static final String TAG = "AlbumController";
    private Context context;
    private ContentResolver resolver;

    /**
     * Shared projection for getCurrent() and getAlbum(); creatPhotoModel() looks columns up by
     * name, so every column it reads must stay in this list.
     */
    private static final String[] QUERY_COLUMN = {
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE
    };

    public AlbumController(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }


    /**
     * The five placeholders must match the five entries returned by mimeTypeSelectionArgs();
     * adding a type means changing both.
     */
    private String mimeTypeSelection() {
        return MediaStore.Images.Media.MIME_TYPE + " IN (?,?,?,?,?)";
    }

    /**
     * MIME types are resolved from extensions at call time through the platform MimeTypeMap.
     */
    private String[] mimeTypeSelectionArgs() {
        return new String[]{
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("bmp"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("webp"),
        };
    }


    /**
     * 获取所有照片, 按添加时间从新->老排序
     *
     * @return PhotoModel列表
     */
    public List<PhotoModel> getCurrent() {
        // DATE_ADDED with no direction sorts ascending, oldest first, which is why the loop below
        // starts at the last row.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                QUERY_COLUMN, mimeTypeSelection(), mimeTypeSelectionArgs(), MediaStore.Images.Media.DATE_ADDED);
        try {
            //cursor有可能为空，需要检查
            if (cursor == null || !cursor.moveToNext()) {
                // An empty or unavailable result gives an empty list, never null.
                return new ArrayList<>();
            }

            List<PhotoModel> photos = new ArrayList<>();
            cursor.moveToLast();//指针移到末尾，使遍历的时候是从新->老
            // With rows added at times 100, 200 and 300, the walk visits 300, then 200, then 100,
            // so the list runs from newest to oldest.
            do {
                PhotoModel photoModel = creatPhotoModel(cursor);
                //MediaStore.Images.Media.SIZE会有为0的情况， 需要排除
                if(photoModel != null){
                    photos.add(photoModel);
                }

            } while (cursor.moveToPrevious());
            return photos;
        } catch (Exception e) {
            Log.e(TAG, "", e);

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }

            }
        }
        // Reached only after an exception, so any photos gathered before it are discarded.
        return new ArrayList<>();
    }


    /**
     * 生成PhotoModel, 大小为0时返回null
     */
    private PhotoModel creatPhotoModel(Cursor cursor) {
        // SIZE is read once here for the filter and again below for the model; rows of size 0 or
        // less yield null, and callers skip them.
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        if (size > 0) {
            PhotoModel photoModel = new PhotoModel();
            photoModel.setType("image");

            int idfsp = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (!cursor.isNull(idfsp)) {
                String absoluteFileSystemPath = cursor.getString(idfsp);
                photoModel.setAbsoluteFileSystemPath(absoluteFileSystemPath);
            }

            int idi = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if (!cursor.isNull(idi)) {
                long id = cursor.getLong(idi);
                photoModel.setId(id);
            }

            // The name is TITLE plus an extension derived from the MIME type. For example, TITLE
            // "IMG_1" with MIME "image/png" gives "IMG_1.png", and a null TITLE gives ".png".
            String name = "";
            int idt = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            if (!cursor.isNull(idt)) {
                name = cursor.getString(idt);
            }

            int mimeIdx = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            if (!cursor.isNull(mimeIdx)) {
                String mimeType = cursor.getString(mimeIdx);
                String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                name += ("." + suffix);
            }

            photoModel.setName(name);

            int ids = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            if (!cursor.isNull(ids)) {
                size = cursor.getLong(ids);
                photoModel.setSize(size);
            }

            // The content URI is the external images collection URI with the row id appended. For
            // example, id 42 becomes that URI ending in /42.
            String uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoModel.getId()).toString();
            photoModel.setUri(uri);

            int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            // DATE_ADDED is kept as the raw column string, which MediaStore stores as seconds
            // since the epoch, and is not parsed.
            String dateAdded = cursor.getString(dateAddedIndex);
            photoModel.setDateAdded(dateAdded);
            return photoModel;
        }else{
            // A null result signals a zero-size row to the callers.
            return null;
        }
    }

    // 获取相册封面
    /**
     * 获取本地相册封面和照片总数
     *
     * @return 以相册名为键的AlbumModel表
     *
     */
    public Map<String, AlbumModel> getAlbums() {//todo 处理同名文件夹，同名文件三个属性都是重合的。。。
        // Keyed by bucket display name, so two folders that share a name are merged into one
        // entry.
        Map<String, AlbumModel> albumCoverMap = new HashMap<>();


        // No sort order is given here, so the provider's own order decides which row comes last
        // and becomes a cover.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                mimeTypeSelection(), mimeTypeSelectionArgs(),
                null);
        try {

            // No rows at all returns an empty map without the recent-pictures entry.
            if (cursor == null || !cursor.moveToNext()) {
                return new HashMap<>();
            }

            //近期项目永远存在
            cursor.moveToLast();
            // Once any row exists, the recent entry is always present, even if every row is
            // filtered out; it then has count 0 and a null cover.
            AlbumModel recentAlbumCoverModel = new AlbumModel(GPCI18NHelper.getString("ops_a_recent_pictures"), 0, null,true);
            recentAlbumCoverModel.setOrder(10);
            albumCoverMap.put(
                    GPCI18NHelper.getString("ops_a_recent_pictures"),recentAlbumCoverModel);

            do {
                int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // 1024 * 10 is 10240 bytes, so a 9,000-byte file is skipped entirely: it counts
                // neither toward recent nor toward its bucket.
                if (size < 1024 * 10) {//小于10KB的文件要过滤掉
                    continue;
                }
                recentAlbumCoverModel.increaseCount();


                String bf = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                // These models carry only type, path, id and date; name, size and uri are left
                // unset, unlike those from creatPhotoModel().
                PhotoModel photoModel = new PhotoModel();
                photoModel.setType("image");
                String absoluteFileSystemPath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                photoModel.setAbsoluteFileSystemPath(absoluteFileSystemPath);

                long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                photoModel.setId(photoId);

                String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                photoModel.setDateAdded(dateAdded);


                // The first accepted row in the backward walk becomes the recent cover.
                if(recentAlbumCoverModel.getPhotoModel() == null){
                    recentAlbumCoverModel.setPhotoModel(photoModel);
                }

                // A photo with no bucket name is counted in recent only.
                if (TextUtils.isEmpty(bf)) {
                    continue;
                }

                AlbumModel albumCover;
                // An existing album keeps the cover it got first and only gains to its count.
                if (albumCoverMap.containsKey(bf)) {
                    albumCover = albumCoverMap.get(bf);
                    if (albumCover != null) {
                        if(albumCover.getPhotoModel()==null){
                            albumCover.setPhotoModel(photoModel);
                        }
                        albumCover.increaseCount();
                    }

                } else {
                    // A new album starts with count 1 and this photo as its cover.
                    albumCover = new AlbumModel(bf, 1, photoModel,false);
                    albumCover.setPhotoModel(photoModel);
                    albumCoverMap.put(bf, albumCover);
                }
            } while (cursor.moveToPrevious());
            return albumCoverMap;

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }

        }
        // After an exception, the map built up to that point is returned as is.
        return albumCoverMap;
    }


    /**
     * 按相册获取图片
     */
    public List<PhotoModel> getAlbum(String BUCKET_DISPLAY_NAME) {
        // Unlike the other queries, this one is not limited to the five listed types: it matches
        // the bucket name exactly and excludes only gif.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                QUERY_COLUMN,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Images.Media.MIME_TYPE + "<>?",
                new String[]{BUCKET_DISPLAY_NAME,MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")},
                MediaStore.Images.Media.DATE_ADDED);
        try {
            if (cursor == null || !cursor.moveToNext()) {
                return new ArrayList<>();
            }
            List<PhotoModel> photos = new ArrayList<>();
            cursor.moveToLast();//指针移到末尾，使遍历的时候是从新->老
            do {
                PhotoModel photoModel = creatPhotoModel(cursor);
                //MediaStore.Images.Media.SIZE会有为0的情况， 需要排除
                if(photoModel != null){
                    photos.add(photoModel);
                }

            } while (cursor.moveToPrevious());
            return photos;

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        // Reached only after an exception; no partial list is returned.
        return new ArrayList<>();
    }
}
