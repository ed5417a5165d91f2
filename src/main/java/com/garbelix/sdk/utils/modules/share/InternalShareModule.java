/*
 * Runs the download through SDKTask, then builds and starts a chooser on the main looper and
 * reports the outcome to the caller's listener. The file is written to the SDK temp folder and
 * handed out through ShareFileProvider as a content URI with a read grant. The context stored by
 * onPreInit is only a fallback when the configuration has no main activity.
 */
package com.garbelix.sdk.utils.modules.share;

import android.content.Context;
import android.content.Intent;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.IOUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares an image through the system share sheet: the image is downloaded to the SDK temp folder
 * first, then offered to the apps that take images.
 */
public class InternalShareModule implements Module {
    private static final String TAG = "InternalShareModule";

    private Context context;

    /**
     * The listener is called on the main thread: onSuccess once the share sheet is shown,
     * onFailed when the image cannot be downloaded or no activity can be started.
     */
    public void shareImage(final String title, final String imageURL, final OnShareResultListener listener) {
        // One task object both runs the download and later posts the result handling to the main
        // looper.
        final SDKTask task = new SDKTask();
        task.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<File>() {
            @Override
            public File run() throws Exception {
                return download(imageURL);
            }
        }, new SDKTask.SDKTaskResultListener<File>() {
            @Override
            public void onResult(final com.garbelix.sdk.error.GPCException e, final File file) {
                task.excuteInMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        // A task error or a missing file ends here with onFailed, and no chooser
                        // is built.
                        if (e.isOccurred() || file == null) {
                            listener.onFailed("download image failed:" + imageURL);
                            return;
                        }
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            // uriFor throws when ShareFileProvider cannot be found in the package,
                            // and the catch below turns that into onFailed.
                            intent.putExtra(Intent.EXTRA_STREAM, ShareFileProvider.uriFor(getShareContext(), file));
                            // Without this grant, the receiving app could not open the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_TITLE, title);
                            Intent chooser = Intent.createChooser(intent, title);
                            // NEW_TASK lets the chooser start even when the share context is not
                            // an activity, such as the module or application context.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getShareContext().startActivity(chooser);
                            listener.onSuccess();
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "shareImage", ex);
                            listener.onFailed(ex.getMessage());
                        }
                    }
                });
            }
        });
    }

    private Context getShareContext() {
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        // The main activity is preferred, so the chooser opens over the game screen.
        if (configuration.getMainActivity() != null) {
            return configuration.getMainActivity();
        }
        return context != null ? context : ModulesManager.getContext();
    }

    private File download(String imageURL) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageURL).openConnection();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = connection.getInputStream();
            // The name always ends in .png, matching the type that ShareFileProvider reports for
            // every URI.
            File file = new File(ModulesManager.pathModule().getTempDir(), "share_" + System.currentTimeMillis() + ".png");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which stops the copy loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file;
        } finally {
            // The streams are closed and the connection is released on every path, including when
            // opening or copying throws.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            connection.disconnect();
        }
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }
}
