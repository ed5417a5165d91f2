package com.garbelix.sdk.utils.common;

import android.content.Context;

/**
 * Interface for generating ADID.
 */
public interface ADIDGenerator {
    /**
     * Returns an advertising ID for the given context.
     */
    String generate(Context context);
}
