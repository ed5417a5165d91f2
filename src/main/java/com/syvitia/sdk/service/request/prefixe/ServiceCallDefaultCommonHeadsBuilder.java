/*
 * Builds the HTTP header map for a service call and signs it. The caller's headers are copied,
 * then a millisecond nonce, the game id and two device ids are added. Any query string is moved
 * from uri into datas. addSign then merges the headers so far, the bare path as "Resource" and
 * datas, orders the keys with sort, joins them as key=value pairs, appends the secret key and
 * stores the MD5 as IGG-Sign. IGG-Ver is added only after signing, so it is not part of the signed
 * string.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceCallDefaultCommonHeadsBuilder implements IServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";

    private String gameId;
    private String secretKey;

    private String apiVersion;

    public ServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
    }

    @Override
    public Map<String, String> build(String uri, Map<String, String> datas) {
        // Delegates with an empty header map, so only the headers added here are sent and signed.
        return build(uri,datas, new HashMap<String, String>());
    }
    @Override
    public Map<String, String> build(String uri, Map<String, String> datas, Map<String, String> headerDatas) {

        Map<String, String> headers = new HashMap<String, String>();
        if (headerDatas != null){
            headers.putAll(headerDatas);
        }
        // The nonce is the current time in milliseconds, so calls in different milliseconds sign
        // different strings.
        headers.put("IGG-NonceStr", System.currentTimeMillis() + "");
        headers.put("IGG-GameId", gameId);
        String udid = "";
        // If this lookup throws, the error is logged and the header is still sent and signed with
        // an empty string.
        try {
            udid = ModulesManager.dataCenterModule().getGuestDeviceId();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        String uiid = "";
        try {
            uiid = IGGIdsManager.sharedInstance().getUIID();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        headers.put("IGG-UDID", udid);
        LogUtils.i(TAG, "IGG-UDID:" + udid);

        headers.put("IGG-UIID", uiid);
        try {
            // Splits on a literal "?"; for "/a/b?x=1&y=2" uri becomes "/a/b" and datas gains x=1
            // and y=2. This changes the caller's map and overwrites same-named entries.
            String[] urlArr = uri.split("\\?");
            if (urlArr != null && urlArr.length > 1) {
                uri = urlArr[0];
                String[] queryArr = urlArr[1].split("&");
                int indexE;
                for (String query : queryArr) {
                    indexE = query.indexOf("=");
                    datas.put(query.substring(0, indexE), query.substring(indexE + 1));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Signing happens after every header except IGG-Ver is in place, since the signature
        // covers the headers present at this point.
        addSign(uri, headers, datas);

        headers.put("IGG-Ver", apiVersion);
        return headers;
    }

    private void addSign(String resource, Map<String, String> headers, Map<String, String> datas){
        Map<String, String> sigDatas = new HashMap<String, String>();
        // Later putAll calls win, so a datas key equal to a header name or "Resource" replaces
        // that value in the signed string.
        if (headers != null && headers.size() > 0){
            sigDatas.putAll(headers);
        }
        if (!TextUtils.isEmpty(resource)){
            sigDatas.put("Resource",resource);
        }
        if (datas != null && datas.size() > 0){
            sigDatas.putAll(datas);
        }
        if (sigDatas.size() > 0){
            // For sigDatas {b=2, a=1}, the hashed input is "a=1&b=2" followed by secretKey.
            headers.put("IGG-Sign", new MD5().getMD5ofStr(buildOrderSignDatas(sort(sigDatas)) + secretKey));
        }
    }

    /**
     * Bubble-sorts the keys with compareString, swapping neighbours when the left one sorts after
     * the right. Null or empty keys never swap, so their place follows the HashMap's iteration
     * order.
     */
    private Map<String, String> sort(Map<String, String> datas) {
        Object[] keys = datas.keySet().toArray();
        for (int i = 0; i < keys.length - 1; i++) {
            for (int x = 0; x < keys.length - i - 1; x++) {
                String key = (String)keys[x];
                String key2 = (String)keys[x+1];
                String temkey = "";
                if (compareString(key,key2)){
                    temkey = (String)keys[x+1];
                    keys[x+1] = keys[x];
                    keys[x] = temkey;
                }
            }
        }
        // A LinkedHashMap keeps the sorted order for buildOrderSignDatas to iterate.
        Map<String,String> fieldMapClone = new LinkedHashMap<String, String>();
        for (int s = 0; s < keys.length; s++) {
            fieldMapClone.put((String)keys[s], datas.get(keys[s]));
        }
        return fieldMapClone;
    }

    /**
     * True when key sorts after key2 by char code. A key that is a prefix of the other sorts
     * first, so "a" comes before "ab".
     */
    private boolean compareString(String key, String key2){
        // If either key is null or empty, false is returned, meaning no swap.
        if (key != null && key2 != null && !"".equals(key) && !"".equals(key2)){
            char[] chars1 = key.toCharArray();
            char[] chars2 = key2.toCharArray();
            int length = Math.min(chars1.length, chars2.length);
            for (int i = 0; i < length; i++){
                if (chars1[i] > chars2[i]){
                    return true;
                }
                if (chars1[i] < chars2[i]){
                    return false;
                }
            }
            return chars1.length > chars2.length;
        }
        return false;
    }

    /**
     * Joins the pairs in map order with "&" between them and none trailing. A null value is
     * appended as the text "null".
     */
    private String buildOrderSignDatas(Map<String, String> datas){
        List<String> keyList = new ArrayList<String>(datas.keySet());
        StringBuilder sb = new StringBuilder();
        for (int i =0; i < keyList.size(); i ++){
            if (i == keyList.size() -1){
                String key = keyList.get(i);
                sb.append(buildKeyValue(key, datas.get(key)));
            }else{
                String key = keyList.get(i);
                sb.append(buildKeyValue(key, datas.get(key)));
                sb.append("&");
            }
        }
        return sb.toString();
    }

    private String buildKeyValue(String key, String value){
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(value);
        return sb.toString();
    }

}
