/*
 * Holds one translated text and its target language; the source language and source object are
 * attached afterwards through setSourceInfo.
 */
package com.syvitia.sdk.translate;

/**
 * Translation is responsible to contain the translation result of text
 */
public class IGGTranslation {

    private String text;

    private String language;

    private String sourceLanguage;

    private IGGTranslationSource source;

    public IGGTranslation(String text, String language) {
        this.text = text;
        this.language = language;
    }

    public void setSourceInfo(String sourceLanguage, IGGTranslationSource source) {
        this.sourceLanguage = sourceLanguage;
        this.source = source;
    }

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    /**
     * Delegates to the attached source, so setSourceInfo must have been called with a non-null
     * source first.
     */
    public String getSourceText() {
        return source.getText();
    }
}
