/*
 * Receives a translation result as a list of string maps, or an IGGException on failure.
 */
package com.syvitia.sdk.translate.service;

import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;
import java.util.List;

public interface TranslateListener {
    void onTranslated(List<HashMap<String, String>> texts);

    void onFailed(IGGException e);
}
