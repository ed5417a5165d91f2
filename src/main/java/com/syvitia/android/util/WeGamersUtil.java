/*
 * Static helpers for the SDK: app context, MD5 hex strings, a persistent device id, device and
 * network facts, install checks, opening the Play Store or a browser, screen orientation, dp
 * conversion, API level checks, and window full-screen and status-bar settings. Apart from
 * sTryWeGamersProcess and the device id stored through SharedPreferencesUtils, the helpers hold no
 * state. Most of them need a Context, and the window helpers need an Activity or a View.
 */
package com.syvitia.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;

/**
 * WeGamers工具类
 */
public class WeGamersUtil {
    private static final String TAG = "WeGamersUtil";
    // The separate WeGamers process (BrowserWebActivityForProcess, WeGamersServiceForProcess) is
    // off unless switched on here.
    private static boolean sTryWeGamersProcess = false;

    /**
     * 网络类型和IP
     */
    public static class P2PNetInfo {
        /**
         * Stays empty unless getNetWorkTypeIP finds an address.
         */
        public String strIP = "";
    }

    /**
     * Returns the process switch, which nothing outside this class can set.
     */
    public static boolean isTryWeGamersProcess() {
        return sTryWeGamersProcess;
    }

    public static Context getAppContext(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, with masking by 0xff so each byte
     * prints as 00 to ff. A null str is hashed as the text null, and any exception gives an empty
     * string.
     */
    public static String getMD5OfString(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(String.valueOf(str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MLog.e(TAG, "md5 " + e.getMessage());
            return "";
        }
    }

    /**
     * ANDROID_ID, 为空时使用保存的随机ID
     */
    public static String getDeviceID(Context context) {
        // ANDROID_ID is used when it is non-empty. Otherwise a random UUID with its dashes removed
        // (32 hex characters) is created once and saved under key_device_id, so later calls return
        // the same value.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = SharedPreferencesUtils.getStringPreference(context, "key_device_id", null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtils.setEntryPreference(context, "key_device_id", deviceId);
        }
        return deviceId;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static P2PNetInfo getNetWorkTypeIP(Context context) {
        P2PNetInfo info = new P2PNetInfo();
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
            // addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        info.strIP = address.getHostAddress();
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null interface list, leaves strIP empty.
            MLog.e(TAG, "getNetWorkTypeIP " + e.getMessage());
        }
        return info;
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; a missing
        // ConnectivityManager gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Also requires the active network to be Wi-Fi, so a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        try {
            // Flags 0 asks only for basic package info; NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void gotoGooglePlay(Context context, String pkgName, String referrer) {
        // For pkgName a.b and referrer r the query is details?id=a.b&referrer=r; an empty referrer
        // leaves out the referrer part.
        String query = "details?id=" + pkgName + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + referrer);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openBrowser(context, "https://play.google.com/store/apps/" + query);
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no handler, the failure is only logged.
            MLog.e(TAG, "no activity for " + url);
        }
    }

    /**
     * @return 当前屏幕方向 (ActivityInfo.SCREEN_ORIENTATION_*)
     */
    public static int getActivityOrientation(Activity activity) {
        // ROTATION_0 and any unlisted value fall to the default and give portrait.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public static int dp2px(Context context, float dp) {
        // The cast truncates, so 10 dp at density 2.75 is 27.5 and becomes 27, one less than
        // DisplayUtil.dp2px returns.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * 隐藏状态栏和导航栏 (沉浸式)
     */
    public static void fullScreenImmersive(View view) {
        // The LAYOUT flags let content draw behind the bars; IMMERSIVE_STICKY lets a swipe show
        // the bars briefly before they hide again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 隐藏虚拟按键
     */
    public static void hideBottomUIMenu(Activity activity) {
        // Replaces every other system UI flag on the decor view with just these two.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setWindowStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the window draws its own system bar
        // backgrounds, and both calls exist only from API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
