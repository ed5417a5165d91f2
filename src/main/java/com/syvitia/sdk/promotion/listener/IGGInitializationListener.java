package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.promotion.IGGPromotionService;

/**
 * An interface for notifying promotion service initialization has finished.
 */
public interface IGGInitializationListener {
    /**
     * @param exception the IGGException object if initialization failed.
     * @param service   the promotion service that was initialized.
     */
    void onInitializeFinished(IGGException exception, IGGPromotionService service);
}
