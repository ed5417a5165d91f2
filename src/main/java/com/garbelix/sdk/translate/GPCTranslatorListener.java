package com.garbelix.sdk.translate;

import com.garbelix.sdk.error.GPCException;

import java.util.List;

/**
 * Result of a translation; a failure returns the sources that were not translated.
 */
public interface GPCTranslatorListener {

    /**
     * Receives the translated set on success; onFailed is the other outcome.
     */
    void onTranslated(GPCTranslationSet translationSet);

    void onFailed(GPCException exception, List<GPCTranslationSource> sources);
}
