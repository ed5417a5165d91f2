/*
 * Works out the device register ID and guest ID during module startup and publishes them to the
 * data center module. onPreInit must run first to save the context and config flags. onAsyncInit
 * then creates the storage, restores an ID from the internal and external copies or builds a new
 * one from gaid, oaid or UUID values, and derives the guest ID from it only when none is stored.
 * With delayed init, onDelayedInit creates the ID later if none could be restored. The two reset
 * methods replace the stored register ID or the guest ID with a freshly created UUID.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCDeviceIdInfo;
import com.garbelix.sdk.utils.common.GPCDeviceStorage;
import com.garbelix.util.EmulatorDetector;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdModule implements Module {

    private static final String TAG = "DeviceIdModule";

    private Context context;
    /**
     * Copied from the config in onPreInit. When true and the session is invalid,
     * detectDeviceRegisterId only restores and never creates, which leaves creation to
     * onDelayedInit.
     */
    private boolean isDelayInit = false;
    /**
     * When true, new IDs take only the UUID from GPCIdsManager instead of trying gaid, then oaid,
     * then UUID.
     */
    private boolean generateUDIDFromUUID = false;
    /**
     * Null until onAsyncInit or setDeviceStorage assigns it. onDelayedInit and both reset methods
     * dereference it, so one of those must have run first; the reset methods catch the resulting
     * exception.
     */
    private GPCDeviceStorage deviceStorage = null;

    public void setDeviceStorage(GPCDeviceStorage deviceStorage) {
        this.deviceStorage = deviceStorage;
    }

    public GPCDeviceStorage getDeviceStorage() {
        return deviceStorage;
    }

    /**
     * Must run before onAsyncInit, which builds the storage from the context saved here.
     */
    @Override
    public void onPreInit(Context context, GPCConfiguration config) {
        this.context = context;
        isDelayInit = config.isDelayInit();
        generateUDIDFromUUID = config.isGenerateUDIDFromUUID();
    }


    @Override
    public void onAsyncInit() {
        // Created anew on each call, replacing any storage passed to setDeviceStorage.
        deviceStorage = new GPCDeviceStorage(context);

        GPCDeviceIdInfo deviceId = detectDeviceRegisterId();
        
        // Null comes only from the invalid-session path: with delayed init and nothing restored,
        // or on an emulator whose UUID was null and nothing was restored. onDelayedInit handles
        // the first case.
        if (deviceId != null) {
            ModulesManager.dataCenterModule().setDeviceRegisterId(deviceId);
            LogUtils.d(TAG, "SDK.sharedInstance().getDeviceRegisterId():" + deviceId.toJson());


            // An existing guest ID is never overwritten here; it is derived from the register ID
            // only when storage has none.
            if (TextUtils.isEmpty(deviceStorage.getGuestId())) {
                deviceStorage.setGuestId(deviceId.toGuestDeviceId());
            }
            ModulesManager.dataCenterModule().setGuestId(deviceStorage.getGuestId());
        } else {
            LogUtils.d(TAG, "SDK.sharedInstance().getDeviceRegisterId() is null");
            LogUtils.d(TAG, "isDelayInit " + isDelayInit);
        }
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onDelayedInit() {
        // Acts only when delayed init was configured and onAsyncInit left the register ID unset;
        // otherwise does nothing.
        if (isDelayInit) {
            LogUtils.i(TAG, "onDelayedInit");
            if (ModulesManager.dataCenterModule().getDeviceRegisterId() == null) {
                //创建新设备信息
                GPCDeviceIdInfo deviceId = createDeviceId();
                LogUtils.d(TAG, "SDK.sharedInstance().getDeviceRegisterId():" + deviceId.toJson());
                ModulesManager.dataCenterModule().setDeviceRegisterId(deviceId);

                // Same guest ID rule as in onAsyncInit: a stored value is kept.
                if (TextUtils.isEmpty(deviceStorage.getGuestId())) {
                    deviceStorage.setGuestId(deviceId.toGuestDeviceId());
                }
                ModulesManager.dataCenterModule().setGuestId(deviceStorage.getGuestId());
            }
        }
    }

    /**
     * 检测设备信息，返回deviceID
     */
    private GPCDeviceIdInfo detectDeviceRegisterId() {
        boolean isBlueStacks;
        boolean isNoxPlayer = false;
        String uuid = null;
        GPCDeviceIdInfo deviceIdInfo = null;
        //session有效时优先恢复已存储的deviceid，否则重新创建
        if(GPCSessionManager.sharedInstance().currentSession() != null && GPCSessionManager.sharedInstance().currentSession().isValid()){
            // With a valid session the stored ID wins, a new one is built only when nothing usable
            // is stored, and emulator checks are skipped.
            LogUtils.i(TAG, "session is valid");
            //获取设备UDID
            deviceIdInfo = retoreDeviceId();
            if (deviceIdInfo == null) {
                deviceIdInfo = createDeviceId();
            }
        }else{
            LogUtils.i(TAG, "session is invalid");
            //获取设备UDID
            deviceIdInfo = retoreDeviceId();
            // With delayed init, the restored ID or null is returned without detection or
            // creation, so onDelayedInit can create one later.
            if (isDelayInit) {
                return deviceIdInfo;
            }

            // The detector is given the com.bluestacks package name. Its detect() result picks the
            // branch, while the isKapouEmulator result is only logged.
            EmulatorDetector emulatorDetector = EmulatorDetector.with(context).addPackageName("com.bluestacks");
            isBlueStacks = emulatorDetector.detect();
            isNoxPlayer = emulatorDetector.isKapouEmulator();
            LogUtils.i(TAG, "isEmulator:" + isBlueStacks);

            LogUtils.i(TAG, "isKapouEmulator:" + isNoxPlayer);

            // On an emulator the restored ID is replaced by a UUID-only entry marked as emulator
            // and saved. If the UUID is null, the restored value, possibly null, is kept.
            if(isBlueStacks) {//是否为模拟器
                //模拟器用UUID
                LogUtils.i(TAG, "Emulator-uuid as deviceid");
                uuid = GPCIdsManager.sharedInstance().getUUID();
                if (uuid != null) {
                    GPCDeviceIdInfo deviceIdInfoTemp = new GPCDeviceIdInfo();
                    deviceIdInfoTemp.isEmulator = true;
                    deviceIdInfoTemp.uuid = uuid;
                    deviceIdInfo = deviceIdInfoTemp;
                    deviceStorage.setDeviceUID(deviceIdInfo.toJson());
                    LogUtils.i(TAG, "Emulator-uuid=" + uuid);
                }
            } else {
                LogUtils.i(TAG, "not a emulator");
                // Off an emulator a new ID is always created, even if one was restored above, and
                // generateDeviceId stores it.
                deviceIdInfo = createDeviceId();
            }
        }
        return deviceIdInfo;
    }


    /**
     * 从存储中恢复设备UDID
     * 如果数据不存在或无效则返回空
     */
    private GPCDeviceIdInfo retoreDeviceId() {
        // Either copy may be empty. A copy counts as usable only when createFromData gives it a
        // non-null info.
        String strSDCardData = deviceStorage.getExternalStorageUDID();
        String strInternalData = deviceStorage.getInternallStorageUDID();


        //如果数据全为空则返回空
        if (TextUtils.isEmpty(strSDCardData) && TextUtils.isEmpty(strInternalData)) {
            LogUtils.i(TAG, "UDID not exist.");
            return null;
        }


        //创建内部UDID实体信息
        Pair<GPCDeviceIdInfo, Boolean> info1 = createFromData(strInternalData);

        //创建外部UDID实体信息
        Pair<GPCDeviceIdInfo, Boolean> info2 = createFromData(strSDCardData);


        // createFromData returns null for empty text, so each side is null either from empty text
        // or from a null parse result.
        GPCDeviceIdInfo infoInternal = info1 == null ? null : info1.first;
        GPCDeviceIdInfo infoExternal = info2 == null ? null : info2.first;

        //如果外部与内部数据都无效，则记录两份原数据并返回空
        if (infoExternal == null && infoInternal == null) {
            LogUtils.w(TAG, "UDID data not valid.");
            LogUtils.w(TAG, "External data:" + strSDCardData);
            LogUtils.w(TAG, "Internal data:" + strInternalData);
            return null;
        }

        //获取deviceId
        GPCDeviceIdInfo deviceId;
        //保存新的存储格式到存储空间
        if (infoInternal != null) {
            // The internal copy has priority. Example: internal holds a non-JSON old-format string
            // and external is empty. The info comes from internal, is written to external as JSON,
            // and internal is rewritten as JSON because info1.second is true.
            LogUtils.d(TAG, "using Internal data");
            deviceId = infoInternal;

            if (infoExternal == null) {
                deviceStorage.setDeviceUIDAtExternal(deviceId.toJson());
                LogUtils.d(TAG, "External not exist");
            } else {
                LogUtils.d(TAG, "External exist:" + infoExternal.toGuestDeviceId());
            }


            // info1 is non-null here because infoInternal came from it.
            if (info1.second){
                LogUtils.d(TAG, "old data handle");
                deviceStorage.setDeviceUIDAtInternal(deviceId.toJson());
            }
        } else {
            // Only the external copy is usable, so it is always copied to internal as JSON;
            // external itself is rewritten only if it was in the older format.
            LogUtils.d(TAG, "using External data");
            deviceId = infoExternal;

            deviceStorage.setDeviceUIDAtInternal(deviceId.toJson());
            if (info2.second){
                LogUtils.d(TAG, "old data handle");
                deviceStorage.setDeviceUIDAtExternal(deviceId.toJson());
            }
        }

        return deviceId;
    }


    /**
     * 创建设备id
     */
    private GPCDeviceIdInfo createDeviceId() {
        // generateDeviceId already stores its result. The block below runs only when that result
        // gives an empty guest device ID. It repeats the same lookup order on a fresh object and
        // saves it again.
        GPCDeviceIdInfo deviceId = generateDeviceId();

        if (TextUtils.isEmpty(deviceId.toGuestDeviceId())) {
            LogUtils.e(TAG, "revised data!!!!!");
            deviceId = new GPCDeviceIdInfo();

            if(generateUDIDFromUUID){
                String uuid = GPCIdsManager.sharedInstance().getUUID();
                if(!TextUtils.isEmpty(uuid)) {
                    deviceId.uuid = uuid;
                    LogUtils.d(TAG, "generateUDIDFromUUID=true, Using UUID :"+deviceId.uuid);
                }
            }else {
                //获取adid
                deviceId.gaid = GPCIdsManager.sharedInstance().getADID();
                if (TextUtils.isEmpty(deviceId.gaid)) {
                    deviceId.oaid = GPCIdsManager.sharedInstance().getOAID();
                    LogUtils.d(TAG, "oaid :" + deviceId.oaid);
                }

                if (TextUtils.isEmpty(deviceId.toGuestDeviceId())) {
                    deviceId.uuid = GPCIdsManager.sharedInstance().getUUID();
                    LogUtils.d(TAG, "Using UUID :" + deviceId.uuid);
                }
            }

            deviceStorage.setDeviceUID(deviceId.toJson());
        }
        LogUtils.d(TAG, "getDeviceId:" + deviceId.toGuestDeviceId());

        // Never null, though its fields may all be empty.
        return deviceId;
    }

    private GPCDeviceIdInfo generateDeviceId() {
        LogUtils.d(TAG, "cacheData is null, create a new DeviceIdInfo.");
        GPCDeviceIdInfo deviceIdInfo = new GPCDeviceIdInfo();

        // With the UUID flag set, only a non-empty UUID is taken. Otherwise gaid is tried first,
        // oaid only when gaid is empty, and the UUID only when toGuestDeviceId is still empty.
        if(generateUDIDFromUUID){
            String uuid = GPCIdsManager.sharedInstance().getUUID();
            if(!TextUtils.isEmpty(uuid)) {
                deviceIdInfo.uuid = uuid;
                LogUtils.d(TAG, "generateUDIDFromUUID=true, Using UUID :"+deviceIdInfo.uuid);
            }
        }else {
            deviceIdInfo.gaid = GPCIdsManager.sharedInstance().getADID();
            if (TextUtils.isEmpty(deviceIdInfo.gaid)) {
                deviceIdInfo.oaid = GPCIdsManager.sharedInstance().getOAID();
                LogUtils.d(TAG, "oaid :" + deviceIdInfo.oaid);
            }

            if (TextUtils.isEmpty(deviceIdInfo.toGuestDeviceId())) {
                deviceIdInfo.uuid = GPCIdsManager.sharedInstance().getUUID();
                LogUtils.d(TAG, "Using UUID :" + deviceIdInfo.uuid);
            }
        }

        // Stored on every call, whichever fields ended up filled.
        deviceStorage.setDeviceUID(deviceIdInfo.toJson());
        return deviceIdInfo;
    }

    /**
     * 创建udid实体信息，并记录是否旧数据
     */
    private Pair<GPCDeviceIdInfo, Boolean> createFromData(String strData) {
        // Null or empty text gives null rather than a pair.
        if (TextUtils.isEmpty(strData)) {
            return null;
        }

        boolean isOldFormat = false;
        // The older-format parser returns null for any text that parses as a JSON object, so a
        // non-null result marks old data. JSON text falls through to fromJson with the flag left
        // false.
        GPCDeviceIdInfo deviceIdInfo = GPCUpdateDeviceIdHelper.createDeviceIdInfoFromOlderData(strData);
        if (deviceIdInfo != null) {
            isOldFormat = true;
        } else {
            deviceIdInfo = GPCDeviceIdInfo.fromJson(strData);
        }

        return new Pair<>(deviceIdInfo, isOldFormat);
    }


    public void resetDeviceRegisterIdWithUUID() {
        LogUtils.i(TAG, "resetDeviceRegisterIdWithUUID");
        // The new UUID is handed to GPCIdsManager, saved as a non-emulator register ID and
        // published; the guest ID is left unchanged. Any exception is logged and swallowed.
        try{
            String uuid = GPCIdsManager.sharedInstance().createUUID();
            GPCIdsManager.sharedInstance().setUUIDstr(uuid);
            GPCDeviceIdInfo deviceId = new GPCDeviceIdInfo();
            deviceId.isEmulator = false;
            deviceId.uuid = uuid;
            deviceStorage.setDeviceUID(deviceId.toJson());
            LogUtils.i(TAG, "uuid=" + uuid);
            ModulesManager.dataCenterModule().setDeviceRegisterId(deviceId);
            LogUtils.d(TAG, "SDK.sharedInstance().getDeviceRegisterId():" + deviceId.toJson());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }


    public void resetGuestIdWithUUID() {
        LogUtils.i(TAG, "resetGuestIdWithUUID");
        // Replaces the guest ID in storage and the data center without touching the register ID;
        // failures are only logged.
        try{
            String uuid = GPCIdsManager.sharedInstance().createUUID();
            LogUtils.d(TAG, "uuid=" + uuid);
            deviceStorage.setGuestId(uuid);

            ModulesManager.dataCenterModule().setGuestId(uuid);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Converts the older comma-separated key=value text into a GPCDeviceIdInfo.
     */
    public static class GPCUpdateDeviceIdHelper {

        /**
         * 尝试从旧的格式生成新的格式的DeviceIdInfo
         */
        public static GPCDeviceIdInfo createDeviceIdInfoFromOlderData(String cacheData) {
            GPCDeviceIdInfo deviceIdInfo;
            try {
                // Text that parses as a JSON object is treated as current format, so null is
                // returned and the caller uses fromJson instead.
                JSONObject jsonObject = new JSONObject(cacheData);
                return null;
            } catch (JSONException ignore) {
                String udid = "";
                String gaid = "";

                // Example: "uuid=abc,gaid=xyz" yields uuid abc and gaid xyz. Pieces that do not
                // split into exactly two parts are skipped, and so are unknown keys. A later
                // duplicate key overwrites an earlier one.
                String[] strArrays = cacheData.split(",");
                for (int i = 0; i < strArrays.length; i++) {
                    String[] strData = strArrays[i].split("=");
                    if (strData.length == 2) {
                        String key = strData[0];
                        String value = strData[1];
                        if ("uuid".equals(key)) {
                            udid = value;
                        }
                        if ("gaid".equals(key)) {
                            gaid = value;
                        }

                    }
                }

                // Any non-JSON text gives a non-null info, with empty strings for missing keys, so
                // callers treat it as old-format data.
                deviceIdInfo = new GPCDeviceIdInfo();
                deviceIdInfo.gaid = gaid;
                deviceIdInfo.uuid = udid;
            }
            LogUtils.i(TAG, "createNewFormatDeviceId:" + deviceIdInfo.toGuestDeviceId());
            return deviceIdInfo;
        }
    }

}
