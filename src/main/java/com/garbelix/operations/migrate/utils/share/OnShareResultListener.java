package com.garbelix.operations.migrate.utils.share;

public interface OnShareResultListener {

    /**
     * The share sheet was shown.
     */
    void onSuccess();

    void onFailed(String message);
}
