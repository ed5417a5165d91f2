package com.garbelix.sdk.utils.common;

import android.content.Context;

/**
 * Produces the device's OAID (China's open anonymous device id).
 */
public interface OAIDGenerator {
    /**
     * @return the OAID, or null when none can be read
     */
    String generate(Context context);

    /**
     * Whether the OAID library is present at runtime.
     */
    boolean isAvailable();
}
