package com.garbelix.util;

import android.content.Context;

/**
 * SharedPreferences-backed storage; the GPC tree uses the same store as the IGG one.
 */
public class LocalStorage extends com.syvitia.util.LocalStorage {

    /**
     * Both arguments go to the parent store unchanged; this class adds no behaviour.
     */
    public LocalStorage(final Context context, final String fileBaseName) {
        super(context, fileBaseName);
    }
}
