package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.promotion.bean.IGGShowcase;

/**
 * An interface for notifying showcase loading has succeeded or failed.
 */
public interface IGGShowcaseLoadingListener {
    /**
     * Invoked when a showcase loading request with this callback completes.
     *
     * @param exception the IGGException object if the request failed.
     * @param showcase  the IGGShowcase instance.
     */
    void onShowcaseLoaded(IGGException exception, IGGShowcase showcase);
}
