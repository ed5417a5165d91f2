/*
 * Callback pair for a share result: success, or failure with a message.
 */
package com.garbelix.sdk.utils.modules.share;

public interface OnShareResultListener {
    void onSuccess();

    void onFailed(String message);
}
