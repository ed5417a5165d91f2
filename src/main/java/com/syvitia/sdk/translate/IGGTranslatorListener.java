package com.syvitia.sdk.translate;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

/**
 * Receives the result of an IGGTranslator call.
 */
public interface IGGTranslatorListener {

    /**
     * @param translationSet the translations, in the order (or under the names) of the sources
     */
    void onTranslated(IGGTranslationSet translationSet);

    /**
     * @param exception the error
     * @param sources   the sources that were not translated
     */
    void onFailed(IGGException exception, List<IGGTranslationSource> sources);
}
