/*
 * Checks whether the current region reported by the risk service matches a given region. The
 * service is taken from the factory when the object is built. The listener receives the answer
 * together with the reported region string.
 */
package com.syvitia.sdk.risk;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.risk.bean.IGGCountryRegion;
import com.syvitia.sdk.risk.listener.IGGRegionCheckingListener;
import com.syvitia.sdk.risk.service.OnCurrentRegionListener;
import com.syvitia.sdk.risk.service.RiskService;
import com.syvitia.sdk.utils.factory.MiscFactory;

/**
 * Geographic region checking.
 * 
 */
public class IGGRiskManagement {

    private static final String TAG = "IGGRegion";
    
    private RiskService riskService = MiscFactory.getRiskService();

    /**
     * Check whether it is in the geographic region.
     * @param region Geographic region
     * @param listener Results callback {@link IGGRegionCheckingListener#onComplete(IGGException, boolean, String)}
     */
    public void checkIfInRegion(final IGGCountryRegion region, final IGGRegionCheckingListener listener) {

        riskService.getCurrentRegion(new OnCurrentRegionListener() {
            @Override
            public void onComplete(IGGException error, String currentRegion) {
                // On failure the listener gets the service's error, false and no region. The
                // listener is called without a null check, so it must be non-null.
                if (error.isOccurred()) {
                    listener.onComplete(error, false, null);
                    return;
                }

                // Compares the region's data with the reported string using equals. A false result
                // still carries the reported region, and the error passed is a none-exception.
                boolean result = region.getData().equals(currentRegion);
                listener.onComplete(IGGException.noneException(), result, currentRegion);
            }
        });
    }
}
