package com.garbelix.sdk.translate;

/**
 * A text to translate under a name; its translation is looked up by that name.
 */
public class GPCTranslationNamedSource extends GPCTranslationSource {

    /**
     * getByName compares this with equals, so a null name throws there.
     */
    private final String name;

    public GPCTranslationNamedSource(String name, String text) {
        super(text);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
