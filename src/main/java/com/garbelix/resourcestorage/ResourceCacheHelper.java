package com.garbelix.resourcestorage;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the downloaded resources (in the resource storage media folder) to a number of files,
 * dropping the oldest first.
 */
public class ResourceCacheHelper {

    private static final String TAG = "ResourceCacheHelper";

    /**
     * Counts files, not bytes. It defaults to 100, and b() changes it.
     */
    private int capacity = 100;

    private File dir() {
        return new File(ModulesManager.pathModule().getResourceStorageMediaPath());
    }

    /**
     * Cleans the cache: every downloaded file is deleted.
     */
    public void a() {
        File[] files = dir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are left alone, and a failed delete is logged while the rest continue.
            if (file.isFile() && !file.delete()) {
                LogUtils.e(TAG, "cannot delete " + file);
            }
        }
    }

    /**
     * Sets how many files the cache keeps and trims it to that.
     */
    public void b(int capacity) {
        this.capacity = capacity;
        trim();
    }

    /**
     * Oldest modification time goes first: 103 files with capacity 100 lose the 3 oldest. At or
     * under capacity, nothing is touched.
     */
    public void trim() {
        File[] files = dir().listFiles();
        if (files == null || files.length <= capacity) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // A negative capacity counts as 0, so every entry is deleted.
        for (int i = 0; i < files.length - Math.max(capacity, 0); i++) {
            if (!files[i].delete()) {
                LogUtils.e(TAG, "cannot delete " + files[i]);
            }
        }
    }
}
