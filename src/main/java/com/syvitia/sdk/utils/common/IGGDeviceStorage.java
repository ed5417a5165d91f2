/*
 * Stores the device UID in two places: a LocalStorage named IGGSDK_deviceUID_file, and a file of
 * the same name under <external storage>/<app package>/. setDeviceUID writes the internal copy
 * first and then the external one, while each getter reads only its own copy. External access
 * needs write permission and mounted media; otherwise reads return "" and writes do nothing. Every
 * setter is synchronized on the instance and stores null as "".
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.syvitia.util.DeviceUtil;
import com.syvitia.util.IOUtils;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 用来在本地记录设备码.
 */
public class IGGDeviceStorage {
    private static final String TAG = "IGGDeviceStorage";
    private static final String DEVICE_UID = "deviceUID";
    private static final String STORAGE_NAME = "IGGSDK_deviceUID_file";

    private LocalStorage storage;
    private Context context;


    /**
     * 设备储存单元
     * @param context 上下文
     */
    public IGGDeviceStorage(Context context) {
        // A null context is only logged and is still passed on to LocalStorage and later
        // permission checks.
        if (context == null) {
            LogUtils.e(TAG, "context： null");
        }

        this.context = context;
        this.storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * 读取Internal Storage 的deviceUID.
     * @return Internal Storage的deviceUID
     */
    public  String getInternallStorageUDID() {
        return this.storage.readString(DEVICE_UID);
    }

    public  String getExternalStorageUDID() {
        // "" is returned both when permission is missing and when no file exists, so callers can't
        // tell these cases apart.
        if (!PermissionsChecker.isWriteExternalStoragePermissionGranted(this.context)) {
            return "";
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String packageName = DeviceUtil.getAppPackageName(this.context);
            File xfile = new File(Environment.getExternalStorageDirectory() + "/" + packageName + "/" + STORAGE_NAME);
            LogUtils.i(TAG, "sdcard path:" + xfile.getAbsolutePath());
            if (xfile.exists()) {
                String id = "";
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(xfile);
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    // Bytes are decoded with the platform default charset, matching getBytes() in
                    // write.
                    id = new String(buffer);
                    LogUtils.i(TAG, "restore udid:" + id);
                } catch (Exception e) {
                    LogUtils.e(TAG, "restore udid fail!");
                    LogUtils.e(TAG, "", e);
                } finally {
                    IOUtils.closeQuietly(fis);
                }
                // Still "" if opening or reading failed, since the exception is only logged.
                return id;
            } else {
                LogUtils.e(TAG, "file do not file.");
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 保存deviceUID到Internal Storage与External Storage.
     * @param deviceUID 设备码
     */
    public  synchronized void setDeviceUID(String deviceUID) {
        // Normalizing here hands "" to both stores, but persistUDID skips empty values, so an
        // empty UID clears only the internal copy and leaves any existing external file as it was.
        if (null == deviceUID) deviceUID = "";
        setDeviceUIDAtInternal(deviceUID);
        // Runs after the internal write, and catches its own exceptions, so an external failure
        // never undoes or blocks the internal value.
        setDeviceUIDAtExternal(deviceUID);
    }

    public  synchronized void setDeviceUIDAtInternal(String deviceUID) {
        if (null == deviceUID) deviceUID = "";
        LogUtils.i(TAG, "Internal Storage setDeviceUID： " + deviceUID);
        this.storage.writeString(DEVICE_UID, deviceUID);
    }

    public  synchronized void setDeviceUIDAtExternal(String deviceUID) {
        if (null == deviceUID) deviceUID = "";
        LogUtils.i(TAG, "External Storage setDeviceUID： " + deviceUID);
        persistUDID(deviceUID);
    }

    /**
     * Deprecated values are kept under the keys "UUID" and "ADID" in the same LocalStorage as the
     * UID.
     */
    @Deprecated
    public  synchronized void setUUID(String uuid) {
        if (null == uuid) uuid = "";
        LogUtils.i(TAG, "Storage uuid： " + uuid);
        this.storage.writeString("UUID", uuid);
    }

    @Deprecated
    public String getUUID() {
        return  this.storage.readString("UUID");
    }

    @Deprecated
    public  synchronized void setADID(String adid) {
        if (null == adid) adid = "";
        LogUtils.i(TAG, "Storage ADID： " + adid);
        this.storage.writeString("ADID", adid);
    }

    @Deprecated
    public String getADID() {
        return this.storage.readString("ADID");
    }

    public String getUIID() {
        return this.storage.readString("UIID");
    }

    /**
     * Set UIID.
     */
    public synchronized void setUIID(String uiid) {
        if (null == uiid) uiid = "";
        LogUtils.i(TAG, "Storage UIID： " + uiid);
        this.storage.writeString("UIID", uiid);
    }

    /**
     * 保存设备码.
     * @param deviceUID 设备码
     */
    private void persistUDID(String deviceUID) {
        try {
            if (!PermissionsChecker.isWriteExternalStoragePermissionGranted(this.context)) {
                return;
            }

            // An empty UID is never written to the file.
            if (TextUtils.isEmpty(deviceUID)) {
                return;
            }

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
                File fileDir = new File(dirPath);
                if (!fileDir.exists()) {
                    // mkdir creates only the last directory level and its result is ignored; if
                    // the directory is still missing, opening the file fails and write logs the
                    // failure.
                    fileDir.mkdir();
                }

                File mkfile = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + STORAGE_NAME);
                LogUtils.i(TAG, "sdcard path:" + mkfile.getAbsolutePath());
                write(mkfile, deviceUID);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * FileOutputStream truncates the file, so the new UID replaces the old one rather than being
     * appended; any failure is only logged.
     */
    private void write(File file, String deviceUID) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(deviceUID.getBytes());
            fos.close();
            LogUtils.i(TAG, "save id success");
        } catch (Exception e) {
            LogUtils.e(TAG, "save id failed");
        }
    }
}
