/*
 * Receives the start of a request-body write and later progress reports given as current and total
 * counts.
 */
package com.garbelix.sdk.service.network.http.request;

public interface HTTPRequestWriteListener {

    void onStart();
    void onProgress(long current, long total);

}
