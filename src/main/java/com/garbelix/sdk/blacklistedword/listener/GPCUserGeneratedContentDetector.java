package com.garbelix.sdk.blacklistedword.listener;

/**
 * Checks texts a user wrote; results come back in the order the texts were given.
 */
public interface GPCUserGeneratedContentDetector {

    /**
     * Each call queues one text, and its result never comes back before that of an earlier call on
     * this detector.
     */
    void detect(String content, GPCDetectResultListener listener);

    void detect(String content, String payload, GPCDetectResultListener listener);

    void detect(String content, String dataId, String dataType, String payload, GPCDetectResultListener listener);
}
