/*
 * Answers whether the device is an emulator by chaining checks over static Build fields, fixed
 * QEMU device paths and caller-registered package names. An instance is made with with(), given
 * names through addPackageName, then queried with detect(), which logs and returns the combined
 * result. Only the package check uses the context and the list; the other checks read global state
 * and give every instance the same answer.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether the app runs on an emulator: from the build properties of the stock emulator
 * images, from QEMU's device files, and from the packages that known emulators install.
 * Use: {@code EmulatorDetector.with(context).addPackageName("com.bluestacks").detect()}.
 */
public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";

    /**
     * Any one of these paths existing makes checkFiles report an emulator.
     */
    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    private static final String KAPOU = "kapou";

    private final Context context;
    private final List<String> packageNames = new ArrayList<>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    /**
     * Adds a package whose presence marks an emulator.
     */
    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public boolean detect() {
        // The chain stops at the first true check, so the package lookups run only when the build
        // and file checks both fail.
        boolean result = checkBasic() || checkFiles() || checkPackageName() || isKapouEmulator();
        LogUtils.d(TAG, "detect:" + result);
        return result;
    }

    /**
     * The Kapou emulator names itself in the build's model, brand or manufacturer.
     */
    public boolean isKapouEmulator() {
        return contains(Build.MODEL, KAPOU) || contains(Build.BRAND, KAPOU) || contains(Build.MANUFACTURER, KAPOU);
    }

    private boolean checkBasic() {
        // Fields are lower-cased first, so the lowercase literals match any letter case; brand and
        // device must both start with the prefix, while each other test alone is enough.
        return startsWith(Build.FINGERPRINT, "generic")
                || startsWith(Build.FINGERPRINT, "unknown")
                || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "emulator")
                || contains(Build.MODEL, "android sdk built for x86")
                || contains(Build.MANUFACTURER, "genymotion")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || contains(Build.HARDWARE, "goldfish")
                || contains(Build.HARDWARE, "ranchu");
    }

    private boolean checkFiles() {
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean checkPackageName() {
        // Without a context the package list cannot be probed, so it counts as no emulator.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                // The call returns only when the package is installed; a missing one throws
                // NameNotFoundException, and the loop moves on to the next name.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.toLowerCase(Locale.US).startsWith(prefix);
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase(Locale.US).contains(part);
    }
}
