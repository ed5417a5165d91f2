/*
 * Works out the device registration id during async init and publishes it through the data center
 * module. With no valid session, an emulator gets a UUID-based id. Otherwise the id is restored
 * from the internal and external copies kept by IGGDeviceStorage, or it is generated from the
 * advertising id, falling back to a UUID, and persisted as JSON. Restoring also converts the older
 * comma-separated "key=value" format to JSON and keeps the two storage copies in step. onPreInit
 * must run before onAsyncInit, which creates the storage that the private methods write through.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.bean.IGGDeviceIdInfo;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.util.EmulatorDetector;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdModule implements Module {

    private static final String TAG = "DeviceIdModule";

    private Context context;
    /**
     * Null until onAsyncInit creates it; the restore, generate and repair paths all read or write
     * through it.
     */
    private IGGDeviceStorage deviceStorage = null;

    /**
     * 用于更新设备关系的助手类.
     */
    public static class IGGUpdateDeviceIdHelper {
        /**
         * 从旧数据生成 DeviceIdInfo，切记，旧数据是不带在JSON中的。<br>
         * 注意:旧数据生成后，还要将新的数据保存到Pref中
         * 
         * @param oldData 旧数据，不带JSON格式数据
         * @return 新的数据，如果是JSON数据则返回null
         */
        public static IGGDeviceIdInfo createDeviceIdInfoFromOlderData(String oldData) {
            // Any valid JSON string counts as the new format and yields null; any other string,
            // even one with no "key=value" pair, is parsed as the old format.
            boolean usingOlderData = true;

            // 如果字符串不能解析，就当成是旧样式
            try {
                new JSONObject(oldData);
                usingOlderData = false;
            } catch (JSONException e) {
                // do nothing here
            }

            if (!usingOlderData) {
                return null;
            }

            // 自旧数据中转换
            String uuid = "";
            String gaid = "";
            // Example: "uuid=abc,gaid=xyz" sets uuid to "abc" and gaid to "xyz". Segments that do
            // not split into exactly two parts, such as "uuid" or "a=b=c", are skipped, as are
            // unknown keys, and a repeated key keeps its last value.
            String[] sub = oldData.split(","); // 自旧数据中拆分
            for (int i = 0; i < sub.length; i++) {
                String[] tempSub = sub[i].split("=");
                if (tempSub.length == 2) {
                    String key = tempSub[0];
                    String value = tempSub[1];
                    if ("uuid".equals(key)) {
                        uuid = value;
                    }
                    if ("gaid".equals(key)) {
                        gaid = value;
                    }
                }
            }

            IGGDeviceIdInfo idInfo = new IGGDeviceIdInfo();
            idInfo.gaid = gaid;
            idInfo.uuid = uuid;

            LogUtils.i(TAG, "createNewFormatDeviceId:" + idInfo.toGuestDeviceId());

            return idInfo;
        }
    }

    @Override
    public void onPreInit(Context context) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        // Created here, before detection, because every storage read and write below needs it.
        deviceStorage = new IGGDeviceStorage(context);

        IGGDeviceIdInfo deviceIdInfo = detectDeviceRegisterId();
        // Stores the result under "DeviceRegisterId", where DataCenterModule.getDeviceRegisterId
        // and getGuestDeviceId read it.
        ModulesManager.dataCenterModule().setDeviceRegisterId(deviceIdInfo);

        LogUtils.d(TAG, "IGGSDK.sharedInstance().getDeviceRegisterId():" + deviceIdInfo.toJson());
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String oldGameID, String newGameID) {

    }

    @Override
    public void onIGGIdChange(String oldIGGID, String newIGGID) {

    }

    private IGGDeviceIdInfo detectDeviceRegisterId() {
        IGGDeviceIdInfo deviceIdInfo = null;

        // 用户如果登录就要安照之前的方式走
        if (IGGSessionManager.sharedInstance().currentSession() == null
                || !IGGSessionManager.sharedInstance().currentSession().isValid()) {
            LogUtils.i(TAG, "session is invalid");
            // 还要做判断，如果是模拟器就直接用UUID
            EmulatorDetector emulatorDetector = EmulatorDetector.with(context)
                    .addPackageName("com.bluestacks");
            boolean isEmulator = emulatorDetector.detect();
            // The Kapou result is only logged and does not change which branch is taken.
            boolean isKapouEmulator = emulatorDetector.isKapouEmulator();
            LogUtils.i(TAG, "isEmulator:" + isEmulator);
            LogUtils.i(TAG, "isKapouEmulator:" + isKapouEmulator);
            if (isEmulator) {
                LogUtils.i(TAG, "Emulator-uuid as deviceid");
                String uuid = IGGIdsManager.sharedInstance().getUUID();
                // If no UUID is available, nothing is built or saved and the method returns null.
                if (uuid != null) {
                    deviceIdInfo = new IGGDeviceIdInfo();
                    deviceIdInfo.isEmulator = true;
                    deviceIdInfo.uuid = uuid;
                    deviceStorage.setDeviceUID(deviceIdInfo.toJson());
                    LogUtils.i(TAG, "Emulator-uuid=" + uuid);
                }
            } else {
                LogUtils.i(TAG, "not a emulator");
                deviceIdInfo = getDeviceId();
            }
        } else {
            LogUtils.i(TAG, "session is valid");
            deviceIdInfo = getDeviceId();
        }

        return deviceIdInfo;
    }

    private IGGDeviceIdInfo getDeviceId() {
        // Restored data wins; a new id is generated only when neither storage copy holds usable
        // data.
        IGGDeviceIdInfo idInfo = retoreDeviceId();
        if (idInfo == null) {
            idInfo = generateDeviceId();
        }

        /**
         * 修正数据，如果获取到都为空，那么使用新的方法来设置
         */
        if (TextUtils.isEmpty(idInfo.toGuestDeviceId())) {
            LogUtils.e(TAG, "revised data!!!!!");
            idInfo = new IGGDeviceIdInfo();
            idInfo.gaid = IGGIdsManager.sharedInstance().getADID();
            if (TextUtils.isEmpty(idInfo.gaid)) {
                LogUtils.d(TAG, "Using UUID :");
                idInfo.uuid = IGGIdsManager.sharedInstance().getUUID();
            }
            deviceStorage.setDeviceUID(idInfo.toJson());
        }

        LogUtils.d(TAG, "getDeviceId:" + idInfo.toGuestDeviceId());
        return idInfo;
    }

    private IGGDeviceIdInfo generateDeviceId() {
        LogUtils.d(TAG, "cacheData is null, create a new DeviceIdInfo.");
        IGGDeviceIdInfo deviceIdInfo = new IGGDeviceIdInfo();
        // 没有保存的数据，这是可以认为用户是第一次安装。
        deviceIdInfo.gaid = IGGIdsManager.sharedInstance().getADID();
        // The UUID is filled only when the advertising id is empty, so this path sets gaid or uuid
        // but not both.
        if (TextUtils.isEmpty(deviceIdInfo.gaid)) {
            LogUtils.d(TAG, "Using UUID :");
            deviceIdInfo.uuid = IGGIdsManager.sharedInstance().getUUID();
        }

        // 持久化保存
        deviceStorage.setDeviceUID(deviceIdInfo.toJson());

        return deviceIdInfo;
    }

    /**
     * 还原保存的设备ID数据，数据分别保存在内部和外部存储中。<br>
     * 优先使用内部存储的数据，并同步到另一处存储；旧格式的数据会以新格式重新保存。
     * 
     * @return DeviceIdInfo 如果为空说明用户首次使用
     */
    private IGGDeviceIdInfo retoreDeviceId() {
        // 可能是旧格式数据，新的版本都以json的方式存储
        String oldVersionData_external = deviceStorage.getExternalStorageUDID();
        String oldVersionData_internal = deviceStorage.getInternallStorageUDID();

        // Both copies empty means no id has been stored yet, and getDeviceId then generates one.
        if (TextUtils.isEmpty(oldVersionData_external)
                && TextUtils.isEmpty(oldVersionData_internal)) {
            LogUtils.i(TAG, "UDID not exist.");
            return null;
        }

        // Each pair holds the parsed info and whether it came from the old non-JSON format; empty
        // input gives a null pair.
        Pair<IGGDeviceIdInfo, Boolean> pair_internal = createFromData(oldVersionData_internal);
        Pair<IGGDeviceIdInfo, Boolean> pair_external = createFromData(oldVersionData_external);
        IGGDeviceIdInfo deviceIdInfo_external =
                pair_external == null ? null : pair_external.first;
        IGGDeviceIdInfo deviceIdInfo_internal =
                pair_internal == null ? null : pair_internal.first;

        // 两处数据都无效
        if(deviceIdInfo_external == null && deviceIdInfo_internal == null){
            LogUtils.w(TAG, "UDID data not valid.");
            LogUtils.w(TAG, "External data:" + oldVersionData_external);
            LogUtils.w(TAG, "Internal data:" + oldVersionData_internal);
            return null;
        }
        
        //不是空的情况下
        if(deviceIdInfo_internal != null){
            LogUtils.d(TAG, "using Internal data");
            if(deviceIdInfo_external == null){
                //external == null
                deviceIdInfo_external = deviceIdInfo_internal;
                deviceStorage.setDeviceUIDAtExternal(deviceIdInfo_external.toJson());
                LogUtils.d(TAG, "External not exist");
            }else{
                LogUtils.d(TAG, "External exist:" + deviceIdInfo_external.toGuestDeviceId());
            }
            
            if(pair_internal.second == true){
                LogUtils.d(TAG, "old data handle");
                deviceStorage.setDeviceUIDAtInternal(deviceIdInfo_internal.toJson());
            }
            
            return deviceIdInfo_internal;
        }
        
        //else 内部数据为空了。那么肯定不空的就是 external
        LogUtils.d(TAG, "using External data");
        
        // Reached only when the internal copy is missing or unparseable, so the external record is
        // written to internal storage and, if it was old-format, rewritten as JSON externally too.
        deviceIdInfo_internal = deviceIdInfo_external;
        deviceStorage.setDeviceUIDAtInternal(deviceIdInfo_internal.toJson());
        
        if(pair_external.second == true){
            LogUtils.d(TAG, "old data handle");
            deviceStorage.setDeviceUIDAtExternal(deviceIdInfo_internal.toJson());
        }

        return deviceIdInfo_external;
    }

    /**
     * 从string中解析数据
     * 
     * @param data 得到是旧的，会对旧数据进行重新解析
     * @return null 错误
     */
    private Pair<IGGDeviceIdInfo, Boolean> createFromData(String data) {
        // Empty or null input returns null, so callers must check the pair before reading its
        // fields.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        boolean isOldData = true;
        // 从旧数据生成 DeviceIdInfo，切记，旧数据是不带在JSON中的。
        // 注意:旧数据生成后，还要将新的数据保存到Pref中
        IGGDeviceIdInfo info = IGGUpdateDeviceIdHelper
                .createDeviceIdInfoFromOlderData(data); // 数据更新
        if (info == null) {
            // 不是旧数据
            // 新数据，不更新
            info = IGGDeviceIdInfo.fromJson(data);
            isOldData = false;
        }
        Pair<IGGDeviceIdInfo, Boolean> pair = new Pair<>(info, isOldData);
        return pair;
    }

    public IGGDeviceStorage getDeviceStorage() {
        return deviceStorage;
    }

    public void setDeviceStorage(IGGDeviceStorage deviceStorage) {
        this.deviceStorage = deviceStorage;
    }
}
