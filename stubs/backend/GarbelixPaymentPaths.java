/*
 * Part of the game backend's stand-in (see GameBackendStandIn and SyvitiaPaymentPaths, which
 * serves the payment paths of both SDKs and hands these over): the payment paths only the
 * com.garbelix SDK calls. The anti-addiction quotas of the user of an SSO token; the subscription
 * check, answered from the subscriptions the gateway has recorded; RuStore orders, whose notify
 * verifies by the order the gateway created; the Alipay and WeChat QR orders; and approval orders,
 * whose notify verifies by their signature with the game's secret. The shared state (items,
 * keys, orders, receipts, subscriptions) is SyvitiaPaymentPaths'; tests set the rest below, and
 * clear() empties it.
 */
package backend;

import static backend.GameBackendStandIn.isEmpty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class GarbelixPaymentPaths {

    /** Seconds a subscription runs from its notify. */
    public static final long SUBSCRIPTION_PERIOD = 30L * 24 * 3600;

    /** "gameId/userId" -> what the user has spent {"daily":..,"monthly":..}, for anti-addiction. */
    public static final Map<String, JsonObject> SPENT = new ConcurrentHashMap<>();
    /** "gameId/userId/productId" of a held subscription -> {"expires_at":seconds,"payload":".."}. */
    public static final Map<String, JsonObject> SUBSCRIPTION_TERMS = new ConcurrentHashMap<>();
    /** Serials of the QR orders the user has paid. */
    public static final Set<String> PAID_QR_ORDERS = ConcurrentHashMap.newKeySet();

    private static final AtomicLong NEXT_ORDER = new AtomicLong(202500000001L);

    private GarbelixPaymentPaths() {
    }

    public static void clear() {
        SPENT.clear();
        SUBSCRIPTION_TERMS.clear();
        PAID_QR_ORDERS.clear();
    }

    /** Records the term of a subscription just notified: its expiry and its character payload. */
    static void subscribed(String held, String payload) {
        JsonObject terms = new JsonObject();
        terms.addProperty("expires_at", System.currentTimeMillis() / 1000 + SUBSCRIPTION_PERIOD);
        String characterPayload = String.valueOf(payload);
        try {
            // A subscription's payload nests the in-app payload of the character.
            JsonObject json = JsonParser.parseString(characterPayload).getAsJsonObject();
            characterPayload = json.has("payload") ? json.get("payload").getAsString() : characterPayload;
        } catch (Exception e) {
            // not JSON: kept as it came
        }
        terms.addProperty("payload", characterPayload);
        SUBSCRIPTION_TERMS.put(held, terms);
    }

    /** GET /pay/hub/anti_addiction: the quotas asked for, what the user has spent, what remains. */
    static void antiAddiction(GameBackendStandIn.Call c, String gameId) throws IOException {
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

    /** The /pay/gateway paths only com.garbelix calls, answered here; false for the others. */
    static boolean payGateway(GameBackendStandIn.Call c, String gameId, String userId) throws IOException {
        switch (c.path) {
            case "/pay/gateway/android/sub/check_subscription":
                checkSubscription(c, gameId, userId);
                return true;
            case "/pay/gateway/rustore/app/create": {
                if (isEmpty(userId) || !SyvitiaPaymentPaths.hasItem(gameId, c.param("product_id"))) {
                    reply2(c, SyvitiaPaymentPaths.UNKNOWN_ITEM, "unknown product", null);
                    return true;
                }
                String orderId = String.valueOf(NEXT_ORDER.getAndIncrement());
                SyvitiaPaymentPaths.record(c).put("order_id", orderId);
                JsonObject data = new JsonObject();
                data.addProperty("order_id", orderId);
                reply2(c, 0, "", data);
                return true;
            }
            case "/pay/gateway/rustore/app/notify": {
                Map<String, String> order = created("/pay/gateway/rustore/app/create", "order_id", c.param("order_id"));
                if (order == null || !order.get("user_id").equals(userId) || isEmpty(c.param("purchase_id"))) {
                    c.error(SyvitiaPaymentPaths.BAD_RECEIPT, "no such RuStore order of the user");
                    return true;
                }
                if (!SyvitiaPaymentPaths.RECEIPTS.add(c.param("order_id"))) {
                    c.error(SyvitiaPaymentPaths.ALREADY_PAID, "the order is already paid");
                    return true;
                }
                SyvitiaPaymentPaths.record(c);
                JsonObject data = new JsonObject();
                data.addProperty("user_id", userId);
                data.addProperty("state", 2);
                c.ok(data);
                return true;
            }
            case "/pay/gateway/alipay/qrpay/create":
            case "/pay/gateway/wechat/qrpay/create": {
                if (isEmpty(userId) || !SyvitiaPaymentPaths.hasItem(gameId, c.param("pc_id"))) {
                    c.error(SyvitiaPaymentPaths.UNKNOWN_ITEM, "unknown item");
                    return true;
                }
                String sn = String.valueOf(NEXT_ORDER.getAndIncrement());
                SyvitiaPaymentPaths.record(c).put("sn", sn);
                JsonObject data = new JsonObject();
                data.addProperty("sn", sn);
                data.addProperty("code_url", "https://" + c.host() + "/pay/qr/" + sn);
                c.ok(data);
                return true;
            }
            case "/pay/gateway/alipay/qrpay/waiting_for_pay":
            case "/pay/gateway/wechat/qrpay/waiting_for_pay": {
                if (created(c.path.replace("waiting_for_pay", "create"), "sn", c.param("sn")) == null) {
                    c.error(SyvitiaPaymentPaths.BAD_PARAMETER, "unknown order");
                    return true;
                }
                JsonObject data = new JsonObject();
                data.addProperty("state", PAID_QR_ORDERS.contains(c.param("sn")) ? "paid" : "waiting");
                c.ok(data);
                return true;
            }
            case "/pay/gateway/approval/app/notify": {
                // com.syvitia's approval notify names its receipt "code"; com.garbelix's is an order
                // signed with the game's secret.
                if (c.param("order_no") == null) {
                    return false;
                }
                if (isEmpty(userId) || !sign(gameId, c.param("order_no") + c.param("sn") + c.param("state")).equals(c.param("sign"))) {
                    c.error(SyvitiaPaymentPaths.BAD_RECEIPT, "the approval order does not verify");
                    return true;
                }
                if (!SyvitiaPaymentPaths.RECEIPTS.add(c.param("order_no"))) {
                    c.error(SyvitiaPaymentPaths.ALREADY_PAID, "the order is already paid");
                    return true;
                }
                SyvitiaPaymentPaths.record(c);
                c.ok(new JsonObject());
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * How the product may be bought: a held subscription of it cannot be bought again; another
     * held subscription of the game whose receipt came along may be changed into it.
     */
    private static void checkSubscription(GameBackendStandIn.Call c, String gameId, String userId) throws IOException {
        String productId = c.param("product_id");
        if (isEmpty(userId) || isEmpty(productId)) {
            c.error(SyvitiaPaymentPaths.BAD_PARAMETER, "user_id and product_id are required");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("changeable", false);
        String prefix = gameId + "/" + userId + "/";
        String held = SyvitiaPaymentPaths.SUBSCRIPTIONS.contains(prefix + productId) ? prefix + productId : null;
        if (held == null) {
            JsonArray receipts = JsonParser.parseString(c.param("receipt_data") == null ? "[]" : c.param("receipt_data")).getAsJsonArray();
            for (JsonElement receipt : receipts) {
                JsonObject purchase = receipt.getAsJsonObject();
                String linked = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
                if (SyvitiaPaymentPaths.SUBSCRIPTIONS.contains(prefix + linked)) {
                    held = prefix + linked;
                    data.addProperty("changeable", true);
                    data.addProperty("linked_product_id", linked);
                }
            }
        }
        JsonObject terms = held == null ? null : SUBSCRIPTION_TERMS.get(held);
        if (terms != null) {
            data.addProperty("expires_at", terms.get("expires_at").getAsLong());
            data.addProperty("payload", terms.get("payload").getAsString());
        }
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

    /** The order created on {@code path} whose {@code key} is {@code value}, or null. */
    private static Map<String, String> created(String path, String key, String value) {
        for (Map<String, String> order : SyvitiaPaymentPaths.ORDERS) {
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

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
