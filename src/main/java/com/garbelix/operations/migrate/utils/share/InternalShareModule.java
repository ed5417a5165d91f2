package com.garbelix.operations.migrate.utils.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.IO;
import com.garbelix.util.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares a picture from the web: it is downloaded into the gallery and offered to the system share
 * sheet.
 */
public class InternalShareModule implements Module {

    private static final String TAG = "InternalShareModule";

    private Context context;

    @Override
    public void onPreInit(Context context, Configuration config) {
        this.context = context;
    }

    public void shareImage(final String title, final String imageUrl, final OnShareResultListener listener) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                Uri image = saveToGallery(imageUrl);
                if (image == null) {
                    listener.onFailed("cannot download " + imageUrl);
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, image);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(send, title);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(chooser);
                    listener.onSuccess();
                } catch (Exception e) {
                    LogUtils.e(TAG, "no share sheet", e);
                    listener.onFailed(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private Uri saveToGallery(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE,
                    connection.getContentType() == null ? "image/jpeg" : connection.getContentType());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            in = connection.getInputStream();
            out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return uri;
        } catch (Exception e) {
            LogUtils.e(TAG, "saveToGallery " + imageUrl, e);
            return null;
        } finally {
            IO.close(in);
            IO.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
    }

    @Override
    public void onDestroy() {
    }
}
