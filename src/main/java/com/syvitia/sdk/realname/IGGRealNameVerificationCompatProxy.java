package com.syvitia.sdk.realname;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;

/**
 * Defines the adapter interface of real-name authentication module . Developers can directly implement the interface, and Inherit from DefaultCompatProxy.
 * 
 */
public interface IGGRealNameVerificationCompatProxy extends IGGSSOTokenCompatProxy {
    
    /**
     * Get the IGG ID of the current player .
     * 
     * @return IGG ID
     */
    public String getIGGId();
    
    /**
     * Get the game ID .
     * 
     * @return game ID
     */
    public String getGameId();
    
    /**
     * Get the accesskey of the current player .
     * 
     * @return accesskey
     */
    public String getAccessKey();
    
    

}
