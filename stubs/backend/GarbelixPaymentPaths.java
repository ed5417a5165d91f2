/*
 * Part of the game backend's stand-in (see GameBackendStandIn): the payment paths the com.garbelix
 * SDK calls through the API gateway, which names the user as user_id. The payment hub
 * (/pay/hub/...) answers the game's items, the user's limits and the anti-addiction quotas from
 * the state below. The payment gateway (/pay/gateway/...) takes a store purchase only when it
 * verifies: Google Play, Cafe Bazaar and Huawei purchases by their SHA1withRSA signature against
 * the game's key, RuStore purchases by the order the gateway created for them, approval orders by
 * their signature with the game's secret. It records subscriptions and answers the subscription
 * checks from them, and creates the Samsung, RuStore, WeChat, Alipay and QR orders. Tests set the
 * state; clear() empties it.
 */
package backend;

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

public final class GarbelixPaymentPaths {

    // Business codes in {"error":{"code":...}}; -8 is the one the SDK branches on.
    public static final int BAD_PARAMETER = 400;
    public static final int BAD_RECEIPT = 120401;
    public static final int UNKNOWN_ITEM = 120402;
    public static final int REPEATED_SUBSCRIPTION = 120413;
    public static final int ALREADY_PAID = -8;
    /** Seconds a subscription runs from its notify. */
    public static final long SUBSCRIPTION_PERIOD = 30L * 24 * 3600;

    /** "gameId/payMethod" -> the items get_card_list answers: {"card_list":[...],"sub_card_list":[...]}. */
    public static final Map<String, JsonObject> CARDS = new ConcurrentHashMap<>();
    /** "gameId/userId" -> the user's limit states, each {"type":10|11|20,"limit":bool,"message":".."}. */
    public static final Map<String, JsonArray> USER_LIMITS = new ConcurrentHashMap<>();
    /** "gameId/userId" -> what the user has spent {"daily":..,"monthly":..}, for anti-addiction. */
    public static final Map<String, JsonObject> SPENT = new ConcurrentHashMap<>();
    /** Game id -> the game's store public key (Base64 X.509), which purchases must verify against. */
    public static final Map<String, String> PLAY_KEYS = new ConcurrentHashMap<>();
    /** The orders notified and created, each as its parameters plus "path". */
    public static final List<Map<String, String>> ORDERS = new CopyOnWriteArrayList<>();
    /** The purchase tokens, purchase ids, receipts and order numbers already notified. */
    public static final Set<String> RECEIPTS = ConcurrentHashMap.newKeySet();
    /** "gameId/userId/productId" of each active subscription -> {"expires_at":seconds,"payload":".."}. */
    public static final Map<String, JsonObject> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    /** Serials of the QR orders the user has paid. */
    public static final Set<String> PAID_QR_ORDERS = ConcurrentHashMap.newKeySet();

    private static final AtomicLong NEXT_ORDER = new AtomicLong(202500000001L);

    private GarbelixPaymentPaths() {
    }

    public static void clear() {
        CARDS.clear();
        USER_LIMITS.clear();
        SPENT.clear();
        PLAY_KEYS.clear();
        ORDERS.clear();
        RECEIPTS.clear();
        SUBSCRIPTIONS.clear();
        PAID_QR_ORDERS.clear();
    }

