package com.garbelix.sdk.utils.modules.cache;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Hands out the file caches of the SDK features; each cache is a folder with one file per key.
 */
public class CacheModule implements Module {
    private static final String TAG = "CacheModule";

    private static final String UGC_CACHE_DIR = "ugc";

    /**
     * Agreement signing states, in the folder PathModule names for them (the file name is the
     * key, so files there can also be deleted by name).
     */
    public ICache createSigningStatusCache() {
        return new FileCache(ModulesManager.pathModule().getAgreementSigningResponseCachePath());
    }

    /**
     * User generated content policies.
     */
    public ICache createUGCCache() {
        return new FileCache(ModulesManager.pathModule().getDataCachePath() + UGC_CACHE_DIR + File.separator);
    }

    static class FileCache implements ICache {
        private final String dir;

        FileCache(String dir) {
            this.dir = dir;
        }

        @Override
        public String read(String key) {
            File file = new File(dir + key);
            if (!file.exists()) {
                return "";
            }
            return FileUtils.readTxtFile(file.getAbsolutePath());
        }

        @Override
        public void write(String key, String value) {
            if (!FileUtils.writeToFile(dir + key, value.getBytes(StandardCharsets.UTF_8))) {
                LogUtils.e(TAG, "write cache failed:" + key);
            }
        }
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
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
