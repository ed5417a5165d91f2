package com.garbelix.sdk.risk;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.risk.listener.GPCRegionCheckingListener;
import com.garbelix.sdk.risk.service.OnCurrentRegionListener;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.risk.bean.IGGCountryRegion;

/**
 * Geographic region checking.
 */
public class GPCRiskManagement {

    private static final String TAG = "GPCRegion";

    /**
     * Obtained once when the object is created, so every check on this instance uses the same
     * service.
     */
    private RiskService riskService = MiscFactory.getRiskService();

    /**
     * Check whether the device is in the geographic region.
     *
     * @param region   Geographic region
     * @param listener Results callback; on success it also gets the current region, matching or
     *                 not
     */
    public void checkIfInRegion(final IGGCountryRegion region, final GPCRegionCheckingListener listener) {
        // Single-attempt overload with no retry on failure. No result is cached in this class.
        riskService.getCurrentRegion(new OnCurrentRegionListener() {
            @Override
            public void onComplete(GPCException error, String currentRegion) {
                // On error the result is false with a null region, so callers must check error
                // before reading contains.
                if (error.isOccurred()) {
                    listener.onComplete(error, false, null);
                    return;
                }
                // Exact, case-sensitive match of the region's data string against the reported
                // region code.
                listener.onComplete(GPCException.noneException(), region.getData().equals(currentRegion), currentRegion);
            }
        });
    }
}
