/*
 * Starts an upload in one of two modes fixed by the constructor. With no file path, upload
 * registers a ResourceUploader with the resource storage module and opens a picker screen, passing
 * it only the registration key: the single-pick screen for AVATAR, the upload screen otherwise.
 * With a path, it wraps that file as a PhotoModel and runs the upload on an executor, handing the
 * result to the uploader's onResult. Either way the listener goes to the ResourceUploader.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.resourcestorage.ui.PickerController;
import com.garbelix.sdk.error.GPCException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads the game's resources to the storage: pictures the user picks (an avatar is picked alone
 * and cropped), or a file the game already has.
 */
public class OPSResourceUploader {

    public interface OPSResourceUploadListener {
        void onUploading(OPSResourceTask task);

        /**
         * Called once; resources holds what was stored, even when some files failed.
         */
        void onComplete(GPCException exception, List<OPSResource> resources);
    }

    private final Activity activity;
    private final OPSUploadScene scene;
    private final String uniqueIdentifier;
    private final String filePath;
    private final Map<String, String> payload;

    /**
     * Picker mode: with no path or payload, the type becomes IMAGE.
     */
    public OPSResourceUploader(Activity activity, OPSUploadScene scene, String uniqueIdentifier) {
        this(activity, scene, uniqueIdentifier, null, null);
    }

    /**
     * File mode: the scene is always BLUEPRINT and the type FILE.
     */
    public OPSResourceUploader(Activity activity, String filePath, String uniqueIdentifier, Map<String, String> payload) {
        this(activity, OPSUploadScene.BLUEPRINT, uniqueIdentifier, filePath, payload);
    }

    private OPSResourceUploader(Activity activity, OPSUploadScene scene, String uniqueIdentifier, String filePath,
                                Map<String, String> payload) {
        this.activity = activity;
        this.scene = scene;
        this.uniqueIdentifier = uniqueIdentifier;
        this.filePath = filePath;
        this.payload = payload;
    }

    public void upload(OPSResourceUploadListener listener) {
        final ResourceUploader uploader = new ResourceUploader(scene,
                filePath == null ? OPSUploadType.IMAGE : OPSUploadType.FILE, uniqueIdentifier, payload, listener);
        // Registration must happen before a picker starts, because the screens receive only this
        // key.
        uploader.setKey(ModulesManager.getResourceStorageModule().registerResourceUploader(uploader));
        if (filePath == null) {
            if (scene == OPSUploadScene.AVATAR) {
                PickerController.startSinglePick(activity, uploader.getKey());
            } else {
                PickerController.startUpload(activity, uploader.getKey());
            }
            return;
        }
        // The PhotoModel is built on the calling thread; only the upload runs on the executor.
        final PhotoModel file = new PhotoModel();
        file.setAbsoluteFileSystemPath(filePath);
        file.setName(new File(filePath).getName());
        file.setInternalFile(true);
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<PhotoModel> files = new ArrayList<>();
                files.add(file);
                // The return value of upload goes to onResult on the same executor thread.
                uploader.onResult(uploader.upload(files));
            }
        });
    }
}
