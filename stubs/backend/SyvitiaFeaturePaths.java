/*
 * Part of the game backend's stand-in (see GameBackendStandIn): two paths of com.syvitia's
 * features outside the API gateway. The collect hosts' Google Ads callback
 * (/google_ad_words_callback.php, IGGAdwordsEventReporter) keeps each install and sign-up event it
 * is sent; the battle-record CDN (/storage/data_{day}days/{yyyyMMdd}/{HH}/{gameId}.{name} at
 * cdn.battlerecords.example, the URL IGGBattleRecordStoring.upload answers) serves the records that
 * game storage's push kept under "{gameId}/{name}". Tests read the state; stop() of the stand-in
 * does not clear it, clear() does.
 */
package backend;

import static backend.GameBackendStandIn.isEmpty;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SyvitiaFeaturePaths {

    /** Google Ads callback: a required parameter is missing or the event type is unknown. */
    public static final int BAD_EVENT = 1;

    /** The Google Ads events received, each as its parameters. */
    public static final List<Map<String, String>> ADWORDS_EVENTS = new CopyOnWriteArrayList<>();

    private static final Pattern BATTLE_RECORD = Pattern.compile("/storage/data_\\d+days/\\d{8}/\\d{2}/(\\d+)\\.([^/]+)");

    private SyvitiaFeaturePaths() {
    }

    public static void clear() {
        ADWORDS_EVENTS.clear();
    }

    /**
     * GET /google_ad_words_callback.php (gid, event_type install or signup, step, and iggid for a
     * sign-up): {"error_no":0} once the event is kept, else {"error_no":BAD_EVENT,"error_msg":..}.
     */
    static void adwordsCallback(GameBackendStandIn.Call c) throws IOException {
        String type = c.param("event_type");
        boolean known = "install".equals(type) || "signup".equals(type) && !isEmpty(c.param("iggid"));
        if (isEmpty(c.param("gid")) || isEmpty(c.param("step")) || !known) {
            c.reply(200, "application/json", "{\"error_no\":" + BAD_EVENT + ",\"error_msg\":\"bad event\"}");
            return;
        }
        ADWORDS_EVENTS.add(new HashMap<>(c.params));
        c.reply(200, "application/json", "{\"error_no\":0,\"error_msg\":\"\"}");
    }

    /** GET of a battle record's CDN URL: the stored record as application/gzip, else a 404. */
    static void battleRecord(GameBackendStandIn.Call c) throws IOException {
        Matcher path = BATTLE_RECORD.matcher(c.path);
        byte[] bytes = path.matches() ? GameBackendStandIn.STORED_FILES.get(path.group(1) + "/" + path.group(2)) : null;
        if (bytes == null) {
            c.reply(404, "text/plain", "");
            return;
        }
        c.exchange.getResponseHeaders().set("Content-Type", "application/gzip");
        c.replyBytes(bytes);
    }
}
