package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.syvitia.sdk.utils.common.IGGPersistence;

/**
 * Records and reads SDK data in encrypted local persistence; the IGG tree's store.
 */
public class GPCPersistence extends IGGPersistence {

    /**
     * Passes the context straight to the parent store.
     */
    public GPCPersistence(Context context) {
        super(context);
    }
}
