/*
 * Builds a device detail report as JSON. value gathers a version number plus app, device,
 * hardware, preference and software sections, each built by its own method inside its own try
 * block, so a section that throws is logged and left out while the others still appear. Section
 * builders fill their objects through the overloaded put helpers, which store readings as strings
 * and write "N/A" for null, empty or out-of-range values. The Activity may be null, which costs
 * the logical resolution and the cutouts data; sdksParts is built apart from value.
 */
package com.syvitia.sdk.jarvis.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.jarvis.utils.JDeviceUtil;
import com.syvitia.sdk.jarvis.utils.JLogUtils;
import com.syvitia.sdk.jarvis.utils.JNetworkUtils;
import com.syvitia.sdk.jarvis.utils.JNotchScreenUtils;
import com.syvitia.sdk.jarvis.utils.JSDKMeta;
import com.syvitia.sdk.jarvis.utils.JSDKMetaUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JECHelper {
    
    private static final String TAG = "JECHelper";
    /**
     * Placeholder that the put helpers write in place of null, empty, negative or, for long and
     * double, zero values.
     */
    private static final String NA = "N/A";

    /**
     * Sections are added in a fixed order. The Activity, which may be null, is only passed on to
     * hardwareParts for screen size and notch checks.
     */
    public static JSONObject value(Context context, Activity oneActivity) {
        JSONObject props = new JSONObject();
        try {
            // Stored directly as the integer 1, not through the put helpers, so it stays numeric.
            props.put("version", 1);
        } catch (Exception ex) {
            JLogUtils.e(TAG, "", ex);
        }

        try {
            JSONObject app = appParts(context);
            props.put("app", app);
        } catch (Exception ex) {
            JLogUtils.e(TAG, "", ex);
        }

        try {
            JSONObject device = deviceParts(context);
            props.put("device", device);
        } catch (Exception ex) {
            JLogUtils.e(TAG, "", ex);
        }

        try {
            JSONObject hardware = hardwareParts(context, oneActivity);
            props.put("hardware", hardware);
        } catch (Exception ex) {
            JLogUtils.e(TAG, "", ex);
        }

        try {
            JSONObject preference = preferenceParts(context);
            props.put("preference", preference);
        } catch (Exception ex) {
            JLogUtils.e(TAG, "", ex);
        }

        try {
            JSONObject software = softwareParts(context);
            props.put("software", software);
        } catch (Exception ex) {
            JLogUtils.e(TAG, "", ex);
        }

        return props;
    }

    //"SDK主要参数" 是设备详情中的一部分数据
    public static JSONObject sdksParts(Context context) {
        // This empty object is returned if getJson throws a JSONException; exceptions from
        // getSDKMetas are not caught here.
        JSONObject sdks = new JSONObject();
        List<JSDKMeta> metas = JSDKMetaUtil.getSDKMetas(context, null);
        try {
            sdks = JSDKMetaUtil.getJson(metas);
        } catch (JSONException e) {
            JLogUtils.e(TAG, "", e);
        }
        return sdks;
    }

    public static JSONObject appParts(Context context) {
        // An exception part way through leaves app with only the fields added before it.
        JSONObject app = new JSONObject();
        try {
            // app id 和 app store_id 相同
            String packageName = JDeviceUtil.getAppPackageName(context);
            app.put("id", packageName);
            app.put("store_id", packageName);

            // App version包括两部分, "name" 和 "code"
            JSONObject version = new JSONObject();
            // These use JSONObject.put directly, so null or empty values are not replaced by N/A
            // as the put helpers would.
            version.put("name", JDeviceUtil.getAppVersionName(context));
            version.put("code", JDeviceUtil.getAppVersionCode(context));
            app.put("version", version);
        } catch (Exception et) {
            JLogUtils.e(TAG, "", et);
        }
        return app;
    }

    /**
     * Only JSONException is caught here, so any other exception reaches value, which then leaves
     * out the whole hardware section.
     */
    public static JSONObject hardwareParts(Context context, Activity oneActivity) {
        JSONObject hardware = new JSONObject();
        try {
            JSONObject battery = new JSONObject();
            put(battery, "capacity", JDeviceUtil.getBatteryCapacity(context));
            put(hardware, "battery", battery);

            JSONObject cpu = new JSONObject();
            put(cpu, "cores", JDeviceUtil.getCPUNumCores());
            put(cpu, "basic_frequency", JDeviceUtil.getCPUMaxFreqKHz());
            put(cpu, "name", JDeviceUtil.getCPUName());
            put(hardware, "cpu", cpu);

            // Memory sits directly on hardware instead of inside a nested object.
            put(hardware, "memory", JDeviceUtil.getTotalMemory(context));

            JSONObject storage = new JSONObject();
            put(storage, "onboard", JDeviceUtil.getSystemTotalStorageSize());
            put(storage, "external", JDeviceUtil.getExternalTotalStorageSize());
            put(hardware, "storage", storage);

            JSONObject screen = new JSONObject();
            // Both resolution arrays hold [width, height] as strings; -1 passes through the array
            // put and becomes "N/A", so a null Activity yields ["N/A", "N/A"].
            JSONArray logicalResolution = new JSONArray();
            if (oneActivity != null) {
                put(logicalResolution, JDeviceUtil.getSystemScreenWidth(oneActivity));
                put(logicalResolution, JDeviceUtil.getSystemScreenHeight(oneActivity));
            } else {
                put(logicalResolution, -1);
                put(logicalResolution, -1);
            }
            screen.put("logical_resolution", logicalResolution);

            JSONArray physicalResolution = new JSONArray();
            // Physical resolution needs only the Context, so it is filled even when no Activity is
            // given.
            put(physicalResolution, JDeviceUtil.getRealScreenWidth(context));
            put(physicalResolution, JDeviceUtil.getRealScreenHeight(context));

            screen.put("physical_resolution", physicalResolution);
            put(screen, "size", JDeviceUtil.getScreenSize(context));
            put(screen, "dpi", JDeviceUtil.getScreenDensityDpi(context));

            // 判断是否为刘海屏, 并记录其安全显示区域
            if (oneActivity != null) {
                JSONObject cutouts = new JSONObject();
                // A notch screen gets value 1 and a safe_inset array; other screens get value 0
                // and no safe_inset.
                if (JNotchScreenUtils.Companion.isNotchScreen(oneActivity)) {
                    put(cutouts, "value", 1);
                    JSONArray safeInset = new JSONArray();
                    Rect safeInsetR = JNotchScreenUtils.Companion.getNotchScreenRect(oneActivity);
                    if (safeInsetR != null) {
                        // Order is top, bottom, left, right; a negative inset is written as N/A.
                        put(safeInset, safeInsetR.top);
                        put(safeInset, safeInsetR.bottom);
                        put(safeInset, safeInsetR.left);
                        put(safeInset, safeInsetR.right);
                    } else {
                        // Four N/A entries keep the array the same length when no rectangle is
                        // returned.
                        put(safeInset, -1);
                        put(safeInset, -1);
                        put(safeInset, -1);
                        put(safeInset, -1);
                    }

                    cutouts.put("safe_inset", safeInset);
                } else {
                    put(cutouts, "value", 0);
                }
                put(screen, "cutouts", cutouts);
            } else {
                // Without an Activity the cutouts key is left out entirely, not set to 0.
                JLogUtils.w(TAG, "activity is null.");
            }

            put(hardware, "screen", screen);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "", e);
        }
        return hardware;
    }

    /**
     * Locale is written first; a cellulars array holding one {type} object is added only when the
     * cellular type is neither null nor empty.
     */
    public static JSONObject preferenceParts(Context context) {
        JSONObject preference = new JSONObject();
        try {
            JSONObject locale = new JSONObject();
            // A null locale throws here and is caught by the outer block, leaving preference
            // empty.
            put(locale, "value", JDeviceUtil.getLocale().toString());
            put(preference, "locale", locale);
            try {
                String type = JNetworkUtils.getCellularType(context);
                if (!TextUtils.isEmpty(type)) {
                    JSONArray cellulars = new JSONArray();
                    JSONObject cellular = new JSONObject();
                    put(cellular, "type", type);
                    cellulars.put(cellular);
                    put(preference, "cellulars", cellulars);
                }
            } catch (Exception e) {
                JLogUtils.d(TAG, "", e);
            }
        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }
        return preference;
    }

    /**
     * Os version name and code, the rooted flag and the OpenGL ES version go under "android" and
     * "opengl_es"; an exception leaves software with whatever was added before it.
     */
    public static JSONObject softwareParts(Context context) {
        JSONObject software = new JSONObject();
        try {
            JSONObject os = new JSONObject();
            JSONObject os_version = new JSONObject();
            put(os_version, "name", Build.VERSION.RELEASE);
            // Goes through the int put, so the API level is stored as a string, and a negative
            // value would read N/A.
            put(os_version, "code", Build.VERSION.SDK_INT);
            put(os, "version", os_version);

            if (JDeviceUtil.isDeviceRooted()) {
                // The 1/0 flag is stored as the string "1" or "0" by the int put.
                put(os, "is_rooted", 1);
            } else {
                put(os, "is_rooted", 0);
            }
            put(software, "android", os);

            JSONObject opengl_es = new JSONObject();
            put(opengl_es, "version", JDeviceUtil.getGLEsVersion(context));
            put(software, "opengl_es", opengl_es);
        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }
        return software;
    }

    /**
     * There is no try block, so an exception from isEmulator reaches value, which then leaves out
     * the device section.
     */
    public static JSONObject deviceParts(Context context) {
        JSONObject device = new JSONObject();
        put(device, "model", Build.MODEL);
        put(device, "brand", Build.BRAND);
        if (JDeviceUtil.isEmulator(context)) {
            put(device, "is_emulator", 1);
        } else {
            put(device, "is_emulator", 0);
        }
        put(device, "platform", "android");
        return device;
    }

    //
    // array 相关的put
    //
    protected static void put(JSONArray array, int value) {
        // Example: -1 gives "N/A", 0 gives "0" and 1080 gives "1080".
        if (value < 0) {
            array.put(JECHelper.NA);
        } else {
            array.put("" + value);
        }
    }

    //
    // json 相关的put value为对象
    //
    protected static void put(JSONObject json, String key, JSONObject value) {
        // Nested objects are stored as given; a JSONException is only logged and the key is
        // skipped.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    //
    // json 相关的put value为数组
    //
    protected static void put(JSONObject json, String key, JSONArray value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    //
    // json 相关的put value为String类型
    //
    protected static void put(JSONObject json, String key, String value) {
        // Null and empty strings both map to N/A, so every key written here gets a non-empty
        // string.
        if (null == value) {
            value = JECHelper.NA;
        }
        if ("".equals(value)) {
            value = JECHelper.NA;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    //
    // json 相关的put value为int类型
    //
    protected static void put(JSONObject json, String key, int value) {
        // Zero is kept as "0" here, unlike the long and double overloads, which turn zero into
        // N/A.
        if (value < 0) {
            JECHelper.put(json, key, JECHelper.NA);
        } else {
            JECHelper.put(json, key, "" + value);
        }
    }

    //
    // json 相关的put value为long类型
    //
    protected static void put(JSONObject json, String key, long value) {
        // Zero maps to N/A as well, so a total of 0 reads "N/A" and 4096 reads "4096".
        if (value <= 0) {
            JECHelper.put(json, key, JECHelper.NA);
        } else {
            JECHelper.put(json, key, "" + value);
        }
    }

    //
    // json 相关的put value为double类型
    //
    protected static void put(JSONObject json, String key, double value) {
        if (value <= 0) {
            JECHelper.put(json, key, JECHelper.NA);
        } else {
            // Two fixed decimals, so 1.5 is written "1.50" and 6.123 is written "6.12".
            DecimalFormat df = new DecimalFormat("0.00");
            JECHelper.put(json, key, df.format(value));
        }
    }
}
