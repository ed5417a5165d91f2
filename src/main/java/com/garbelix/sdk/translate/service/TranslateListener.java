package com.garbelix.sdk.translate.service;

import com.garbelix.sdk.error.GPCException;

import java.util.HashMap;
import java.util.List;

/**
 * One map per text, in the order sent: "t" the translation, "l" the detected language, "p" when
 * given.
 */
public interface TranslateListener {
    /**
     * Index i of the list answers the i-th text of the request.
     */
    void onTranslated(List<HashMap<String, String>> texts);

    void onFailed(GPCException e);
}
