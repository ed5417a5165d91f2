package com.garbelix.sdk.promotion.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.promotion.bean.GPCShowcase;

/**
 * An interface for notifying showcase loading has succeeded or failed; showcase is null on
 * failure.
 */
public interface GPCShowcaseLoadingListener {
    /**
     * Check exception first; only a successful load carries a showcase.
     */
    void onShowcaseLoaded(GPCException exception, GPCShowcase showcase);
}
