package com.garbelix.sdk.blacklistedword.listener;

import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentDetectResult;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of one text check; result is null on failure.
 */
public interface GPCDetectResultListener {
    /**
     * Each result carries its detector's queue tag, so one listener can serve several detectors.
     */
    void onComplete(GPCException exception, GPCUserGeneratedContentDetectResult result);
}
