package com.syvitia.sdk.payment.flow.client.google.billing;

import android.text.TextUtils;

import com.syvitia.util.Base64;
import com.syvitia.util.LogUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an order payload (IGGGatewayPayload JSON) into the account and profile ids that Google
 * Play keeps with the purchase, so the gateway can match a purchase to its user and character.
 */
public final class PurchasePayloadCodec {

    private static final String TAG = "PurchasePayloadCodec";

    /**
     * Google Play accepts at most 64 characters for each id.
     */
    private static final int MAX_ID_LENGTH = 64;

    public static class PayloadIds {
        public String accountId;
        public String profileId;
    }

    /**
     * The account id encodes "u_id", the profile id "server_id:cha_id" (read from the nested
     * "payload" of a subscription payload). An id too long for Play is left empty; a payload that is
     * not JSON gives null.
     */
    public static PayloadIds decode(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            PayloadIds ids = new PayloadIds();
            // Read from the outer object before json is replaced by the nested payload below.
            ids.accountId = encode(json.optString("u_id"));
            if (!json.isNull("payload")) {
                // A nested payload that is not JSON object text throws, and the whole decode gives
                // null.
                json = new JSONObject(json.getString("payload"));
            }
            // Missing parts read as empty, so a payload without either id still encodes ":".
            ids.profileId = encode(json.optString("server_id") + ":" + json.optString("cha_id"));
            return ids;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    private static String encode(String id) {
        String encoded = Base64.encode(id.getBytes(StandardCharsets.UTF_8));
        // The limit applies to the encoded text, which is longer than the raw id.
        if (encoded.length() > MAX_ID_LENGTH) {
            LogUtils.e(TAG, "id over the limit:" + id);
            // Left empty rather than cut, since a cut encoding would no longer stand for the same
            // id.
            return "";
        }
        return encoded;
    }
}
