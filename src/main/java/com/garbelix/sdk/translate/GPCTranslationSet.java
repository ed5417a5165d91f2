package com.garbelix.sdk.translate;

import com.garbelix.sdk.GPCSDKConstant;

import java.util.HashMap;
import java.util.List;

/**
 * TranslationSet is responsible to contain all the translation result from translation service
 */
public class GPCTranslationSet {

    /**
     * NORMAL sets carry only a list and are read by index; NAME sets carry only a map and are read
     * by name. Using the other lookup throws NullPointerException.
     */
    private GPCSDKConstant.GPCTranslationType type;

    private String sourceLanguage;

    private List<GPCTranslationSource> sources;

    private String language;

    private List<HashMap<String, String>> translationList;

    private HashMap<String, HashMap<String, String>> nameMap;

    /**
     * The sources list is stored as given, not copied.
     */
    public GPCTranslationSet(GPCSDKConstant.GPCTranslationType type, String sourceLanguage, List<GPCTranslationSource> sources, String language) {
        this.type = type;

        this.sourceLanguage = sourceLanguage;

        this.sources = sources;

        this.language = language;
    }

    /**
     * Get translation from translation set by index
     *
     * @param index index
     * @return translation
     */
    public GPCTranslation getByIndex(int index) {
        // Requires setList to have been called; the index must be valid for both the returned list
        // and sources, or this throws.
        HashMap<String, String> translationMap = translationList.get(index);
        String text = translationMap.get("t");
        String language = translationMap.get("l");
        // A non-empty detected language from the result replaces the stored source language, and
        // that replacement persists for later lookups on this set.
        if (language != null && !language.equals("")) {
            sourceLanguage = language;
        }

        GPCTranslation translation = new GPCTranslation(text, this.language);  //声明对象，传递参数
        // The same index selects both the translation and its source, so both lists must line up.
        translation.setSourceInfo(sourceLanguage, sources.get(index));

        return translation;
    }

    /**
     * Get translation from translation set by name
     *
     * @param name name of the translation
     * @return translation
     */
    public GPCTranslation getByName(String name) {
        // Requires setMap; an unknown name returns null from the map and this line then throws
        // NullPointerException.
        HashMap<String, String> translationMap = nameMap.get(name);
        String text = translationMap.get("t");
        String language = translationMap.get("l");
        // This is the same persistent override as in getByIndex, and both lookups share it.
        if (language != null && !language.equals("")) {
            sourceLanguage = language;
        }

        // this.language is the target language the set was created with.
        GPCTranslation translation = new GPCTranslation(text, this.language);  //声明对象，传递参数
        //遍历 source中的名字是否和translation的名字相同，设置source 和 sourceLanguage 在 translation上来
        for (int i = 0; i < sources.size(); i++) {
            // Every source must be an GPCTranslationNamedSource here, or the cast throws
            // ClassCastException. This holds only for sets built by translateNamedTexts.
            GPCTranslationNamedSource source = (GPCTranslationNamedSource) sources.get(i);
            // If several sources share the name, the last match wins; with no match, source info
            // stays unset and getSourceText will throw.
            if (source.getName().equals(name)) {
                translation.setSourceInfo(sourceLanguage, source);
            }
        }
        return translation;
    }

    /**
     * Stored as given, not copied.
     */
    public void setMap(HashMap<String, HashMap<String, String>> nameMap) {
        this.nameMap = nameMap;
    }

    /**
     * Stored as given, not copied.
     */
    public void setList(List<HashMap<String, String>> textList) {
        this.translationList = textList;
    }

    public GPCSDKConstant.GPCTranslationType getType() {
        return type;
    }
}
