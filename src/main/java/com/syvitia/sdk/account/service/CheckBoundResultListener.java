/*
 * Callback receiving an exception and bindings as JSON strings.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface CheckBoundResultListener {
    void onComplete(IGGException exception, List<String> boundResult);
}
