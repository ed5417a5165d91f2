/*
 * Value object pairing a server URL prefix with a timeout, where -1 (UNDEFINED_TIMEOUT) means no
 * timeout was given. Equality and hashing use both fields. It converts to and from a two-field
 * JSON string through toPersistenceData and createFromData.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import com.syvitia.util.LogUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkInfo {

    private static final String TAG = "LinkInfo";

    public static final long UNDEFINED_TIMEOUT = -1;

    private String prefix;
    private long timeout;

    public LinkInfo(String prefix){
        this.prefix = prefix;
        this.timeout = UNDEFINED_TIMEOUT;
    }
    public LinkInfo(String prefix,long timeout){
        this.prefix = prefix;
        this.timeout = timeout;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LinkInfo linkInfo = (LinkInfo) o;
        // Both fields must match, so the same prefix with different timeouts is not equal. A null
        // prefix on this side throws.
        return timeout == linkInfo.timeout &&
                prefix.equals(linkInfo.prefix);
    }

    @Override
    public int hashCode() {

        return Objects.hash(prefix, timeout);
    }

    @Override
    public String toString() {
        return "LinkInfo{" +
                "prefix='" + prefix + '\'' +
                ", timeout=" + timeout +
                '}';
    }

    /**
     * Produces JSON such as {"prefix":"p","timeout":-1}, the form that createFromData reads back.
     * On failure, it logs the error and returns whatever fields were already added.
     */
    public String toPersistenceData(){
        JSONObject object = new JSONObject();
        try {
            object.put("prefix",prefix);
            object.put("timeout",timeout);
        } catch (JSONException e) {
            LogUtils.e(TAG,"",e);
        }
        return object.toString();
    }
    /**
     * Returns null when data is not valid JSON or lacks either field, so callers must check for
     * null. Otherwise, e.g. {"prefix":"p","timeout":3000} yields prefix p and timeout 3000.
     */
    public static LinkInfo createFromData(String data){
        LinkInfo linkInfo = new LinkInfo("");
        try {
            JSONObject object = new JSONObject(data);
            linkInfo.setPrefix(object.getString("prefix"));
            linkInfo.setTimeout(object.getLong("timeout"));
        } catch (JSONException e) {
            LogUtils.e(TAG,"",e);
            return null;
        }
        return linkInfo;
    }
}
