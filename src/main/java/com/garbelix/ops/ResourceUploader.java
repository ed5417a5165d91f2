/*
 * Uploads picks one file at a time to the storage service. It holds each file's thread on a latch
 * until the storage callback arrives, and forwards progress to the listener as it comes. When the
 * pick ends, it reports everything stored through a single report call. The list of stored
 * resources, the set of stored paths and the last storage error are shared between the uploading
 * thread and the thread that ends the pick, so reads and writes of the first two happen under the
 * instance lock.
 */
package com.garbelix.ops;

import android.text.TextUtils;

import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.storagev2.IStorageServiceV2;
import com.garbelix.operations.storagev2.StorageServiceAGImplV2;
import com.garbelix.operations.storagev2.bean.StorageUploaderBean;
import com.garbelix.operations.storagev2.listener.StorageUploaderListener;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.JsonUtils;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;
import com.garbelix.resourcestorage.OPSResourceUploader;
import com.garbelix.resourcestorage.bean.OPSResourcePack;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Stores the picks of one resource upload and reports them to the game. The picker screen calls
 * upload on a worker thread, then onResult (null: cancelled) or onFailure; picks that reach
 * onResult without having been uploaded (a cropped avatar) are uploaded there first. Each stored
 * file is recorded in the resource table.
 */
public class ResourceUploader {

    private static final String TAG = "ResourceUploader";

    /**
     * The user left the picker without a pick.
     */
    public static final String ERROR_CANCELLED = "720301";
    /**
     * The picker failed.
     */
    public static final String ERROR_PICK_FAILED = "720302";
    /**
     * The storage answered without a resource.
     */
    public static final String ERROR_BAD_ANSWER = "720303";

    private final OPSUploadScene scene;
    private final OPSUploadType type;
    private final String uniqueIdentifier;
    private final Map<String, String> payload;
    private final OPSResourceUploader.OPSResourceUploadListener listener;
    private final IStorageServiceV2 storage;
    /**
     * uploaded holds the stored resources in store order. uploadedPaths holds their paths as
     * String.valueOf, so a null path is kept as "null" and matched the same way in onResult.
     */
    private final List<OPSResource> uploaded = new ArrayList<>();
    private final Set<String> uploadedPaths = new HashSet<>();
    /**
     * Set by storage failures and bad answers. Each one replaces the previous, so only the latest
     * survives for report.
     */
    private GPCException lastError;
    /**
     * The name under which the resource storage module holds this uploader. report unregisters it.
     */
    private String key;

