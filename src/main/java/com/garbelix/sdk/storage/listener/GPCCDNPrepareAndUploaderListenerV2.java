package com.garbelix.sdk.storage.listener;

/**
 * Upload events with one more before them: the storage token is there and the upload is about
 * to start.
 */
public interface GPCCDNPrepareAndUploaderListenerV2 extends GPCCDNUploaderListenerV2 {
    /**
     * Called only after a successful token request, just before the upload is started.
     */
    void onPrepared();
}
