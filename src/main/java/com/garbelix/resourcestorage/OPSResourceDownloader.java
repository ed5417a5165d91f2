/*
 * Resolves a stored resource to a local file path. download first looks for a database row with
 * the same download key whose file still exists and whose validity period has not run out, and
 * returns that path at once. Otherwise it gets a storage token and, on an executor thread, fetch
 * streams the file from the statics host into the media folder. It then inserts a row whose
 * validity comes from the Cache-Control max-age, trims the cache and reports the path. Errors
 * reach the listener with a null path.
 */
package com.garbelix.resourcestorage;

import android.text.TextUtils;

import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.storagev2.StorageServiceAGImplV2;
import com.garbelix.operations.storagev2.listener.StorageGetTokenListener;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.IO;
import com.garbelix.resourcestorage.bean.OPSResourcePack;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gives the local file of a stored resource: a still-valid cached copy, or a fresh download from
 * the statics host with a storage token (kept for the max-age the host sends).
 */
public class OPSResourceDownloader {

    private static final String TAG = "OPSResourceDownloader";

    /**
     * The resource has no download key.
     */
    public static final String ERROR_NO_KEY = "720401";
    /**
     * The download failed; the HTTP status or -1 is the underlying error.
     */
    public static final String ERROR_DOWNLOAD = "720402";

    /**
     * A missing key or a cache hit is reported on the caller's thread; a download result comes on
     * the executor thread.
     */
    public interface OPSResourceDownloadListener {
        /**
         * localPath is null when the exception occurred.
         */
        void onComplete(GPCException exception, String localPath);
    }

    public void download(final OPSResource resource, final OPSResourceDownloadListener listener) {
        // A null resource is reported like a missing key; the listener itself is called
        // unconditionally and so must not be null.
        if (resource == null || TextUtils.isEmpty(resource.getDownloadKey())) {
            listener.onComplete(GPCException.exception(ERROR_NO_KEY), null);
            return;
        }
        DBResource query = new DBResource();
        query.setFileKey(resource.getDownloadKey());
        DBResource row = ModulesManager.getDataBaseModule().getResourceDao().query(query);
        // The row alone is not enough: if the file was deleted since, the resource is downloaded
        // again.
        if (row != null && !TextUtils.isEmpty(row.getLocalPath()) && new File(row.getLocalPath()).exists()) {
            OPSResourcePack cached = new OPSResourcePack();
            // OPSResourcePack only judges the stored validity period here; an expired row falls
            // through to a download.
            cached.setValidityPeriod(row.getValidityPeriod());
            if (cached.isValidityPeriod()) {
                listener.onComplete(GPCException.noneException(), row.getLocalPath());
                return;
            }
        }
        new StorageServiceAGImplV2().getToken(new StorageGetTokenListener() {
            @Override
            public void onCompleted(final GPCException exception, final String token) {
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                    return;
                }
                // fetch does blocking HTTP and file I/O, so it runs on the executor rather than on
                // the token callback's thread.
                ExcutorUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        fetch(resource, token, listener);
                    }
                });
            }
        });
    }

    private void fetch(OPSResource resource, String token, OPSResourceDownloadListener listener) {
        String base = ModulesManager.getFamilyUrlManager().getStaticsUrl("statics-global").URL();
        File dir = new File(ModulesManager.pathModule().getResourceStorageMediaPath());
        // Characters other than letters, digits, dot, underscore and hyphen become underscores:
        // the key a/b c.png is stored as a_b_c.png.
        File file = new File(dir, resource.getDownloadKey().replaceAll("[^A-Za-z0-9._-]", "_"));
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Only the token is URL-encoded; the download key is appended to the path as it is.
            connection = (HttpURLConnection) new URL(base + "/" + resource.getDownloadKey()
                    + "?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
            int code = connection.getResponseCode();
            // Any status but 200 fails before a file is opened: a 404 gives ERROR_DOWNLOAD with an
            // underlying exception of code 404.
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onComplete(GPCException.exception(ERROR_DOWNLOAD).underlyingException(GPCException.exception("" + code)), null);
                return;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();

            OPSResourcePack pack = new OPSResourcePack();
            pack.setMaxAge(maxAgeOf(connection.getHeaderField("Cache-Control")));
            DBResource row = new DBResource();
            row.setFileKey(resource.getDownloadKey());
            row.setResourceId(resource.getResourceId());
            row.setType(resource.getType());
            row.setLocalPath(file.getAbsolutePath());
            row.setValidityPeriod(pack.getValidityPeriod());
            // The row goes in before the cache is trimmed, so the new file counts against the
            // limit.
            ModulesManager.getDataBaseModule().getResourceDao().insert(row);
            ModulesManager.getResourceStorageModule().getResourceCacheHelper().trim();
            listener.onComplete(GPCException.noneException(), file.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.e(TAG, "download " + resource.getDownloadKey(), e);
            listener.onComplete(GPCException.exception(ERROR_DOWNLOAD).underlyingException(GPCException.exception("-1")), null);
        } finally {
            IO.close(in);
            IO.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * "max-age=600" gives "600"; without it the pack's default applies.
     */
    private static String maxAgeOf(String cacheControl) {
        if (cacheControl != null) {
            // Directives are split on commas and trimmed, so "no-cache, max-age=60" gives 60. The
            // first max-age wins, and the value is not checked to be a number.
            for (String part : cacheControl.split(",")) {
                String item = part.trim();
                if (item.startsWith("max-age=")) {
                    return item.substring("max-age=".length());
                }
            }
        }
        return null;
    }
}
