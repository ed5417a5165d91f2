package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * @see com.syvitia.sdk.realname.helper.RealNameVerification#requestState(IGGVerificationStateListener) 
 * 
 */
public interface IGGVerificationStateListener {
    
    /**
     * Result callback
     * 
     * @param error Error code
     * @param result Verification result
     * @param duration Duration
     */
    public void onResult(IGGException error, IGGRealNameVerificationResult result, long duration);
    
}
