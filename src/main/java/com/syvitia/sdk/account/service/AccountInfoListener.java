/*
 * Receives the outcome of an account info request and the account JSON text.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

public interface AccountInfoListener {
    void onComplete(IGGException exception, String accountInfoJson);
}
