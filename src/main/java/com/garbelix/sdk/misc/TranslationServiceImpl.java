/*
 * Sends translation requests to "/common/translation/get" through the legacy service client and
 * turns the JSON reply into maps for a listener. Both public methods build the same query
 * parameters with buildRequestParams, put the texts in the body and post with the caller's retry
 * count. translate expects the data as a JSON array and returns a list in array order.
 * translateForNameTexts expects a JSON object and returns a map keyed by its keys. In both, a
 * transport failure is passed on unchanged, a non-success reply is wrapped under "250104" with the
 * server's error as the underlying exception, and a parse failure is reported as "250103" with the
 * appId.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.translate.service.TranslateForNameTextsListener;
import com.garbelix.sdk.translate.service.TranslateListener;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationServiceImpl implements TranslationService {

    public static final String TAG = "TranslationServiceAGImp";

    /**
     * Obtained once in the constructor and reused for every request.
     */
    public ILegacyServiceClient service;
    /**
     * Optional; when empty it is left out of the request parameters.
     */
    public String source;
    public String target;
    public String gameId;

    public TranslationServiceImpl(String gameId, String source, String target) {
        this.gameId = gameId;
        this.source = source;
        this.target = target;
        this.service = ModulesManager.serviceFactory().getService();
    }

    @Override
    public void translate(String uid, String texts, int servers, int retry, int appId,
            final TranslateListener listener) {
        HashMap<String, String> params = buildRequestParams(uid, servers);
        HashMap<String, String> body = new HashMap<>();
        body.put("texts", texts);

        // Runs when the post completes and ends in onFailed or onTranslated on the caller's
        // listener.
        ILegacyServiceClient.GeneralRequestListener listener1 = (exception, httpCode, responseData) -> {
            if (exception.isOccurred()) {
                listener.onFailed(exception);
            } else {
                try {
                    GPCGeneralResponse response = GPCGeneralResponse.generator(responseData);
                    if (response.isSuccess()) {
                        JSONArray arrays = new JSONArray(response.getData());
                        List<HashMap<String, String>> listArray = new ArrayList<>();
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject object = arrays.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            // "t" is required: getString throws if it is missing, which fails the
                            // whole batch with "250103" rather than skipping that entry.
                            hashMap.put("t", object.getString("t"));
                            // isNull is true both for a missing key and for JSON null, so
                            // {"t":"Hola","l":null} gives a map that holds only "t".
                            if (!object.isNull("l")) {
                                hashMap.put("l", object.getString("l"));
                            }
                            if (!object.isNull("p")) {
                                hashMap.put("p", object.getString("p"));
                            }
                            listArray.add(hashMap);
                        }

                        listener.onTranslated(listArray);
                    } else {
                        // The server's own error is kept as the underlying exception of the
                        // wrapped one.
                        GPCException exception1 = response.createException();
                        exception1.printReadableUniqueCode();
                        GPCException gpcErrorException = GPCException.exception(
                                "250104",
                                "20").underlyingException(exception1);
                        listener.onFailed(gpcErrorException);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    // appId is used only here, to build the parse-failure exception.
                    GPCException gpcErrorException = GPCExceptionUtils.instantiatedException(
                            "250103", "20",
                            appId);
                    listener.onFailed(gpcErrorException);
                }
            }
        };
        service.postRequest("/common/translation/get", params, body, 15000, retry,
                new GPCDefaultRequestHeaders(), listener1);
    }

    @Override
    public void translateForNameTexts(String uid, String texts, int servers, int retry, int appId,
            final TranslateForNameTextsListener listener) {
        HashMap<String, String> params = buildRequestParams(uid, servers);
        HashMap<String, String> body = new HashMap<>();
        body.put("texts", texts);

        ILegacyServiceClient.GeneralRequestListener listener1 = (exception, statusCode, data) -> {
            if (exception.isOccurred()) {
                listener.onFailed(exception);
            } else {
                try {
                    GPCGeneralResponse response = GPCGeneralResponse.generator(data);
                    if (response.isSuccess()) {
                        // Here the data must be an object whose values are themselves objects; an
                        // array, as translate expects, throws and is reported as "250103".
                        JSONObject jsonObject = new JSONObject(response.getData());
                        HashMap<String, HashMap<String, String>> mapObjects = new HashMap<>();

                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            // A key whose value is not an object throws and fails the whole batch.
                            JSONObject object = jsonObject.getJSONObject(key);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("t", object.getString("t"));
                            if (!object.isNull("l")) {
                                hashMap.put("l", object.getString("l"));
                            }
                            if (!object.isNull("p")) {
                                hashMap.put("p", object.getString("p"));
                            }
                            // The result is a HashMap, so callers get no ordering of keys.
                            mapObjects.put(key, hashMap);
                        }
                        listener.onTranslated(mapObjects);
                    } else {
                        GPCException exception1 = response.createException();
                        exception1.printReadableUniqueCode();
                        GPCException gpcErrorException = GPCException.exception(
                                "250104",
                                "20").underlyingException(exception1);
                        listener.onFailed(gpcErrorException);
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    GPCException gpcErrorException = GPCExceptionUtils.instantiatedException(
                            "250103", "20",
                            appId);
                    listener.onFailed(gpcErrorException);
                }
            }
        };
        service.postRequest("/common/translation/get", params, body, 15000, retry, new GPCDefaultRequestHeaders(),
                listener1);
    }

    /**
     * The uid argument is sent as "sso_token" and servers as "retries"; "version" is fixed at "3".
     */
    public HashMap<String, String> buildRequestParams(String uid, int servers) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sso_token", uid);
        map.put("retries", String.valueOf(servers));
        map.put("version", "3");
        map.put("game_id", gameId);

        // For example, source "" and target "en" produce no "source" key but "target"="en".
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }
        // target is always put, even when null, since HashMap accepts null values.
        map.put("target", target);
        return map;
    }
}
