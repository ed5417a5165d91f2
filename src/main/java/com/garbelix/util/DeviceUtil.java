package com.garbelix.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts for headers, ids and logs.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    /**
     * Shared by both time conversions below. Both use Locale.US so the digits stay ASCII.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "" when the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be absent from the manifest, so a null name and a null info both map to
        // "".
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the basic package fields are needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    /**
     * Country of the SIM, else of the network, else of the device locale.
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Telephony gives lowercase ISO codes, while the locale fallback is usually
                // uppercase, e.g. "us" against "US".
                if (!TextUtils.isEmpty(manager.getSimCountryIso())) {
                    return manager.getSimCountryIso();
                }
                if (!TextUtils.isEmpty(manager.getNetworkCountryIso())) {
                    return manager.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getCountryCode", e);
        }
        // Also reached when the telephony lookup throws. It can be "" if the locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Needs READ_PHONE_STATE; "" when it is not granted or there is no phone.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Exceptions are caught, so a missing permission gives "" rather than a crash.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null && manager.getDeviceId() != null) {
                return manager.getDeviceId();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getImei", e);
        }
        return "";
    }

    /**
     * The wlan0 hardware address, else the one WifiManager reports; "" when neither is readable.
     */
    @SuppressLint("HardwareIds")
    public static String getLocalMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only wlan0 is used. Other interfaces are skipped by name, ignoring case.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) {
                    // If wlan0 has no readable address, the search stops and falls back to
                    // WifiManager.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Example: bytes 0x0A, 0x1B give "0A:1B:", and the trailing colon is cut
                    // below.
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    builder.setLength(builder.length() - 1);
                }
                return builder.toString();
            }
            // Taken from the application context so the service does not hold on to an activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getLocalMacAddress", e);
        }
        return "";
    }

    /**
     * Whether the app has a task (foreground or background).
     */
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getAppTasks lists only this app's own tasks.
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        return tasks != null && !tasks.isEmpty();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC to the same pattern in the device time zone; the input is
     * returned unchanged if it does not parse.
     */
    public static String UTCTimeToLocal(String utcTime) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat utcFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(utcTime);
            SimpleDateFormat localFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            localFormat.setTimeZone(TimeZone.getDefault());
            // Example: 23:30:00 in UTC on a UTC+2 device gives 01:30:00 on the next day.
            return localFormat.format(date);
        } catch (Exception e) {
            LogUtils.e(TAG, "UTCTimeToLocal", e);
            return utcTime;
        }
    }

    /**
     * A millisecond timestamp (as text) to "yyyy-MM-dd HH:mm:ss" in UTC; the input is returned
     * unchanged if it is not a number.
     */
    public static String timestampToUTC(String timestamp) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Input must be milliseconds. A value in seconds lands close to the epoch.
            return utcFormat.format(new Date(Long.parseLong(timestamp)));
        } catch (Exception e) {
            LogUtils.e(TAG, "timestampToUTC", e);
            return timestamp;
        }
    }

    /**
     * Must not be called on the main thread; null when Play services gives no id.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            // Play services throws when it is unavailable or when called on the main thread. Every
            // such failure becomes null.
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "getAdvertisingIdInfo", e);
            return null;
        }
    }
}
