/*
 * Carries the character id and server id attached to a purchase, plus extra string pairs added
 * through setValue. The class is Serializable so the whole payload, map included, can be
 * serialized.
 */
package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IGGPaymentPayload implements Serializable {
    private String characterId;
    private int serverId;
    private Map<String, String> customVaules;

    public IGGPaymentPayload(String characterId, int serverId) {
        this.customVaules = new HashMap<String, String>();
        this.characterId = characterId;
        this.serverId = serverId;
    }

    /**
     * 设置自定义参数
     * @param key 自定义key
     * @param value 自定义value
     */
    public void setValue(final String key, final String value) {
        // Both key and value must be non-empty, the keys "cha_id" and "server_id" are refused, and
        // an existing key is never overwritten: setValue("a","1") then setValue("a","2") leaves
        // "1".
        if (!TextUtils.isEmpty(key) && !TextUtils .isEmpty(value)
                && !TextUtils.equals("cha_id", key)
                && !TextUtils.equals("server_id", key)
                && !customVaules.containsKey(key))
        {
            this.customVaules.put(key, value);
        }
    }

    /**
     * 获取角色id
     */
    public String getCharId() {
        return characterId;
    }

    /**
     * 获取服id
     */
    public int getServerId() {
        return serverId;
    }

    public Map<String, String> getVaules() {
        return customVaules;
    }

    @Override
    public String toString() {
        return "IGGPaymentPayload{" +
                "characterId='" + characterId + '\'' +
                ", serverId=" + serverId +
                ", customVaules=" + customVaules +
                '}';
    }
}
