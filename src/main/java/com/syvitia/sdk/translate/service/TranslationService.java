/*
 * Declares translation of JSON text with a timeout and a request type, for plain or named texts.
 */
package com.syvitia.sdk.translate.service;

public interface TranslationService {
    void translate(String textJson, int timeout, int requestType, TranslateListener listener);

    void translateForNameTexts(String textNameJson, int timeout, int requestType, TranslateForNameTextsListener listener);
}
