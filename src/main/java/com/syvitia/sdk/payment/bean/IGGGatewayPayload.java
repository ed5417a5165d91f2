/*
 * Builds the JSON payload sent with a purchase to the payment gateway: user id, server id,
 * character id, item id, order type, an optional rmid and any custom key-value pairs.
 * generateInAppItemPayload fills an instance from a caller-supplied IGGPaymentPayload or, when
 * none is given, from the configured game delegate, and then serializes it. generateSubItemPayload
 * wraps that string inside an outer object together with the game id.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGatewayPayload {
    
    private static final String TAG = IGGGatewayPayload.class.getSimpleName();
    
    /**
     * Sent as the "pm_type" value; only fraud-repay orders also get an rmid from
     * generateInAppItemPayload.
     */
    public static final String NORMAL_ORDER_TYPE = "1";
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";
    
    
    private int serverId;
    private String characterId;
    private String iggId;
    private String itemId;
    private String orderType;
    private String rmId;
    /**
     * Extra pairs copied into the top level of the JSON, next to the fixed keys.
     */
    private Map<String, String> customInfo;

    
    /**
     * On JSONException the error and every field value are logged, and the object built so far is
     * returned. Callers therefore always get a non-null object, but it may be partial.
     */
    public JSONObject toJSONObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("u_id", iggId);
            ret.put("server_id", serverId);
            ret.put("cha_id", characterId);
            ret.put("game_item_id", itemId);
            ret.put("pm_type", orderType);
            ret.put("rmid", rmId);
            // Custom pairs are added after the fixed keys, so a custom key such as "u_id" replaces
            // the fixed value. org.json's put with a null value removes the key, so unset string
            // fields such as rmId are left out.
            if (customInfo != null && customInfo.size() > 0) {
                for (String k : customInfo.keySet()) {
                    ret.put(k, customInfo.get(k));
                }
            }
        } catch (JSONException jsonE) {
            LogUtils.e(TAG, "", jsonE);
            LogUtils.e(TAG, "failed to toJson:");
            LogUtils.e(TAG, "IGGId: "+iggId);
            LogUtils.e(TAG, "serverId: "+serverId);
            LogUtils.e(TAG, "characterId: "+characterId);
            LogUtils.e(TAG, "itemId: "+itemId);
            LogUtils.e(TAG, "orderType: "+orderType);
            LogUtils.e(TAG, "rmid: "+rmId);
            if(customInfo!=null&&customInfo.size()>0){
                for(String k : customInfo.keySet()){
                    LogUtils.e(TAG, k+": "+customInfo.get(k));
                }
            }
        }

        return ret;
    }

    public String toJson() {
        return toJSONObject().toString();
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }






    
    /**
     * The inner payload is JSON text stored as a string value, not a nested object. It is built
     * with a null order type, so it is always a normal order without an rmid. On an error the
     * failure is logged and the outer object is returned without the keys that were not added.
     */
    public static String generateSubItemPayload(String iggId, String game_id, IGGPaymentPayload payload) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("u_id", iggId);
            ret.put("game_id", game_id);
            String activeRMID = "";
            ret.put("payload", generateInAppItemPayload(iggId, null, activeRMID, payload));
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }
        return ret.toString();
    }

    /**
     * Example: with payload null, a delegate whose character id is "c1" and whose server is 3,
     * orderType FRAUD_REPAY and activeRMID "r9", the result holds cha_id "c1", server_id 3,
     * pm_type "5" and rmid "r9". setItemId is never called here, so game_item_id is absent.
     */
    public static String generateInAppItemPayload(String iggId, IGGSDKConstant.OrderType orderType, String activeRMID, IGGPaymentPayload payload) {

        IGGGatewayPayload iggPayload = new IGGGatewayPayload();

        if (payload == null) {
            // Without a payload, character and server come from the game delegate. If the
            // delegate, character or server info is missing, that field stays unset and server_id
            // stays 0.
            IGGGameDelegate gameDelegate = IGGConfigurationManager.sharedInstance().configuration().getGameDelegate();
            if (gameDelegate != null) {
                IGGCharacter character = gameDelegate.getCharacter();
                if (character != null && character.getCharId() != null)
                iggPayload.setCharacterId(character.getCharId());

                IGGServerInfo serverInfo = gameDelegate.getServerInfo();
                if (serverInfo != null)
                iggPayload.setServerId(serverInfo.getServerId());
            }
        } else {
            if (payload.getCharId() != null) {
                iggPayload.setCharacterId(payload.getCharId());
            }
            iggPayload.setServerId(payload.getServerId());
            // Custom pairs are copied only on this path; the delegate path sends none.
            iggPayload.setCustomInfo(payload.getVaules());
        }
        
        iggPayload.setIggId(iggId);

        // Any order type other than FRAUD_REPAY, including null, is sent as a normal order, and
        // the activeRMID argument is then ignored.
        if (orderType == IGGSDKConstant.OrderType.FRAUD_REPAY) {
            iggPayload.setOrderType(FRAUD_REPAY_ORDER_TYPE);
            iggPayload.setRmId(activeRMID);
        } else {
            iggPayload.setOrderType(NORMAL_ORDER_TYPE);
        }
        
        return iggPayload.toJson();
    }
}
