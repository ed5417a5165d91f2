/*
 * Callback that receives an error and a verification result from the state service.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

public interface VerificationStateListener {
    
    public void onResult(IGGException error, IGGRealNameVerificationResult result);

}