    /** GET /pay/hub/get_card_list, /pay/hub/get_user_limit and /pay/hub/anti_addiction. */
    static void payHub(GameBackendStandIn.Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String gameId = c.gameOf();
        if (c.path.equals("/pay/hub/anti_addiction")) {
            antiAddiction(c, gameId);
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

    /** The quotas asked for, what the user of the SSO token has spent, and what remains. */
    private static void antiAddiction(GameBackendStandIn.Call c, String gameId) throws IOException {
        GameBackendStandIn.Account account = c.ssoAccount(false);
        if (account == null) {
            return;
        }
        JsonObject spent = SPENT.getOrDefault(gameId + "/" + account.id, new JsonObject());
        JsonObject restriction = new JsonObject();
        JsonObject used = new JsonObject();
        JsonObject remaining = new JsonObject();
        restriction.addProperty("single", number(c.param("single_quota")));
        for (String period : new String[]{"daily", "monthly"}) {
            double quota = number(c.param(period + "_quota"));
            double usedQuota = spent.has(period) ? spent.get(period).getAsDouble() : 0;
            restriction.addProperty(period, quota);
            used.addProperty(period, usedQuota);
            remaining.addProperty(period, quota > 0 ? Math.max(0, quota - usedQuota) : 0);
        }
        JsonObject data = new JsonObject();
        data.add("restriction", restriction);
        data.add("used_quota", used);
        data.add("remaining_quota", remaining);
        c.ok(data);
    }

    /** POST /pay/gateway/...: store notifies, the subscription paths and order creation. */
    static void payGateway(GameBackendStandIn.Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String gameId = c.gameOf();
        String userId = c.param("user_id");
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
                        JsonObject held = new JsonObject();
                        held.addProperty("expires_at", System.currentTimeMillis() / 1000 + SUBSCRIPTION_PERIOD);
                        held.addProperty("payload", payloadOf(c.param("payload")));
                        SUBSCRIPTIONS.put(gameId + "/" + userId + "/" + purchase.get("productId").getAsString(), held);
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
                    c.error(BAD_PARAMETER, "user_id and item_id are required");
                    return;
                }
                // "Available" as the gateway means it: the user holds the subscription.
                JsonObject data = new JsonObject();
                data.addProperty("is_available", SUBSCRIPTIONS.containsKey(gameId + "/" + userId + "/" + c.param("item_id")));
                c.ok(data);
                return;
            }
            case "/pay/gateway/android/sub/check_subscription":
                checkSubscription(c, gameId, userId);
                return;
            case "/pay/gateway/samsung/app/notify":
            case "/pay/gateway/amazon/app/notify": {
                String receipt = c.param("purchase_id") != null ? c.param("purchase_id") : c.param("receipt_id");
                if (isEmpty(userId) || isEmpty(receipt)) {
                    c.error(BAD_PARAMETER, "user_id and the receipt are required");
                    return;
                }
                if (!RECEIPTS.add(receipt)) {
                    c.error(ALREADY_PAID, "the order is already paid");
                    return;
                }
                record(c);
                delivered(c, userId);
                return;
            }
            case "/pay/gateway/rustore/app/notify": {
                Map<String, String> order = created("/pay/gateway/rustore/app/create", "order_id", c.param("order_id"));
                if (order == null || !order.get("user_id").equals(userId) || isEmpty(c.param("purchase_id"))) {
                    c.error(BAD_RECEIPT, "no such RuStore order of the user");
                    return;
                }
                if (!RECEIPTS.add(c.param("order_id"))) {
                    c.error(ALREADY_PAID, "the order is already paid");
                    return;
                }
                record(c);
                delivered(c, userId);
                return;
            }
            case "/pay/gateway/approval/app/notify": {
                String expected = sign(gameId, c.param("order_no") + c.param("sn") + c.param("state"));
                if (isEmpty(userId) || !expected.equals(c.param("sign"))) {
                    c.error(BAD_RECEIPT, "the approval order does not verify");
                    return;
                }
                if (!RECEIPTS.add(c.param("order_no"))) {
                    c.error(ALREADY_PAID, "the order is already paid");
                    return;
                }
                record(c);
                c.ok(new JsonObject());
                return;
            }
            case "/pay/gateway/rustore/app/create": {
                if (isEmpty(userId) || !hasItem(gameId, c.param("product_id"))) {
                    reply2(c, UNKNOWN_ITEM, "unknown product", null);
                    return;
                }
                String orderId = String.valueOf(NEXT_ORDER.getAndIncrement());
                record(c).put("order_id", orderId);
                JsonObject data = new JsonObject();
                data.addProperty("order_id", orderId);
                reply2(c, 0, "", data);
                return;
            }
            case "/pay/gateway/wechat/app/create":
            case "/pay/gateway/alipay/app/create":
            case "/pay/gateway/samsung/app/create":
            case "/pay/gateway/alipay/qrpay/create":
            case "/pay/gateway/wechat/qrpay/create": {
                String itemId = c.param("item_id") != null ? c.param("item_id") : c.param("pc_id");
                if (isEmpty(userId) || !hasItem(gameId, itemId)) {
                    c.error(UNKNOWN_ITEM, "unknown item");
                    return;
                }
                String orderNo = String.valueOf(NEXT_ORDER.getAndIncrement());
                record(c).put("sn", orderNo);
                JsonObject data = new JsonObject();
                data.addProperty("sn", orderNo);
                if (c.path.contains("/qrpay/")) {
                    data.addProperty("code_url", "https://" + c.host() + "/pay/qr/" + orderNo);
                } else if (c.path.contains("/alipay/")) {
                    String orderInfo = "out_trade_no=" + orderNo + "&item_id=" + itemId + "&quantity=" + c.param("quantity");
                    data.addProperty("orderNo", orderNo);
                    data.addProperty("orderInfo", orderInfo);
                    data.addProperty("sign", sign(gameId, orderInfo));
                    data.addProperty("notifyUrl", "https://" + c.host() + "/pay/gateway/alipay/app/notify");
                }
                c.ok(data);
                return;
            }
            case "/pay/gateway/alipay/qrpay/waiting_for_pay":
            case "/pay/gateway/wechat/qrpay/waiting_for_pay": {
                String createPath = c.path.replace("waiting_for_pay", "create");
                if (created(createPath, "sn", c.param("sn")) == null) {
                    c.error(BAD_PARAMETER, "unknown order");
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("state", PAID_QR_ORDERS.contains(c.param("sn")) ? "paid" : "waiting");
                c.ok(data);
                return;
            }
            default:
                c.reply(404, "text/plain", "");
        }
    }

