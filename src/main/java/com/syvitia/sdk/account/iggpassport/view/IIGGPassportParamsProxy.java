package com.syvitia.sdk.account.iggpassport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * Parameters passed to the IGG Passport web login page.
 */
public interface IIGGPassportParamsProxy extends Serializable {

    int getScenario();

    boolean getIsForAudting();

    String getUserAgent();

    int getHeaderBackground();

    Map<String, String> getHeaders(String requestURL);
}
