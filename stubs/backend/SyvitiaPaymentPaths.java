/*
 * Part of the game backend's stand-in (see GameBackendStandIn): the payment paths the com.syvitia
 * SDK calls through the API gateway. The payment hub (/pay/hub/...) answers the game's items and
 * the user's limits from the state below; the payment gateway (/pay/gateway/...) checks a store
 * purchase against the game's Google Play key before it records the order, records subscriptions
 * and answers whether one is active, and creates WeChat, Alipay and Samsung orders for the game's
 * items. It serves the com.garbelix SDK too, which names the user user_id (not iggid); the paths
 * only that SDK calls are in GarbelixPaymentPaths. Tests set the state; stop() of the stand-in does
 * not clear it, clear() does.
 */
package backend;

import static backend.GameBackendStandIn.isEmpty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class SyvitiaPaymentPaths {

    // Business codes in {"error":{"code":...}}; the SDK branches on 120413 and -8.
    public static final int BAD_PARAMETER = 400;
    public static final int BAD_RECEIPT = 120401;
    public static final int UNKNOWN_ITEM = 120402;
    public static final int REPEATED_SUBSCRIPTION = 120413;
    public static final int ALREADY_PAID = -8;

    /** "gameId/payMethod" -> the items get_card_list answers: {"card_list":[...],"sub_card_list":[...]}. */
    public static final Map<String, JsonObject> CARDS = new ConcurrentHashMap<>();
    /** "gameId/userId" -> the user's limit states, each {"type":10|11|20,"limit":bool,"message":".."}. */
    public static final Map<String, JsonArray> USER_LIMITS = new ConcurrentHashMap<>();
    /** Game id -> the game's Google Play public key (Base64 X.509), which purchases must verify against. */
    public static final Map<String, String> PLAY_KEYS = new ConcurrentHashMap<>();
    /** The orders notified and created, each as its parameters plus "path". */
    public static final List<Map<String, String>> ORDERS = new CopyOnWriteArrayList<>();
    /** The purchase tokens, Samsung purchase ids and Amazon receipts already notified. */
    public static final Set<String> RECEIPTS = ConcurrentHashMap.newKeySet();
    /** "gameId/iggid/itemId" of each active subscription. */
    public static final Set<String> SUBSCRIPTIONS = ConcurrentHashMap.newKeySet();

    private static final AtomicLong NEXT_ORDER = new AtomicLong(202400000001L);

    private SyvitiaPaymentPaths() {
    }

    public static void clear() {
        CARDS.clear();
        USER_LIMITS.clear();
        PLAY_KEYS.clear();
        ORDERS.clear();
        RECEIPTS.clear();
        SUBSCRIPTIONS.clear();
    }

    /** GET /pay/hub/get_card_list and /pay/hub/get_user_limit. */
    static void payHub(GameBackendStandIn.Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String gameId = c.gameOf();
        if (c.path.equals("/pay/hub/anti_addiction")) {
            GarbelixPaymentPaths.antiAddiction(c, gameId);
            return;
        }
        if (isEmpty(c.param("user_id"))) {
            c.error(BAD_PARAMETER, "user_id is required");
            return;
        }
        switch (c.path) {
            case "/pay/hub/get_card_list": {
                JsonObject cards = CARDS.get(gameId + "/" + c.param("pay_method"));
                JsonObject data = new JsonObject();
                data.add("card_list", listOf(cards, "card_list"));
                data.add("sub_card_list", listOf(cards, "sub_card_list"));
                c.ok(data);
                return;
            }
            case "/pay/hub/get_user_limit": {
                JsonArray limits = USER_LIMITS.get(gameId + "/" + c.param("user_id"));
                c.ok(limits == null ? new JsonArray() : limits.deepCopy());
                return;
            }
            default:
                c.reply(404, "text/plain", "");
        }
    }

    /** POST /pay/gateway/...: store notifies, the subscription check and order creation. */
    static void payGateway(GameBackendStandIn.Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String gameId = c.gameOf();
        String userId = c.param("iggid") != null ? c.param("iggid") : c.param("user_id");
        if (GarbelixPaymentPaths.payGateway(c, gameId, userId)) {
            return;
        }
        switch (c.path) {
            case "/pay/gateway/android/app/notify":
            case "/pay/gateway/android/sub/notify": {
                JsonObject purchase = verified(gameId, c.param("signed_data"), c.param("signature"));
                if (isEmpty(userId) || purchase == null) {
                    c.error(BAD_RECEIPT, "the purchase does not verify");
                    return;
                }
                boolean subscription = c.path.contains("/sub/");
                String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString()
                        : purchase.get("token").getAsString();
                // A purchase notified again is answered as before (its consume may have failed),
                // except a subscription, which the gateway reports as repeated.
                if (RECEIPTS.add(token)) {
                    record(c);
                    if (subscription) {
                        String held = gameId + "/" + userId + "/" + purchase.get("productId").getAsString();
                        SUBSCRIPTIONS.add(held);
                        GarbelixPaymentPaths.subscribed(held, c.param("payload"));
                    }
                } else if (subscription) {
                    c.error(REPEATED_SUBSCRIPTION, "repeated subscription");
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("u_id", userId);
                data.addProperty("user_id", userId);
                data.addProperty("state", 2);
                c.ok(data);
                return;
            }
            case "/pay/gateway/trade/app/is_subscription_available": {
                if (isEmpty(userId) || isEmpty(c.param("item_id"))) {
                    c.error(BAD_PARAMETER, "iggid and item_id are required");
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_available", SUBSCRIPTIONS.contains(gameId + "/" + userId + "/" + c.param("item_id")));
                c.ok(data);
                return;
            }
            case "/pay/gateway/samsung/app/notify":
            case "/pay/gateway/amazon/app/notify":
            case "/pay/gateway/approval/app/notify": {
                String receipt = c.param("purchase_id") != null ? c.param("purchase_id")
                        : c.param("receipt_id") != null ? c.param("receipt_id") : c.param("code");
                if (isEmpty(receipt)) {
                    c.error(BAD_PARAMETER, "the receipt is required");
                    return;
                }
                if (!RECEIPTS.add(receipt)) {
                    c.error(ALREADY_PAID, "the order is already paid");
                    return;
                }
                record(c);
                c.ok(new JsonObject());
                return;
            }
            case "/pay/gateway/wechat/app/create":
            case "/pay/gateway/alipay/app/create":
            case "/pay/gateway/samsung/app/create": {
                if (isEmpty(c.param("user_id")) || !hasItem(gameId, c.param("item_id"))) {
                    c.error(UNKNOWN_ITEM, "unknown item");
                    return;
                }
                String orderNo = String.valueOf(NEXT_ORDER.getAndIncrement());
                Map<String, String> order = record(c);
                order.put("sn", orderNo);
                JsonObject data = new JsonObject();
                data.addProperty("sn", orderNo);
                if (c.path.contains("/alipay/")) {
                    String orderInfo = "out_trade_no=" + orderNo + "&item_id=" + c.param("item_id") + "&quantity=" + c.param("quantity");
                    data.addProperty("orderNo", orderNo);
                    data.addProperty("orderInfo", orderInfo);
                    data.addProperty("sign", Base64.getEncoder().encodeToString(GameBackendStandIn.sha256(
                            (orderInfo + GameBackendStandIn.GAMES.get(gameId)).getBytes(StandardCharsets.UTF_8))));
                    data.addProperty("notifyUrl", "https://" + c.host() + "/pay/gateway/alipay/app/notify");
                }
                c.ok(data);
                return;
            }
            default:
                c.reply(404, "text/plain", "");
        }
    }

    static Map<String, String> record(GameBackendStandIn.Call c) {
        Map<String, String> order = new HashMap<>(c.params);
        order.put("path", c.path);
        ORDERS.add(order);
        return order;
    }

    private static JsonArray listOf(JsonObject cards, String name) {
        return cards != null && cards.has(name) ? cards.getAsJsonArray(name).deepCopy() : new JsonArray();
    }

    static boolean hasItem(String gameId, String itemId) {
        for (Map.Entry<String, JsonObject> cards : CARDS.entrySet()) {
            if (!cards.getKey().startsWith(gameId + "/")) {
                continue;
            }
            for (String name : new String[]{"card_list", "sub_card_list"}) {
                for (JsonElement item : listOf(cards.getValue(), name)) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(itemId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The purchase JSON when its SHA1withRSA signature verifies against the game's Play key, else null. */
    static JsonObject verified(String gameId, String signedData, String signature) {
        String key = PLAY_KEYS.get(gameId);
        if (key == null || isEmpty(signedData) || isEmpty(signature)) {
            return null;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature)) ? JsonParser.parseString(signedData).getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
