/*
 * One translated text in its target language. GPCTranslationSet adds the source text and the
 * source language afterwards through setSourceInfo.
 */
package com.garbelix.sdk.translate;

/**
 * Translation is responsible to contain the translation result of text
 */
public class GPCTranslation {

    private String text;

    private String language;

    private String sourceLanguage;

    private GPCTranslationSource source;

    public GPCTranslation(String text, String language) {
        this.text = text;
        this.language = language;
    }

    public void setSourceInfo(String sourceLanguage, GPCTranslationSource source) {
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
     * Throws NullPointerException until setSourceInfo has given a source. A getByName lookup whose
     * name matches no source leaves it unset.
     */
    public String getSourceText() {
        return source.getText();
    }
}