    public ResourceUploader(OPSUploadScene scene, OPSUploadType type, String uniqueIdentifier, Map<String, String> payload,
                            OPSResourceUploader.OPSResourceUploadListener listener) {
        this.scene = scene;
        this.type = type;
        this.uniqueIdentifier = uniqueIdentifier;
        this.payload = payload;
        this.listener = listener;
        this.storage = new StorageServiceAGImplV2();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Blocks until every file has been stored or has failed; returns the stored ones.
     */
    public ArrayList<PhotoModel> upload(List<PhotoModel> photos) {
        // Files go one after another, because uploadOne waits for each before the next starts. A
        // failed file is left out and the loop continues. After an interruption the flag is set
        // again, so every later await also returns false at once.
        ArrayList<PhotoModel> stored = new ArrayList<>();
        for (PhotoModel photo : photos) {
            if (uploadOne(photo)) {
                stored.add(photo);
            }
        }
        return stored;
    }

    private boolean uploadOne(final PhotoModel photo) {
        final String path = photo.getAbsoluteFileSystemPath();
        final OPSResourceTask task = new OPSResourceTask();
        task.setType(type);
        task.setLocalPath(path);
        task.setId(uniqueIdentifier);
        // One-slot array so the anonymous listener can hand the parsed result back to this thread.
        final OPSResourcePack[] result = new OPSResourcePack[1];
        // Counted down once, by onSuccess or by onFailure. The await below blocks until then.
        final CountDownLatch done = new CountDownLatch(1);

        StorageUploaderBean bean = new StorageUploaderBean();
        bean.setFilePath(path);
        // Without a pick name, the last path segment is used; for example, /sdcard/DCIM/a.jpg
        // gives a.jpg.
        bean.setFileName(TextUtils.isEmpty(photo.getName()) ? new File(String.valueOf(path)).getName() : photo.getName());
        bean.setScene(scene.getUsage());
        // A null payload map becomes "{}".
        bean.setPayload(JsonUtils.map2JsonString(payload));
        storage.upload(bean, new StorageUploaderListener() {
            @Override
            public void onStart() {
                listener.onUploading(packOf(path, 0).getOPSResourceTask());
            }

            @Override
            public void onProgress(long totalSize, long totalUploaded) {
                // Skipped when the total is zero or unknown, which avoids dividing by zero. For
                // example, 250 of 1000 bytes reports 25.
                if (totalSize > 0) {
                    listener.onUploading(packOf(path, totalUploaded * 100f / totalSize).getOPSResourceTask());
                }
            }

            @Override
            public void onSuccess(String body) {
                // The result is stored before countDown, so the waiting thread sees it once await
                // returns.
                result[0] = parse(path, body);
                done.countDown();
            }

            @Override
            public void onFailure(GPCException exception) {
                // result[0] stays null, so uploadOne returns false and this error may be reported
                // later.
                lastError = exception;
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        // Null means the storage failed or its answer could not be parsed. lastError already holds
        // the reason.
        if (result[0] == null) {
            return false;
        }
        // The table row is written before the resource counts as uploaded.
        record(result[0]);
        synchronized (this) {
            uploaded.add(result[0].getOPSResource());
            uploadedPaths.add(String.valueOf(path));
        }
        return true;
    }

    private OPSResourcePack packOf(String path, float progress) {
        OPSResourcePack pack = new OPSResourcePack();
        pack.setType(type);
        pack.setLocalPath(path);
        pack.setId(uniqueIdentifier);
        pack.setUniqueIdentifier(uniqueIdentifier);
        pack.setPayload(payload);
        pack.setProgress(progress);
        return pack;
    }

    /**
     * The storage answers {"error":{"code":0},"data":{"resource_id":..,"key":..,"status":..,
     * "max_age":..}}.
     */
    private OPSResourcePack parse(String path, String body) {
        GeneralResponse response = GeneralResponse.generator(body);
        try {
            // A non-success envelope becomes ERROR_BAD_ANSWER, wrapping the storage's own error as
            // the underlying cause.
            if (!response.isSuccess()) {
                lastError = GPCException.exception(ERROR_BAD_ANSWER).underlyingException(response.createException());
                return null;
            }
            JSONObject data = new JSONObject(response.getData());
            OPSResourcePack pack = packOf(path, 100);
            // A missing resource_id makes getString throw, which ends in the bad-answer catch. The
            // other fields are optional and default to "".
            pack.setResourceId(data.getString("resource_id"));
            pack.setFileKey(data.optString("key"));
            pack.setStatus(data.optString("status"));
            pack.setMaxAge(data.optString("max_age"));
            return pack;
        } catch (Exception e) {
            LogUtils.e(TAG, "bad storage answer: " + body, e);
            lastError = GPCException.exception(ERROR_BAD_ANSWER);
            return null;
        }
    }

    private void record(OPSResourcePack pack) {
        DBResource row = new DBResource();
        row.setFileKey(pack.getFileKey());
        row.setResourceId(pack.getResourceId());
        row.setLocalPath(pack.getLocalPath());
        row.setStatusStr(pack.getStatusStr());
        row.setType(pack.getType());
        row.setValidityPeriod(pack.getValidityPeriod());
        ModulesManager.getDataBaseModule().getResourceDao().insert(row);
    }

    public void onResult(final ArrayList<PhotoModel> photos) {
        if (photos == null) {
            // A null list means the user left without a pick.
            report(GPCException.exception(ERROR_CANCELLED));
            return;
        }
        final List<PhotoModel> pending = new ArrayList<>();
        synchronized (this) {
            for (PhotoModel photo : photos) {
                // Uses the same String.valueOf form as uploadOne, so only picks whose paths were
                // never stored are sent now.
                if (!uploadedPaths.contains(String.valueOf(photo.getAbsoluteFileSystemPath()))) {
                    pending.add(photo);
                }
            }
        }
        if (pending.isEmpty()) {
            // Everything was stored earlier, so the report is made right away on this thread.
            report(null);
            return;
        }
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                upload(pending);
                // Runs after the pending files finish, so the report includes both earlier and new
                // resources.
                report(null);
            }
        });
    }

    public void onFailure() {
        report(GPCException.exception(ERROR_PICK_FAILED));
    }

    /**
     * Anything stored counts as success; otherwise the last storage error is reported.
     */
    private void report(GPCException error) {
        // Unregisters before notifying, so the module no longer holds this uploader when the
        // listener runs.
        ModulesManager.getResourceStorageModule().unregisterResourceUploader(key);
        List<OPSResource> resources;
        synchronized (this) {
            // The copy is taken under the lock, so the listener's list does not change if uploads
            // continue.
            resources = new ArrayList<>(uploaded);
        }
        if (error == null) {
            // An explicit error always wins. Otherwise any stored resource means success; for
            // example, 2 of 3 stored gives noneException with 2 resources. With nothing stored,
            // lastError is reported, or success with an empty list if no error was recorded.
            error = !resources.isEmpty() || lastError == null ? GPCException.noneException() : lastError;
        }
        listener.onComplete(error, resources);
    }
}
