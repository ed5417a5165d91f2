package com.syvitia.sdk.translate;

/**
 * A text to translate, handed to IGGTranslator and kept in the translation set beside its result.
 */
public class IGGTranslationSource {

    /**
     * Kept as given; null or empty text is not rejected here.
     */
    private String text;

    public IGGTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
