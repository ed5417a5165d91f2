/*
 * Sends text to the translation endpoint through the legacy service client and turns the JSON
 * reply into maps for a listener. The game id, languages and detect flag are fixed at construction
 * and rebuilt into the post parameters on each call, while the text itself goes into the URI
 * parameters. Both public methods handle errors the same way. A transport failure is passed on
 * unchanged, an "error" object in the reply becomes a new exception carrying the server's code,
 * and any parse failure becomes an exception carrying the caller's detail code. The two methods
 * differ only in reading "data" as an array or as a keyed object.
 */
package com.syvitia.sdk.translate.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translation service backed by the legacy service client.
 */

public class TranslationServiceAGImpl implements TranslationService {

    private static final String TAG = "TranslationServiceAGImp";

    private ILegacyServiceClient service;

    private String gameId;
    private String sourceLanguage;
    private String targetLanguage;
    /**
     * Nonzero makes both parsers require an "l" entry in each result; generatePostParameters sends
     * "1" only when this equals exactly 1.
     */
    private int detect;

    public TranslationServiceAGImpl(String gameId, String sourceLanguage, String targetLanguage, int detect) {
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.detect = detect;
        // Fetched from the module factory once in the constructor; every request this instance
        // makes goes through this one client.
        service = ModulesManager.serviceFactory().getService();
    }

    @Override
    public void translate(String text, int errorType, int errorDetailCode, final TranslateListener listener) {
        HashMap<String, String> postParams = generatePostParameters(gameId, sourceLanguage, targetLanguage, detect);
        HashMap<String, String> uriParams = new HashMap<>();
        uriParams.put("texts", text);
        ILegacyServiceClient.GeneralRequestListener requestListener = new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException ex, Integer code, String data) {
                if (ex.isOccurred()) {
                    listener.onFailed(ex);
                } else {
                    try {
                        LogUtils.d(TAG, data);
                        JSONObject json = new JSONObject(data);
                        // 校验是否为请求异常返回
                        if (!json.isNull("error")) {
                            // The server's error code becomes the detail code of the new
                            // exception, and the return below keeps onTranslated from also being
                            // called.
                            IGGException innerEx = IGGExceptionUtils.instantiatedIGGException(
                                    "250101", "10", json.getJSONObject("error").getString("code"));
                            listener.onFailed(innerEx);
                            return;
                        }
                        // 此时为请求成功的数据返回
                        JSONArray transedText = json.getJSONArray("data");
                        // Each array element becomes a map with "t", plus "l" when detect is
                        // nonzero, kept in reply order; for example an array of two objects yields
                        // a list of two maps.
                        List<HashMap<String, String>> transedTextList = new ArrayList<>();
                        for (int i=0; i<transedText.length(); i++) {
                            JSONObject obj = transedText.getJSONObject(i);
                            HashMap<String, String> dict = new HashMap<>();
                            dict.put("t", obj.getString("t"));
                            if (detect != 0) {
                                // getString throws if "l" is absent, which lands in the catch
                                // below and reports a failure instead of a partial list.
                                dict.put("l", obj.getString("l"));
                            }
                            transedTextList.add(dict);
                        }
                        listener.onTranslated(transedTextList);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        // Any exception while parsing, such as a non-JSON body or a missing "data"
                        // array, is reported through onFailed with the caller's errorDetailCode
                        // rather than thrown.
                        listener.onFailed(IGGExceptionUtils.instantiatedIGGException(
                                "250103", "20", errorDetailCode));
                    }
                }
            }
        };
        // Both public methods post to the same path with the same parameters; only the shape they
        // expect for "data" differs.
        service.postRequest("/common/translation/get", postParams, uriParams, 15000, errorType, new IGGDefaultRequestHeaders(), requestListener);
    }

    @Override
    public void translateForNameTexts(String text, int errorType, int errorDetailCode, final TranslateForNameTextsListener listener) {
        HashMap<String, String> postParams = generatePostParameters(gameId, sourceLanguage, targetLanguage, detect);
        HashMap<String, String> uriParams = new HashMap<>();
        uriParams.put("texts", text);
        ILegacyServiceClient.GeneralRequestListener requestListener = new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException ex, Integer code, String data) {
                if (ex.isOccurred()) {
                    listener.onFailed(ex);
                } else {
                    try {
                        LogUtils.d(TAG, data);
                        JSONObject json = new JSONObject(data);
                        // 校验是否为请求异常返回
                        if (!json.isNull("error")) {
                            IGGException innerEx = IGGExceptionUtils.instantiatedIGGException(
                                    "250101", "10", json.getJSONObject("error").getString("code"));
                            listener.onFailed(innerEx);
                            return;
                        }
                        // Keyed by the reply's own keys; a HashMap keeps no order, so results must
                        // be looked up by key rather than by position.
                        HashMap<String, HashMap<String, String>> resultMap = new HashMap<>();
                        // 此时为请求成功的数据返回, 将data中的单独解出重新存放为一个HashMap
                        JSONObject dataObj = json.getJSONObject("data");
                        Iterator<String> iter = dataObj.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // Each value must itself be an object holding "t"; otherwise
                            // getJSONObject throws and the whole call fails through the catch.
                            JSONObject singleObj = dataObj.getJSONObject(key);
                            HashMap<String, String> dict = new HashMap<>();
                            dict.put("t", singleObj.getString("t"));
                            if (detect != 0) {
                                dict.put("l", singleObj.getString("l"));
                            }
                            resultMap.put(key, dict);
                        }
                        listener.onTranslated(resultMap);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        listener.onFailed(IGGExceptionUtils.instantiatedIGGException(
                                "250103", "20", errorDetailCode));
                    }
                }
            }
        };
        service.postRequest("/common/translation/get", postParams, uriParams, 15000, errorType, new IGGDefaultRequestHeaders(), requestListener);
    }

    /**
     * Generate post parameters from general ones
     */
    private HashMap<String, String> generatePostParameters(String gameId, String sourceLanguage, String targetLanguage, int detect, String text) {
        return generatePostParameters(gameId, sourceLanguage, targetLanguage, detect);
    }

    /**
     * Generate post parameters from general ones
     */
    private HashMap<String, String> generatePostParameters(String gameId, String sourceLanguage, String targetLanguage, int detect) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("gameId", gameId);
        postParams.put("source", sourceLanguage);
        postParams.put("target", targetLanguage);
        // Only exactly 1 is sent as "1"; 0, 2 or a negative value all send "0".
        if (detect == 1) {
            postParams.put("detect", "1");
        } else {
            postParams.put("detect", "0");
        }
        return postParams;
    }
}
