package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

import java.util.Map;

import org.json.JSONObject;

/**
 * The order payload the gateway receives with a store purchase, as JSON: user, server, character,
 * order type (1 normal, 5 fraud repay, with the repay id) and the game's custom values.
 */
public class GPCGatewayPayload {

    public static final String TAG = "GPCGatewayPayload";

    public static final String NORMAL_ORDER_TYPE = "1";
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";

    /**
     * Nests the in-app payload as a string under "payload", with the user and game; the order type
     * is normal.
     */
    public static String generateSubItemPayload(String userId, String gameId, IGGPaymentPayload payload) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("u_id", userId);
            ret.put("game_id", gameId);
            // The inner payload goes in as its JSON text, so the outer object holds an escaped
            // string rather than a nested object. It is always a normal order with an empty repay
            // id.
            ret.put("payload", generateInAppItemPayload(userId, GPCSDKConstant.OrderType.NORMAL, "", payload));
        } catch (Exception e) {
            // Any failure is only logged, and whatever was put so far is still returned, possibly
            // just "{}".
            LogUtils.e(TAG, "", e);
        }
        return ret.toString();
    }

    /**
     * Character and server come from the payload, or from the game delegate when there is none.
     * Custom values are written after the fixed keys, so a custom key replaces a fixed one; the
     * repay id is written only for fraud repay orders.
     */
    public static String generateInAppItemPayload(String userId, GPCSDKConstant.OrderType orderType, String rmId, IGGPaymentPayload payload) {
        JSONObject ret = new JSONObject();
        try {
            String charId = null;
            // With no payload and no delegate server info, server_id is written as 0. org.json
            // drops a key put with a null value, so cha_id is then absent rather than null.
            int serverId = 0;
            Map<String, String> custom = null;
            if (payload == null) {
                GPCGameDelegate gameDelegate = GPCConfigurationManager.sharedInstance().configuration().getGameDelegate();
                if (gameDelegate != null) {
                    if (gameDelegate.getCharacter() != null) {
                        charId = gameDelegate.getCharacter().getCharId();
                    }
                    if (gameDelegate.getServerInfo() != null) {
                        serverId = gameDelegate.getServerInfo().getServerId();
                    }
                }
            } else {
                charId = payload.getCharId();
                serverId = payload.getServerId();
                // Only the payload branch sets custom values; the delegate branch never has any.
                custom = payload.getVaules();
            }
            ret.put("u_id", userId);
            ret.put("server_id", serverId);
            ret.put("cha_id", charId);
            if (orderType == GPCSDKConstant.OrderType.FRAUD_REPAY) {
                ret.put("pm_type", FRAUD_REPAY_ORDER_TYPE);
                ret.put("rmid", rmId);
            } else {
                ret.put("pm_type", NORMAL_ORDER_TYPE);
            }
            if (custom != null) {
                for (String key : custom.keySet()) {
                    // Custom values are strings, so a custom key that replaces server_id turns it
                    // from a number into a string.
                    ret.put(key, custom.get(key));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret.toString();
    }
}
