/*
 * Callback that receives a request's exception and, on success, the SSO token.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;

public interface RequestSSOTokenListener {

    void onFinished(IGGException exception, IGGSSOToken mixTicket);

}
