package com.garbelix.sdk.account.passport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * Parameters handed to the passport web page through the intent, so it must be Serializable.
 */
public interface IGPCPassportParamsProxy extends Serializable {

    int getScenario();

    boolean getIsForAudting();

    /**
     * A colour such as "#222222", used for the header in the audit case.
     */
    String getHeaderBackground();

    /**
     * Headers for the page at requestURL. The default proxy sends the same headers for every URL.
     */
    Map<String, String> getHeaders(String requestURL);

    Map<String, String> getCommonWebViewRequestHeaders();
}
