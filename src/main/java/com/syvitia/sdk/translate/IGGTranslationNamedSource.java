package com.syvitia.sdk.translate;

/**
 * A text to translate under a name; the translation set finds its result by that name.
 */
public class IGGTranslationNamedSource extends IGGTranslationSource {

    /**
     * Not checked here for null or for duplicates.
     */
    private String name;

    public IGGTranslationNamedSource(String name, String text) {
        super(text);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
