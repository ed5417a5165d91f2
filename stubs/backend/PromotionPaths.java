/*
 * Part of the game backend's stand-in (see GameBackendStandIn): the app-install promotion service,
 * /app-install/client-api.php, which com.garbelix's GPCPromotionService reaches at its
 * app-promotion host and com.syvitia's IGGPromotionService at promotion-a.example. Both send gid,
 * uid and action (with the device hashes) in the query, close and ignore the showcase's id in an
 * "id" header, and both parse the same shape: {"error":0,"result":{id, points, point_name, title,
 * content, img, target_app_sign, click_url}} for fetch-promotion, {"error":0} for close and
 * ignore. A user is shown the first of the game's promotions that the user has neither closed nor
 * ignored. Tests set the state; stop() of the stand-in does not clear it, clear() does.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PromotionPaths {

    // Codes in {"error":...}; the SDKs take 0 for success and 30001 for nothing to show.
    public static final int NO_PROMOTION = 30001;
    public static final int BAD_PARAMETER = 30002;

    /** Game id -> its promotions, each as the SDKs parse a result (id, points, point_name, ...). */
    public static final Map<String, JsonArray> PROMOTIONS = new ConcurrentHashMap<>();
    /** "gameId/userId/id" of each promotion a user has dismissed -> the action, close or ignore. */
    public static final Map<String, String> DISMISSED = new ConcurrentHashMap<>();

    private PromotionPaths() {
    }

    public static void clear() {
        PROMOTIONS.clear();
        DISMISSED.clear();
    }

    /** GET /app-install/client-api.php?gid=..&uid=..&action=fetch-promotion|close|ignore. */
    static void clientApi(GameBackendStandIn.Call c) throws IOException {
        String gameId = c.param("gid");
        String userId = c.param("uid");
        String action = String.valueOf(c.param("action"));
        if (!GameBackendStandIn.GAMES.containsKey(String.valueOf(gameId)) || userId == null || userId.isEmpty()) {
            answer(c, BAD_PARAMETER, null);
            return;
        }
        switch (action) {
            case "fetch-promotion":
                for (JsonElement promotion : PROMOTIONS.getOrDefault(gameId, new JsonArray())) {
                    String id = promotion.getAsJsonObject().get("id").getAsString();
                    if (!DISMISSED.containsKey(gameId + "/" + userId + "/" + id)) {
                        answer(c, 0, promotion.getAsJsonObject().deepCopy());
                        return;
                    }
                }
                answer(c, NO_PROMOTION, null);
                return;
            case "close":
            case "ignore": {
                String id = c.param("id") != null ? c.param("id") : c.header("id");
                if (!isPromotionOf(gameId, id)) {
                    answer(c, BAD_PARAMETER, null);
                    return;
                }
                DISMISSED.put(gameId + "/" + userId + "/" + id, action);
                answer(c, 0, null);
                return;
            }
            default:
                answer(c, BAD_PARAMETER, null);
        }
    }

    private static boolean isPromotionOf(String gameId, String id) {
        for (JsonElement promotion : PROMOTIONS.getOrDefault(gameId, new JsonArray())) {
            if (promotion.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** {"error":code}, with "result" when there is one. */
    private static void answer(GameBackendStandIn.Call c, int error, JsonObject result) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        if (result != null) {
            body.add("result", result);
        }
        c.reply(200, "application/json", body.toString());
    }
}
