/*
 * Measures the display cutout of the current Unity activity and exposes it, as fractions of the
 * screen's long side, through four padding getters. updateCutoutRect must run first: it picks one
 * probe-and-measure pair and stores the result in the shared cutoutRect array. On API 28 and up
 * that pair is the platform DisplayCutout API; below that it is a chain of vendor-specific
 * reflective checks. Every measurer fills only index 0 (top) and divides a pixel height by
 * getHeightPixels, which reads the decor view's current size. Reflection failures are swallowed
 * and become false or null.
 */
package com.sydatec.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SafeAreaHelper {
    private static final String TAG = "SafeAreaHelper";
    /**
     * Holds four fractions of the long side, read as top [0], right [1], bottom [2] and left [3];
     * it stays null until a measurer returns a value.
     */
    private static float[] cutoutRect;

    /**
     * The getters only index into cutoutRect, so they need a successful updateCutoutRect call
     * first.
     */
    public static float getPaddingTop()
    {
        return cutoutRect[0];
    }

    public static float getPaddingButtom()
    {
        return cutoutRect[2];
    }

    public static float getPaddingLeft()
    {
        return cutoutRect[3];
    }

    public static float getPaddingRight()
    {
        return cutoutRect[1];
    }

    /**
     * Returns true when cutoutRect is non-null after the probes. On API 28 and above only the
     * platform path runs; below it, the first vendor probe that answers true decides, in the order
     * shown. If no probe matches, cutoutRect keeps whatever an earlier call stored, and the result
     * reflects that value.
     */
    public static boolean updateCutoutRect() {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return false;
        if (Build.VERSION.SDK_INT >= 28) {
            cutoutRect = getCutoutSize_Google(activity);
        } else if (hasCutoutInScreen_HW(activity)) {
            cutoutRect = getCutoutSize_HW(activity);
        } else if (hasCutoutInScreen_OPPO(activity)) {
            cutoutRect = getCutoutSize_OPPO(activity);
        } else if (hasCutoutInScreen_VIVO(activity)) {
            cutoutRect = getCutoutSize_VIVO(activity);
        } else if (hasCutoutInScreen_MI(activity)) {
            cutoutRect = getCutoutSize_MI(activity);
        } else if(hasCutoutInScreen_Lenovo(activity)){
            cutoutRect = getCutoutSize_Lenovo(activity);
        }

        if (cutoutRect != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * <li>需要API 28</li>
     *
     * @param activity the activity
     * @return the cutout ratios
     */
    private static float[] getCutoutSize_Google(final Activity activity) {
        // The rotation chooses which safe inset becomes the top value: ROTATION_0 takes top, 90
        // takes left, 180 takes bottom and anything else takes right. For example, a 120 px inset
        // on a 2400 px long side gives 0.05.
        final int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        Object cutout = null;
        try {
            // getDisplayCutout and the inset getters are looked up reflectively, and any failure,
            // including a missing method, falls through to the null return.
            Method method = windowInsets.getClass().getMethod("getDisplayCutout");
            cutout = method.invoke(windowInsets);
            if (cutout != null) {
                Method getSafeInsetTop = cutout.getClass().getMethod("getSafeInsetTop");
                Method getSafeInsetBottom = cutout.getClass().getMethod("getSafeInsetBottom");
                Method getSafeInsetLeft = cutout.getClass().getMethod("getSafeInsetLeft");
                Method getSafeInsetRight = cutout.getClass().getMethod("getSafeInsetRight");
                Object top = getSafeInsetTop.invoke(cutout);
                Object bottom = getSafeInsetBottom.invoke(cutout);
                Object left = getSafeInsetLeft.invoke(cutout);
                Object right = getSafeInsetRight.invoke(cutout);
                if (top == null || bottom == null || left == null || right == null) {
                    return null;
                } else {
                    return new float[]{((Integer)(orientation == Surface.ROTATION_0 ? top : orientation == Surface.ROTATION_90 ? left : orientation == Surface.ROTATION_180 ? bottom : right)) * 1.0f / getHeightPixels(activity), 0.0f, 0.0f, 0.0f};
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    private static boolean hasCutoutInScreen_HW(Activity activity)
    {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            // Returns false when the class cannot be loaded or the call fails, so a missing vendor
            // utility counts as no cutout.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }

        return ret;
    }

    private static float[] getCutoutSize_HW(final Activity activity)
    {
        int[] hwVals = null;

        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            hwVals = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }

        // Index 1 of the returned array is used as the notch height, so an array shorter than two
        // gives null.
        if (hwVals != null && hwVals.length >= 2) {
            int notchHeight = hwVals[1];
            int srcHeight = getHeightPixels(activity);

            // 窄边为720像素时，刘海高度按比例缩小
            if (notchHeight > 80 && getWidthtPixels(activity) == 720) {
                int newNotchHeight = (notchHeight / 3) * 2;
                return new float[]{newNotchHeight * 1.0f / srcHeight, 0.0f, 0.0f, 0.0f};
            } else {
                return new float[]{notchHeight * 1.0f / srcHeight, 0.0f, 0.0f, 0.0f};
            }

        } else {
            return null;
        }
    }

    private static boolean hasCutoutInScreen_OPPO(Activity activity)
    {
        final PackageManager packageManager = activity.getPackageManager();
        // A device that has the feature still counts as having no cutout when the compat utility
        // reports non-immersive adjustment for this package.
        if (packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return !isShouldNonImmersiveAdjust_OPPO(activity.getPackageName());
        }

        return false;
    }

    private static boolean isShouldNonImmersiveAdjust_OPPO(String packageName) {
        boolean isOPPO = false;
        Object invoked = null;
        try {
            Class<?> clzz = Class.forName("com.color.util.ColorDisplayCompatUtils");
            Method getInstance = clzz.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method shouldNonImmersiveAdjustForPkg = clzz.getMethod("shouldNonImmersiveAdjustForPkg", packageName.getClass());
            invoked = shouldNonImmersiveAdjustForPkg.invoke(instance, packageName);
        } catch (Exception e) {

        }
        // Only a result whose string form is "true", ignoring case, yields true; a missing class
        // or failed call leaves invoked null and gives false.
        if (invoked != null) {
            String str = invoked.toString();
            Log.i(TAG, "isFullScreenOpen_OPPO : packagename"+packageName+"; str = "+str);
            if ("true".equalsIgnoreCase(str)) {
                isOPPO = true;
            }
        }
        return isOPPO;
    }

    private static float[] getCutoutSize_OPPO(Activity activity)
    {
        String notchSize = "";
        try {
            Class<?> fForName = Class.forName("android.os.SystemProperties");
            Method get = fForName.getMethod("get", String.class);
            // The property value is split on commas, and the last piece is parsed as the notch
            // height in pixels; a non-numeric piece throws, is caught, and gives null.
            notchSize = (String) get.invoke(fForName.newInstance(), "ro.oppo.screen.heteromorphism");
            if (!TextUtils.isEmpty(notchSize)) {
                String[] split = notchSize.split(",");
                if (split.length > 0) {
                    String notchHeight = split[split.length - 1];
                    return new float[]{Integer.valueOf(notchHeight) * 1.0f / getHeightPixels(activity), 0.0f, 0.0f, 0.0f};
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    private static boolean hasCutoutInScreen_VIVO(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The feature check passes NOTCH_IN_SCREEN_VOIO as its int argument, and a supported
            // feature must still pass the full-screen check to count.
            ret = (Boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
            if (ret) {
                ret = isFullScreenOpen_VIVO(activity);
            }
        } catch (Exception e) {

        }

        return ret;
    }

    private static boolean isFullScreenOpen_VIVO(Activity activity)
    {
        boolean isFullScreen = false;
        try {
            String fullScreenSetting = Settings.Secure.getString(activity.getContentResolver(),
                    "full_screen_app_modified_by_user");
            Log.i("fullScreenSetting", fullScreenSetting);
            String packageName = activity.getPackageName();
            // The secure setting must contain this package name. The character right after the
            // name is skipped, and the next one is compared with "2". Any other value, or an
            // out-of-range substring caught below, gives false.
            if (!TextUtils.isEmpty(fullScreenSetting) && fullScreenSetting.contains(packageName)) {
                int packageIndex = fullScreenSetting.indexOf(packageName);
                int k = packageIndex + packageName.length() + 1;
                String isOpenFullScreen = fullScreenSetting.substring(k, k + 1);
                isFullScreen = "2".equals(isOpenFullScreen);
            }
        } catch (Exception e) {

        }

        return isFullScreen;
    }

    private static float[] getCutoutSize_VIVO(Activity activity) {
        // Uses the fixed CUTOUT_VIVO_HEIGHT_DP height converted to pixels: at density 3.0 that is
        // 27 * 3 + 0.5 = 81.5 px, so on a 2340 px long side the top fraction is about 0.035.
        return new float[]{dp2px(activity, CUTOUT_VIVO_HEIGHT_DP) / getHeightPixels(activity), 0.0f, 0.0f, 0.0f};
    }

    private static boolean hasCutoutInScreen_MI(final Activity activity)
    {
        boolean ret = false;
        try {
            Class FtFeature = Class.forName("android.os.SystemProperties");
            Method get = FtFeature.getMethod("get", String.class);
            // The property must parse to exactly 1; an empty or non-numeric value throws
            // NumberFormatException, which is caught here and gives false.
            ret = Integer.parseInt((String) get.invoke(FtFeature.newInstance(), "ro.miui.notch")) == 1;
        } catch (Exception e) {

        }

        return ret;
    }

    private static float[] getCutoutSize_MI(Activity activity)
    {
        // getIdentifier returns 0 when the dimen resource is missing, which sends control to the
        // fixed fallback.
        final int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return new float[]{activity.getResources().getDimensionPixelSize(resourceId) * 1.0f / getHeightPixels(activity), 0.0f, 0.0f, 0.0f};
        } else {
            // 无系统刘海高度资源时，按屏幕高度取默认值
            int height = (getHeightPixels(activity) == 2244 ? 85 : 89);
            float heightPercent = height * 1.0f / getHeightPixels(activity);
            return new float[]{heightPercent, 0.0f, 0.0f, 0.0f};
        }
    }

    private static boolean hasCutoutInScreen_Lenovo(final Activity activity)
    {
        boolean flag = false;
        try {
            // getReflactField returns -1 when the internal resource field cannot be read, and this
            // probe treats that as no notch.
            int config_screen_has_notch = getReflactField("com.android.internal.R$bool", "config_screen_has_notch");
            if (config_screen_has_notch == -1) {
                return false;
            }

            flag = activity.getResources().getBoolean(config_screen_has_notch);
        } catch (Exception e) {

        }

        return flag;
    }

    private static float[] getCutoutSize_Lenovo(final Activity activity)
    {
        try {
            // The notch_h integer resource is divided by the long side like the other measurers; a
            // missing field or a failed lookup gives null.
            int notch_h = getReflactField("com.android.internal.R$integer", "notch_h");
            if (notch_h == -1) {
                return null;
            }

            return new float[]{activity.getResources().getInteger(notch_h) * 1.0f / getHeightPixels(activity), 0.0f, 0.0f, 0.0f};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a public static int field by reflection and returns -1 when the class or field is
     * missing or unreadable, which callers use as the not-found marker.
     */
    private static int getReflactField(String classPath, String fieldKey) {
        int ret = -1;
        try {
            Class<?> clazz = Class.forName(classPath);
            Field field = clazz.getField(fieldKey);
            field.setAccessible(true);
            ret = field.getInt(null);
        } catch (Exception e) {

        }

        return ret;
    }

    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    private static final float CUTOUT_VIVO_HEIGHT_DP = 27.0f;

    /**
     * Multiplies dp by the display density and adds 0.5, returning the float without rounding it
     * down.
     */
    private static float dp2px(Activity activity, float dp) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    // 屏幕窄方向像素
    private static int getWidthtPixels(final Activity activity)
    {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        final int widtn = decorView.getWidth();
        final int height = decorView.getHeight();
        // Takes the smaller decor-view dimension, so the result is the short side in any
        // orientation.
        return Math.min(widtn, height);
    }

    // 屏幕长方向像素
    private static int getHeightPixels(final Activity activity)
    {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        final int widtn = decorView.getWidth();
        final int height = decorView.getHeight();
        // The larger decor-view dimension is the divisor for every fraction above; for example, a
        // 1080 x 2340 view gives 2340 in either orientation.
        return Math.max(widtn, height);
    }
}
