package com.garbelix.operations;

import com.garbelix.sdk.error.GPCException;

public interface OPSOnPreparedListener {

    /**
     * Called once init has finished; check exception.isOccurred().
     */
    void onPrepared(GPCException exception);
}
