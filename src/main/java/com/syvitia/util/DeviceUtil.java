package com.syvitia.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the app. Getters return "" (or -1 for the version code) when the
 * fact cannot be read.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getAppPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            LogUtils.e(TAG, "getAppPackageName", e);
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The deprecated int version code; -1 only when the package info cannot be read.
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    /**
     * Language of the app's current configuration, e.g. "en".
     */
    public static String getLanguage(Context context) {
        return currentLocale(context).getLanguage();
    }

    /**
     * Country of the app's current configuration, e.g. "US"; "" when the locale has none.
     */
    public static String getCountryCode(Context context) {
        return currentLocale(context).getCountry();
    }

    private static Locale currentLocale(Context context) {
        try {
            // An empty locale list gives null here, which is why the code falls back to the
            // default locale.
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            if (locale != null) {
                return locale;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "currentLocale", e);
        }
        return Locale.getDefault();
    }

    /**
     * Offset of the device's time zone from UTC in whole hours, daylight saving included, e.g. 8
     * for UTC+8.
     */
    public static int getTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes daylight saving at this moment, and integer division drops part
        // hours: UTC+5:30 gives 5, UTC-3:30 gives -3.
        return timeZone.getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        String serial = Build.SERIAL;
        // A null serial becomes "".
        return serial == null ? "" : serial;
    }

    /**
     * Turns epoch milliseconds (as text) into "yyyy-MM-dd HH:mm:ss" in UTC; "" when the text is not
     * a number.
     */
    public static String timestampToUTC(String timestamp) {
        try {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
            // keeps the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // For example, "0" gives "1970-01-01 00:00:00". Surrounding spaces are allowed; a null
            // timestamp ends in the "" path.
            return format.format(new Date(Long.parseLong(timestamp.trim())));
        } catch (Exception e) {
            LogUtils.e(TAG, "timestampToUTC", e);
            return "";
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" UTC time into the same form in the device's time zone; "" when
     * it cannot be parsed.
     */
    public static String UTCTimeToLocal(String utcTime) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse is lenient and ignores trailing text, so month 13 rolls into the next year
            // instead of failing.
            Date date = utcFormat.parse(utcTime);
            SimpleDateFormat localFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            localFormat.setTimeZone(TimeZone.getDefault());
            return localFormat.format(date);
        } catch (Exception e) {
            LogUtils.e(TAG, "UTCTimeToLocal", e);
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            LogUtils.e(TAG, "getAndroidId", e);
            return "";
        }
    }

    /**
     * Screen size in pixels, "widthxheight", e.g. "1080x1920".
     */
    public static String getDeviceDisplay(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // widthPixels and heightPixels follow the current orientation.
            return metrics.widthPixels + "x" + metrics.heightPixels;
        } catch (Exception e) {
            LogUtils.e(TAG, "getDeviceDisplay", e);
            return "";
        }
    }

    /**
     * "wifi", "mobile", another lower-case network type name, or "none" when not connected.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service counts as not connected.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // For example, "WIFI" gives "wifi".
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            LogUtils.e(TAG, "getNetworkState", e);
            return "none";
        }
    }

    /**
     * True when a process of this app is running.
     */
    public static boolean isAPPRun(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A prefix match, so the app's named processes such as "com.x:push" count as well.
                if (process.processName != null && process.processName.startsWith(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isAPPRun", e);
        }
        return false;
    }

    /**
     * The IMEI where the app may read it; "" otherwise.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws SecurityException, which ends in "".
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtils.e(TAG, "getImei", e);
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getLocalMacAddress(Context context) {
        try {
            // The application context is used for the Wi-Fi service, so no activity is held.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            LogUtils.e(TAG, "getLocalMacAddress", e);
            return "";
        }
    }

    /**
     * Reads an Android system property (android.os.SystemProperties); "" when unset or unreadable.
     */
    public static String getSystemProperty(String key) {
        try {
            // Reflection, because SystemProperties is hidden from the public SDK. A missing class
            // or method lands in the "" path.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "getSystemProperty", e);
            return "";
        }
    }

    /**
     * The advertising id of Google Play services; null when it cannot be read. Blocks, so it must
     * not run on the main thread.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            // Any failure, including Play services being absent, gives null, so callers must check
            // for it.
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "getAdvertisingIdInfo", e);
            return null;
        }
    }
}
