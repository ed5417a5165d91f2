package com.garbelix.sdk.translate.service;

import com.garbelix.sdk.error.GPCException;

import java.util.HashMap;

/**
 * One map per name: "t" the translation, "l" the detected language, "p" when given.
 */
public interface TranslateForNameTextsListener {
    /**
     * Keyed by name; each inner map uses the short keys t, l and p.
     */
    void onTranslated(HashMap<String, HashMap<String, String>> maps);

    void onFailed(GPCException e);
}
