/*
 * Static wrappers over one private SharedPreferences file. Each call fetches the file by name from
 * the given Context, so any Context of the app reaches the same data.
 */
package internal.support.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the support library in its own preferences file.
 */
public class PreferenceHelper {
    private static final String PREFERENCE_NAME = "support_storage";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns null for a key that was never written.
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, but later reads through this class already see
        // the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