    /**
     * How the product may be bought: a held subscription of it cannot be bought again; another
     * held subscription of the game whose receipt came along may be changed into it.
     */
    private static void checkSubscription(GameBackendStandIn.Call c, String gameId, String userId) throws IOException {
        String productId = c.param("product_id");
        if (isEmpty(userId) || isEmpty(productId)) {
            c.error(BAD_PARAMETER, "user_id and product_id are required");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("changeable", false);
        String prefix = gameId + "/" + userId + "/";
        JsonObject held = SUBSCRIPTIONS.get(prefix + productId);
        if (held == null) {
            JsonArray receipts = JsonParser.parseString(c.param("receipt_data") == null ? "[]" : c.param("receipt_data")).getAsJsonArray();
            for (JsonElement receipt : receipts) {
                String linked = receipt.getAsJsonObject().has("productId") ? receipt.getAsJsonObject().get("productId").getAsString() : "";
                if (SUBSCRIPTIONS.containsKey(prefix + linked)) {
                    held = SUBSCRIPTIONS.get(prefix + linked);
                    data.addProperty("changeable", true);
                    data.addProperty("linked_product_id", linked);
                }
            }
        }
        if (held != null) {
            data.addProperty("expires_at", held.get("expires_at").getAsLong());
            data.addProperty("payload", held.get("payload").getAsString());
        }
        c.ok(data);
    }

    private static void delivered(GameBackendStandIn.Call c, String userId) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        data.addProperty("state", 2);
        c.ok(data);
    }

    /** The gateway's V2 envelope {"code":..,"message":..,"data":..}. */
    private static void reply2(GameBackendStandIn.Call c, int code, String message, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        c.reply(200, "application/json", body.toString());
    }

    /** The character payload of a subscription: the in-app payload it nests, or itself. */
    private static String payloadOf(String payload) {
        try {
            JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
            return json.has("payload") ? json.get("payload").getAsString() : payload;
        } catch (Exception e) {
            return String.valueOf(payload);
        }
    }

    private static Map<String, String> record(GameBackendStandIn.Call c) {
        Map<String, String> order = new HashMap<>(c.params);
        order.put("path", c.path);
        ORDERS.add(order);
        return order;
    }

    /** The order created on {@code path} whose {@code key} is {@code value}, or null. */
    private static Map<String, String> created(String path, String key, String value) {
        for (Map<String, String> order : ORDERS) {
            if (path.equals(order.get("path")) && value != null && value.equals(order.get(key))) {
                return order;
            }
        }
        return null;
    }

    private static String sign(String gameId, String text) {
        return Base64.getEncoder().encodeToString(GameBackendStandIn.sha256(
                (text + GameBackendStandIn.GAMES.get(gameId)).getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonArray listOf(JsonObject cards, String name) {
        return cards != null && cards.has(name) ? cards.getAsJsonArray(name).deepCopy() : new JsonArray();
    }

    private static boolean hasItem(String gameId, String itemId) {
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

    /** The purchase JSON when its SHA1withRSA signature verifies against the game's key, else null. */
    private static JsonObject verified(String gameId, String signedData, String signature) {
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

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
