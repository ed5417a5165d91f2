/*
 * Reads and writes string and int values in one private SharedPreferences file, shared by every
 * caller of this class.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * WeGamers本地存储
 */
public class SharedPreferencesUtils {
    private static final String PREFERENCE_NAME = "wegamers_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once, so an immediate read sees them, and writes to
     * disk in the background; each call commits its own separate edit.
     */
    public static void setEntryPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void setEntryPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * Reading a key that was stored as a String throws ClassCastException instead of returning
     * defValue.
     */
    public static int getIntPreference(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
