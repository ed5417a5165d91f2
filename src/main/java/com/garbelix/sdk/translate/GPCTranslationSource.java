/*
 * One text to translate; GPCTranslationNamedSource adds a name for lookup by name.
 */
package com.garbelix.sdk.translate;

/**
 * A text to translate.
 */
public class GPCTranslationSource {

    private final String text;

    public GPCTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
