/*
 * Receives a named-text translation result as a map of string maps keyed by name, or an
 * IGGException.
 */
package com.syvitia.sdk.translate.service;

import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;

public interface TranslateForNameTextsListener {
    void onTranslated(HashMap<String, HashMap<String, String>> maps);

    void onFailed(IGGException e);
}
