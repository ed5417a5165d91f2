package com.garbelix.sdk.promotion.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.promotion.GPCPromotionService;

/**
 * An interface for notifying the promotion service's initialization has finished.
 */
public interface GPCInitializationListener {
    /**
     * Check exception before using service.
     */
    void onInitializeFinished(GPCException exception, GPCPromotionService service);
}
