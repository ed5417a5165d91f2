package com.garbelix.sdk.kit.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told when a feature asked for with Kungfu.prepareX is ready (or why not).
 */
public interface GPCOnPreparedListener {
    /**
     * A single callback covers both outcomes, and the exception tells them apart.
     */
    void onPrepared(GPCException exception);
}
