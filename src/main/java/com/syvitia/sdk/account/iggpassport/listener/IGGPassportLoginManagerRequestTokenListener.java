package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGException;

/**
 * Callback for the result of an IGG Passport login.
 */
public interface IGGPassportLoginManagerRequestTokenListener {

    /**
     * On success, exception is noneException and authResult carries the token. On every failure,
     * authResult is null.
     */
    void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult authResult);

}
