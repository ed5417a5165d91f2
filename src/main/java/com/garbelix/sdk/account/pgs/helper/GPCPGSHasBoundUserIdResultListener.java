package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.account.pgs.helper.bean.GPCDetectPGSBindResult;
import com.garbelix.sdk.error.GPCException;

/**
 * Callback for detecting which user id a PGS account is bound to. The detect result carries no
 * documented null rule, so check it as well as error.
 */
public interface GPCPGSHasBoundUserIdResultListener {

    /**
     * Callback has bound result
     *
     * @param error        GPCException instance. IF there is an error, the {@param error} will not be null
     * @param detectResult GPCDetectPGSBindResult instance
     */
    void onDetected(GPCException error, GPCDetectPGSBindResult detectResult);
}
