/*
 * Keeps device identifiers (device UID, guest id, UIID, and the older ADID and UUID) in a
 * LocalStorage named `gpcsdk_device_file`. Reads of the device UID and UIID fall back to a second
 * store whose name comes from `GPCConstant.DEPRECATED_FIELD.getP9()`. The device UID is also
 * copied to a file in an external-storage folder named after the app package, but only when write
 * permission is granted and the media is mounted. Setters are synchronized and turn null into "",
 * so a stored value is never null.
 */
package com.garbelix.sdk.utils.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.FileUtils;
import com.garbelix.util.IOUtils;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * This class use to save some params in storage
 */
public class GPCDeviceStorage {
    /**
     * The same string serves as both the LocalStorage name and the external file name.
     */
    private static final String STORAGE_NAME = "gpcsdk_device_file";
    private static final String GUEST_ID = "guest_id";
    private static final String TAG = "GPCDeviceStorage";
    @Deprecated
    private LocalStorage deprecatedStorage;

    private LocalStorage storage;

    public GPCDeviceStorage(Context context) {
        // A null context is only logged; construction continues and passes that null on to both
        // stores.
        if (context == null) {
            LogUtils.e("GPCDeviceStorage", "context： null");
        }
        this.context = context;
        storage = new LocalStorage(context, STORAGE_NAME);

        // The legacy store name is decoded once, here, and is used by the fallbacks in the
        // getters.
        deprecatedStorage = new LocalStorage(context, GPCConstant.DEPRECATED_FIELD.getP9());
    }

    private Context context;

    @Deprecated
    public String getADID() {
        return storage.readString("ADID");
    }

    /**
     * Persist Device UID to some locations.
     *
     * @param deviceUID device Unique ID
     */
    private void persistUDID(String deviceUID) {
        try {
            // The checks run in this order: permission, then empty id, then mount state. Each one
            // returns silently, and any exception is logged, so this method never throws to its
            // callers.
            if (!PermissionsChecker.isWriteExternalStoragePermissionGranted(context)) {
                return;
            }
            if (TextUtils.isEmpty(deviceUID)) {
                return;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
                File file = new File(filePath);
                if (!file.exists()) {
                    // `mkdir` creates only the last folder level, and its result is not checked.
                    file.mkdir();
                }
                file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + STORAGE_NAME);
                LogUtils.d("GPCDeviceStorage", "sdcard path:" + file.getAbsolutePath());
                write(file, deviceUID);
                // After writing under the current name, the file with the legacy name in the same
                // folder is deleted.
                file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + GPCConstant.DEPRECATED_FIELD.getP9());
                FileUtils.deleteFile(file);
            }
        } catch (Exception exception) {
            LogUtils.e("GPCDeviceStorage", "", exception);
        }
    }

    private void write(File file, String data) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // `getBytes()` uses the platform default charset, which is the same charset the read
            // path uses when it rebuilds the string.
            fileOutputStream.write(data.getBytes());
            fileOutputStream.close();
            LogUtils.d("GPCDeviceStorage", "save id success");
        } catch (Exception e) {
            LogUtils.e("GPCDeviceStorage", "save id failed");
        }
    }

    private static final String DEVICE_UID = "deviceUID";

    /**
     * @return ExternalStorageUDID of currently.
     */
    public String getExternalStorageUDID() {
        String result = getExternalStorageUDID(STORAGE_NAME);
        // An empty result, whether from a missing file, missing permission, unmounted media or a
        // read error, leads to a second try with the legacy file name.
        if (TextUtils.isEmpty(result)) {
            result = getExternalStorageUDID(GPCConstant.DEPRECATED_FIELD.getP9());
        }
        return result;
    }

    /**
     * Get guestId
     *
     * @return guestId
     */
    public String getGuestId() {
        return storage.readString(GUEST_ID);
    }

    /**
     * Get deviceUID from Internal Storage
     *
     * @return String device Unique Id
     */
    public String getInternallStorageUDID() {
        String deviceUID = storage.readString(DEVICE_UID);
        // A stored "" counts as empty, so after `setDeviceUIDAtInternal(null)` this still returns
        // whatever the legacy store holds.
        if (TextUtils.isEmpty(deviceUID)) {
            deviceUID = deprecatedStorage.readString(DEVICE_UID);
        }
        return deviceUID;
    }

    public String getUIID() {
        String uiid = storage.readString("UIID");
        if (TextUtils.isEmpty(uiid)) {
            uiid = deprecatedStorage.readString("UIID");
        }
        return uiid;
    }

    @Deprecated
    public String getUUID() {
        return storage.readString("UUID");
    }

    @Deprecated
    public synchronized void setADID(String adid) {
        if (adid == null) {
            adid = "";
        }
        LogUtils.d("GPCDeviceStorage", "Storage ADID： " + adid);
        storage.writeString("ADID", adid);
    }

    public synchronized void setDeviceUID(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        // The internal store is written first. Because `persistUDID` returns early on "", a null
        // or empty id clears the internal value but leaves any existing external file unchanged.
        setDeviceUIDAtInternal(deviceUID);
        setDeviceUIDAtExternal(deviceUID);
    }

    /**
     * Persist deviceUID to External Storage.
     */
    public synchronized void setDeviceUIDAtExternal(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        LogUtils.d("GPCDeviceStorage", "External Storage setDeviceUID： " + deviceUID);
        persistUDID(deviceUID);
    }

    /**
     * Persist deviceUID to Internal Storage.
     *
     * @param deviceUID device UID
     */
    public synchronized void setDeviceUIDAtInternal(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        LogUtils.d("GPCDeviceStorage", "Internal Storage setDeviceUID： " + deviceUID);
        storage.writeString(DEVICE_UID, deviceUID);
    }

    /**
     * Store guestId .
     *
     * @param guestId guestId.
     */
    public synchronized void setGuestId(String guestId) {
        if (guestId == null) {
            guestId = "";
        }
        LogUtils.d("GPCDeviceStorage", "Storage guestId： " + guestId);
        storage.writeString(GUEST_ID, guestId);
    }

    public synchronized void setUIID(String uiid) {
        if (uiid == null) {
            uiid = "";
        }
        LogUtils.d("GPCDeviceStorage", "Storage UIID： " + uiid);
        storage.writeString("UIID", uiid);
    }

    @Deprecated
    public synchronized void setUUID(String uuid) {
        if (uuid == null) {
            uuid = "";
        }
        LogUtils.d("GPCDeviceStorage", "Storage uuid： " + uuid);
        storage.writeString("UUID", uuid);
    }

    /**
     * Get ExternalStorageUDID
     */
    public String getExternalStorageUDID(String fileName) {
        // Every failure path returns "" rather than null, so callers can test the result with
        // `TextUtils.isEmpty`.
        if (!PermissionsChecker.isWriteExternalStoragePermissionGranted(context)) {
            return "";
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + fileName);
        LogUtils.d("GPCDeviceStorage", "sdcard path:" + file.getAbsolutePath());
        if (!file.exists()) {
            LogUtils.e("GPCDeviceStorage", "file do not file.");
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from `available()`, and the whole file is read as one string.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            String deviceUID = new String(buffer);
            LogUtils.d("GPCDeviceStorage", "restore udid:" + deviceUID);
            return deviceUID;
        } catch (Exception e) {
            LogUtils.e("GPCDeviceStorage", "restore udid fail!");
            LogUtils.e("GPCDeviceStorage", "", e);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return "";
    }
}
