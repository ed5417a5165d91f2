package com.garbelix.sdk.translate.service;

/**
 * The translation API (/common/translation/get), authorised by the web SSO token (uid). servers is
 * sent as the server's retries, retry is the read timeout and appId the request type (301 one text,
 * 302 a list, 303 named texts).
 */
public interface TranslationService {

    /**
     * texts is one serialized string; appId must match its shape: 301, 302 or 303.
     */
    void translate(String uid, String texts, int servers, int retry, int appId, TranslateListener listener);

    /**
     * Same parameters as translate, but the reply is keyed by name, not by position.
     */
    void translateForNameTexts(String uid, String texts, int servers, int retry, int appId, TranslateForNameTextsListener listener);
}
