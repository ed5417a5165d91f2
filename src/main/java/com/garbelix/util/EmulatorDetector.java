/*
 * Decides whether the app runs on an emulator from three signals: substrings in Build properties,
 * a fixed list of files, and whether any caller-registered package is installed. A caller gets an
 * instance from with(context), chains addPackageName once per package, then calls detect. detect
 * checks the build first and queries packages only when the build looks like a device.
 * isKapouEmulator is a separate check that uses only the file list and "nox" build marks.
 * Registered names build up in the instance's list, and nothing here removes them.
 */
package com.garbelix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells emulators from devices by build properties, emulator files and packages installed only on
 * emulators (added with addPackageName).
 */
public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";

    /**
     * Checked in order, and the first path that exists makes isKapouEmulator return true without
     * reading any build field.
     */
    private static final String[] KAPOU_FILES = {
            "/system/bin/nox-prop", "/system/bin/noxd", "/system/lib/libnoxspeedup.so", "/system/bin/nox-vbox-sf"
    };

    private final Context context;
    private final List<String> packageNames = new ArrayList<>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    /**
     * True when the build looks like an emulator or one of the added packages is installed.
     */
    public boolean detect() {
        // Because of the short-circuit ||, PackageManager is queried only when no build property
        // matched.
        boolean result = checkBuild() || checkPackageName();
        LogUtils.d(TAG, "detect:" + result);
        return result;
    }

    /**
     * True when the Nox ("kapou") emulator's files or build marks are present.
     */
    public boolean isKapouEmulator() {
        for (String path : KAPOU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // Each field is matched case-insensitively, so "NOX" or "Nox" also counts.
        return contains(Build.BOARD, "nox") || contains(Build.BOOTLOADER, "nox")
                || contains(Build.HARDWARE, "nox") || contains(Build.PRODUCT, "nox");
    }

    private boolean checkBuild() {
        // Any single term is enough, except brand and device, which must both contain "generic".
        // For example, brand "generic" with device "flo" fails that last term, though a
        // fingerprint containing "generic" would still match the first one.
        return contains(Build.FINGERPRINT, "generic") || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "Emulator") || contains(Build.MODEL, "Android SDK built for x86")
                || contains(Build.MANUFACTURER, "Genymotion") || contains(Build.HARDWARE, "goldfish")
                || contains(Build.HARDWARE, "ranchu") || contains(Build.PRODUCT, "sdk_google")
                || (contains(Build.BRAND, "generic") && contains(Build.DEVICE, "generic"));
    }

    private boolean checkPackageName() {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                // getPackageInfo throws when the package is absent, and every exception counts as
                // not installed. The first installed name returns true, and an empty list gives
                // false.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (Exception e) {
                // not installed
            }
        }
        return false;
    }

    private static boolean contains(String value, String part) {
        // A null Build field counts as no match; toLowerCase uses the default locale.
        return value != null && value.toLowerCase().contains(part.toLowerCase());
    }
}
