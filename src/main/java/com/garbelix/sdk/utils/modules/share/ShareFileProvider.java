package com.garbelix.sdk.utils.modules.share;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.garbelix.sdk.utils.modules.PathModule;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the images that InternalShareModule downloads to the app the user shares them with. From
 * Android 7 a file URI may not leave the app, so the share carries a content URI of this provider
 * and a read grant. It serves files of the SDK temp folder alone, read-only.
 */
public class ShareFileProvider extends ContentProvider {

    static Uri uriFor(Context context, File file) throws PackageManager.NameNotFoundException {
        String authority = context.getPackageManager().getProviderInfo(new ComponentName(context, ShareFileProvider.class), 0).authority;
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath(file.getName()).build();
    }

    private File file(Uri uri) {
        // The same temp folder as ModulesManager.pathModule(), also when the SDK isn't started.
        PathModule paths = new PathModule();
        paths.onPreInit(getContext(), null);
        return new File(paths.getTempDir(), new File(uri.getLastPathSegment()).getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
