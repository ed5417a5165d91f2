/*
 * Stand-in for the game's backend service (the SDK's server side, which is not part of this
 * project): a small HTTP server on loopback, on the JDK's com.sun.net.httpserver, that answers the
 * paths the SDK calls in the shape their callers parse. Every answer is computed from the request
 * and the game state in the plain maps below; nothing is canned.
 *
 * The SDK reaches it only through settings: backend/hosts (a JDK hosts file, given as
 * -Djdk.net.hosts.file in the test and start runs) maps the com.syvitia hosts to 127.0.0.1, and
 * their URLs carry no port, so start() listens on port 80 (HTTP) and 443 (HTTPS); the com.garbelix
 * side names its hosts in its local config file. Plain HTTP serves where the code's own switches
 * allow it (isSwitchHttps off, the http links among the gateway prefixes); for https-only hosts the
 * runs also give -Djavax.net.ssl.trustStore=backend/backend.p12 (password "backend"), whose
 * self-signed certificate (for the hosts file's domains) the stand-in serves and the run trusts.
 *
 * Paths: app config (/appconf/{gameId}/{name}), the account (/ums/member/...), the WeGamers
 * community (/gameWebApi/...), and the com.syvitia features' policies (/ums/policy/...), real-name
 * state (/ums/verify/...), translation (/common/translation/get) and game storage (/storage/...). A path family is
 * one handler method plus one createContext line in start().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameBackendStandIn {

    /** Where the hosts in backend/hosts point: their URLs name no port. */
    public static final int PORT = 80;
    public static final int TLS_PORT = 443;

    /** Seconds an access token lives (the SDK's own IGGLogin.ACCESS_KEY_EXPIRED_IN). */
    public static final long TOKEN_LIFECYCLE = 2592000L;
    /** Seconds a web SSO token lives. */
    public static final long SSO_TOKEN_LIFECYCLE = 7200L;
    /** Seconds the gateway lets a request's Date header differ from the server clock. */
    public static final long CLOCK_SKEW = 300L;

    // Business codes in {"error":{"code":...}}. 910, 915 and 916 are the ones the SDK branches on.
    public static final int SESSION_EXPIRED = 910;
    public static final int UNKNOWN_ACCESS_TOKEN = 911;
    public static final int NO_GUEST_ACCOUNT = 912;
    public static final int ILLEGAL_GUEST_ID = 915;
    public static final int ILLEGAL_UDID = 916;
    // Gateway codes in a 401 body {"type":"api_gateway","code":...}; the SDK resyncs its clock on
    // 80000001.
    public static final long GATEWAY_BAD_SIGNATURE = 80000000L;
    public static final long GATEWAY_BAD_DATE = 80000001L;

    /** Game id -> the game's secret (the key of the gateway's HMAC signature). */
    public static final Map<String, String> GAMES = new ConcurrentHashMap<>();
    /** Game id -> config name -> app config content, as served from /appconf. */
    public static final Map<String, Map<String, AppConfig>> APP_CONFIGS = new ConcurrentHashMap<>();
    /** "gameId/guestId" -> the account created for that guest. */
    public static final Map<String, Account> GUEST_ACCOUNTS = new ConcurrentHashMap<>();
    /** Access token -> account. */
    public static final Map<String, Account> ACCESS_TOKENS = new ConcurrentHashMap<>();
    /** Web SSO token -> account. */
    public static final Map<String, Account> SSO_TOKENS = new ConcurrentHashMap<>();

    /** Seconds a WeGamers access token lives. */
    public static final long WG_TOKEN_LIFECYCLE = 7 * 24 * 3600L;
    /** WeGamers: game account id -> the session key the game's account server gave it. */
    public static final Map<String, String> WG_SESSIONS = new ConcurrentHashMap<>();
    /** WeGamers: access token -> the login it was issued with. */
    public static final Map<String, JsonObject> WG_LOGINS = new ConcurrentHashMap<>();
    /** WeGamers: sdk id -> the game's notice. */
    public static final Map<String, JsonObject> WG_NOTICES = new ConcurrentHashMap<>();
    /** WeGamers: "deviceId/msgId" of each notice given to a device. */
    public static final Set<String> WG_NOTICES_SEEN = ConcurrentHashMap.newKeySet();
    /** WeGamers: the report lines received. */
    public static final List<String> WG_REPORTS = new CopyOnWriteArrayList<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(1000001L);
    private static HttpServer server;
    private static HttpsServer tlsServer;

    private GameBackendStandIn() {
    }

    public static final class AppConfig {
        public final long id;
        public final String content;
        /** UTC, as in the X-IGG header, for example 2015-11-12T08:52:38Z. */
        public final String updatedAt;

        AppConfig(long id, String content, String updatedAt) {
            this.id = id;
            this.content = content;
            this.updatedAt = updatedAt;
        }
    }

    public static final class Account {
        public final String gameId;
        public final long id;
        public final String guestId;
        public String accessToken;
        /** Epoch milliseconds; past it the access token answers SESSION_EXPIRED. */
        public long expiresAt;

        Account(String gameId, long id, String guestId) {
            this.gameId = gameId;
            this.id = id;
            this.guestId = guestId;
        }
    }

    // ------------------------------------------------------------------ start, stop, state

    /**
     * Starts the server on 127.0.0.1:{@link #PORT}, and on {@link #TLS_PORT} when the run names the
     * stand-in's key store as its trust store; a second call while it runs does nothing.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = routes(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0));
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null && store.endsWith("backend.p12")) {
            try (InputStream in = new FileInputStream(store)) {
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), null, null);
                tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TLS_PORT), 0);
                tlsServer.setHttpsConfigurator(new HttpsConfigurator(context));
                routes(tlsServer);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    /** Each path family and its handler; the server is started. */
    private static <T extends HttpServer> T routes(T s) {
        s.createContext("/appconf/", exchange -> handle(exchange, GameBackendStandIn::appConf));
        s.createContext("/ums/member/", exchange -> handle(exchange, GameBackendStandIn::umsMember));
        s.createContext("/gameWebApi/", exchange -> handle(exchange, GameBackendStandIn::gameWebApi));
        s.createContext("/ums/policy/", exchange -> handle(exchange, GameBackendStandIn::umsPolicy));
        s.createContext("/ums/verify/", exchange -> handle(exchange, GameBackendStandIn::umsVerify));
        s.createContext("/common/translation/", exchange -> handle(exchange, GameBackendStandIn::translation));
        s.createContext("/storage/game_storage/", exchange -> handle(exchange, GameBackendStandIn::gameStorage));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    /** Stops the server and forgets every game, config and account. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
        GAMES.clear();
        APP_CONFIGS.clear();
        GUEST_ACCOUNTS.clear();
        ACCESS_TOKENS.clear();
        SSO_TOKENS.clear();
        WG_SESSIONS.clear();
        WG_LOGINS.clear();
        WG_NOTICES.clear();
        WG_NOTICES_SEEN.clear();
        WG_REPORTS.clear();
        POLICIES.clear();
        AGREED.clear();
        VERIFY_STATES.clear();
        TRANSLATION_TARGETS.clear();
        STORED_FILES.clear();
    }

    /** The port it listens on, or -1 when stopped. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static void addGame(String gameId, String secret) {
        GAMES.put(gameId, secret);
    }

    /** Sets (or replaces) the content served as config {@code name} of game {@code gameId}. */
    public static void setAppConfig(String gameId, String name, String content) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        APP_CONFIGS.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>())
                .put(name, new AppConfig(NEXT_ID.getAndIncrement(), content, utc.format(new Date())));
    }

    // ------------------------------------------------------------------ app config

    /**
     * GET /appconf/{gameId}/{name}[.json|.xml]?v=4: the config with the X-IGG header the loaders
     * require ("proto,id,updateAt,source,node;time=serverSeconds;ip=clientIpAsLong", source 21 =
     * remote) and an X-ETag; a request whose X-If-None-Match holds that ETag gets the SDK's own "not
     * modified" (200 with X-Status: 304 and no body). An unknown game or name is a 404.
     */
    static void appConf(Call c) throws IOException {
        String[] parts = c.path.split("/");
        if (parts.length != 4) {
            c.reply(404, "text/plain", "");
            return;
        }
        String name = parts[3].replaceFirst("\\.(json|xml)$", "");
        Map<String, AppConfig> configs = APP_CONFIGS.get(parts[2]);
        AppConfig config = configs == null ? null : configs.get(name);
        if (config == null) {
            c.reply(404, "text/plain", "");
            return;
        }
        String node = c.header("Host") == null ? "127.0.0.1" : c.header("Host").replaceFirst(":\\d+$", "");
        String proto = c.param("v") == null ? "4" : c.param("v");
        byte[] ip = c.exchange.getRemoteAddress().getAddress().getAddress();
        long ipLong = 0;
        for (byte b : ip) {
            ipLong = (ipLong << 8) | (b & 0xff);
        }
        c.exchange.getResponseHeaders().set("X-IGG", proto + "," + config.id + "," + config.updatedAt + ",21," + node
                + ";time=" + System.currentTimeMillis() / 1000 + ";ip=" + ipLong);
        String etag = hex(sha256(config.content.getBytes(StandardCharsets.UTF_8)));
        c.exchange.getResponseHeaders().set("X-ETag", etag);
        if (etag.equals(c.header("X-If-None-Match"))) {
            c.exchange.getResponseHeaders().set("X-Status", "304");
            c.reply(200, "application/json", "");
        } else {
            c.reply(200, "application/json", config.content);
        }
    }

    // ------------------------------------------------------------------ account (UMS member)

    /**
     * The API gateway's /ums/member paths. The guest is named by the guest_id parameter (com.garbelix)
     * or else by the device id header (IGG-UDID / x-gpc-udid, com.syvitia). Answers carry the user id
     * as both "iggid" (com.syvitia) and "user_id" (com.garbelix).
     */
    static void umsMember(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String gameId = c.gameId();
        switch (c.path) {
            case "/ums/member/binding/guest": {
                String guestId = c.guestId();
                if (guestId == null) {
                    return;
                }
                Account account = GUEST_ACCOUNTS.get(gameId + "/" + guestId);
                JsonObject data = new JsonObject();
                data.addProperty("iggid", account == null ? 0 : account.id);
                data.addProperty("user_id", account == null ? 0 : account.id);
                c.ok(data);
                return;
            }
            case "/ums/member/guest":
            case "/ums/member/access_token/guest": {
                String guestId = c.guestId();
                if (guestId == null) {
                    return;
                }
                Account account = GUEST_ACCOUNTS.get(gameId + "/" + guestId);
                if (account == null && c.path.equals("/ums/member/guest")) {
                    account = new Account(gameId, NEXT_ID.getAndIncrement(), guestId);
                    GUEST_ACCOUNTS.put(gameId + "/" + guestId, account);
                }
                if (account == null) {
                    c.error(NO_GUEST_ACCOUNT, "no account for this guest");
                    return;
                }
                c.ok(login(account, "guest"));
                return;
            }
            case "/ums/member/access_token/get": {
                Account account = c.tokenAccount();
                if (account == null) {
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("iggid", String.valueOf(account.id));
                data.addProperty("user_id", String.valueOf(account.id));
                data.addProperty("access_token", account.accessToken);
                data.addProperty("lifecycle", (account.expiresAt - System.currentTimeMillis()) / 1000);
                c.ok(data);
                return;
            }
            case "/ums/member/sso_token": {
                Account account = c.tokenAccount();
                if (account == null) {
                    return;
                }
                c.ok(ssoToken(account));
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    /** A new access token for the account, in the shape of the login answers' "data". */
    private static JsonObject login(Account account, String type) {
        if (account.accessToken != null) {
            ACCESS_TOKENS.remove(account.accessToken);
        }
        account.accessToken = UUID.randomUUID().toString().replace("-", "");
        account.expiresAt = System.currentTimeMillis() + TOKEN_LIFECYCLE * 1000;
        ACCESS_TOKENS.put(account.accessToken, account);
        JsonObject tokenInfo = new JsonObject();
        tokenInfo.addProperty("type", type);
        tokenInfo.addProperty("lifecycle", TOKEN_LIFECYCLE);
        tokenInfo.addProperty("key", account.accessToken);
        JsonObject data = ssoToken(account);
        data.addProperty("iggid", String.valueOf(account.id));
        data.addProperty("user_id", String.valueOf(account.id));
        data.addProperty("access_token", account.accessToken);
        data.add("token_info", tokenInfo);
        return data;
    }

    /** Issues a web SSO token: sso_token, create_at and expires_at (seconds). */
    private static JsonObject ssoToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SSO_TOKENS.put(token, account);
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("sso_token", token);
        data.addProperty("create_at", now);
        data.addProperty("expires_at", now + SSO_TOKEN_LIFECYCLE);
        return data;
    }

    // ------------------------------------------------------------------ WeGamers community (com.syvitia.android)

    /**
     * The WeGamers community API (com.syvitia.android.HttpCore), answered in its own envelope
     * {"code":..,"msg":..,"obj":..}, where 1 is success:
     * POST /gameWebApi/user/login (JSON body accountId, sdkId, deviceId and sign =
     * md5(md5(md5(accountId + sdkId) + sessionKey) + deviceId), checked against the session key the
     * game's account server gave that account, see {@link #WG_SESSIONS}; -454 when it does not match)
     * issues an access token and the community links on this host; GET /gameWebApi/user/tokens/{token}
     * answers 1 with the config while that token lives, else -1; GET /gameWebApi/whiteUrls names this
     * host; GET /gameWebApi/messages/notice gives a game's newest notice once to each device and
     * /messages/new tells whether the device has one waiting; POST /gameWebApi/report keeps the line.
     */
    static void gameWebApi(Call c) throws IOException {
        String host = c.header("Host") == null ? "localhost" : c.header("Host").toLowerCase(Locale.US);
        String path = c.path;
        if (path.equals("/gameWebApi/user/login")) {
            JsonObject req = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
            String accountId = str(req, "accountId");
            String sdkId = str(req, "sdkId");
            String session = accountId == null ? null : WG_SESSIONS.get(accountId);
            if (session == null || sdkId == null || !md5(md5(md5(accountId + sdkId) + session) + str(req, "deviceId"))
                    .equals(str(req, "sign"))) {
                c.wgAnswer(-454, "sessionkey error", JsonNull.INSTANCE);
                return;
            }
            JsonObject login = new JsonObject();
            login.addProperty("uin", "wg" + accountId);
            login.addProperty("gameId", sdkId);
            login.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
            login.addProperty("macKey", UUID.randomUUID().toString().replace("-", ""));
            login.addProperty("expireAt", System.currentTimeMillis() + WG_TOKEN_LIFECYCLE * 1000);
            login.addProperty("headImgUrl", "");
            login.add("config", wgConfig(host));
            WG_LOGINS.put(login.get("accessToken").getAsString(), login);
            c.wgAnswer(1, "ok", login);
        } else if (path.startsWith("/gameWebApi/user/tokens/")) {
            JsonObject login = WG_LOGINS.get(path.substring("/gameWebApi/user/tokens/".length()));
            if (login == null || login.get("expireAt").getAsLong() <= System.currentTimeMillis()) {
                c.wgAnswer(-1, "token invalid", JsonNull.INSTANCE);
                return;
            }
            JsonObject token = new JsonObject();
            token.addProperty("headImg", login.get("headImgUrl").getAsString());
            token.add("config", wgConfig(host));
            c.wgAnswer(1, "ok", token);
        } else if (path.equals("/gameWebApi/whiteUrls")) {
            JsonArray list = new JsonArray();
            JsonObject url = new JsonObject();
            url.addProperty("url", host);
            list.add(url);
            c.wgAnswer(1, "ok", list);
        } else if (path.equals("/gameWebApi/messages/new") || path.equals("/gameWebApi/messages/notice")) {
            JsonObject notice = c.param("sdkId") == null ? null : WG_NOTICES.get(c.param("sdkId"));
            String seen = c.header("gameDeviceId") + "/" + (notice == null ? "" : notice.get("msgId").getAsString());
            boolean waiting = notice != null && !WG_NOTICES_SEEN.contains(seen);
            if (path.endsWith("/new")) {
                JsonObject status = new JsonObject();
                status.addProperty("snsNewMsg", 0);
                status.addProperty("gameNewMsg", waiting ? 1 : 0);
                c.wgAnswer(1, "ok", status);
            } else {
                if (waiting) {
                    WG_NOTICES_SEEN.add(seen);
                }
                c.wgAnswer(1, "ok", waiting ? notice : JsonNull.INSTANCE);
            }
        } else if (path.equals("/gameWebApi/report")) {
            WG_REPORTS.add(new String(c.body, StandardCharsets.UTF_8));
            c.wgAnswer(1, "ok", JsonNull.INSTANCE);
        } else {
            c.reply(404, "text/plain", "");
        }
    }

    /** The community links of a login, on the host that was asked. */
    private static JsonObject wgConfig(String host) {
        JsonObject config = new JsonObject();
        config.addProperty("communityHomePage", "http://" + host + "/community/home");
        config.addProperty("personalHomePage", "http://" + host + "/community/user");
        config.addProperty("tagHomePage", "http://" + host + "/community/topic?id=");
        config.addProperty("nextReqTime", 60);
        return config;
    }

    /** Sets the notice of game {@code sdkId} (WeGamers), which each device is given once. */
    public static void setWeGamersNotice(String sdkId, String msgId, String content, String targetUrl) {
        JsonObject notice = new JsonObject();
        notice.addProperty("msgId", msgId);
        notice.addProperty("content", content);
        notice.addProperty("targetUrl", targetUrl);
        WG_NOTICES.put(sdkId, notice);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ com.syvitia features

    /** The policies each game asks its players to agree to (JSON objects id, type, typeLabel, title, url). */
    public static final Map<String, JsonArray> POLICIES = new ConcurrentHashMap<>();
    /** The policy ids each account (by user id) has agreed to. */
    public static final Map<Long, Set<Integer>> AGREED = new ConcurrentHashMap<>();
    /** Real-name state of each account (by user id): state, is_adult, juveniles_level. */
    public static final Map<Long, JsonObject> VERIFY_STATES = new ConcurrentHashMap<>();
    /** The languages the translation service translates into. */
    public static final Set<String> TRANSLATION_TARGETS = ConcurrentHashMap.newKeySet();
    /** Files kept by game storage, by their stored name (g_id + "." + uploaded name for shelf time). */
    public static final Map<String, byte[]> STORED_FILES = new ConcurrentHashMap<>();
    /** The salt game storage checks an upload's sign with (the SDK's own placeholder). */
    public static final String STORAGE_SIGN_SALT = "YOUR_SIGN_SALT";
    public static final int POLICIES_ALL_AGREED = 202;

    /** A guest account of the game, signed in: returns its access token. */
    public static String signInGuest(String gameId, String guestId) {
        Account account = GUEST_ACCOUNTS.computeIfAbsent(gameId + "/" + guestId,
                k -> new Account(gameId, NEXT_ID.getAndIncrement(), guestId));
        return login(account, "guest").get("access_token").getAsString();
    }

    /** A web SSO token for the account holding this access token. */
    public static String ssoTokenFor(String accessToken) {
        return ssoToken(ACCESS_TOKENS.get(accessToken)).get("sso_token").getAsString();
    }

    /** The account holding this access token. */
    public static Account accountOf(String accessToken) {
        return ACCESS_TOKENS.get(accessToken);
    }

    /**
     * The gateway's /ums/policy paths, for the access_token's account: has_agreed answers
     * {@link #POLICIES_ALL_AGREED} when every policy of the game is agreed, else the policies still
     * to agree with the popup's labels; agree records the ids in the "policies" JSON; disagree
     * forgets them; policies and popup_in_setting_page list the game's policies.
     */
    static void umsPolicy(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        JsonArray policies = POLICIES.getOrDefault(c.gameId(), new JsonArray());
        if (c.path.equals("/ums/policy/policies") || c.path.equals("/ums/policy/popup_in_setting_page")) {
            JsonObject data = new JsonObject();
            data.add("policies", policies);
            c.ok(data);
            return;
        }
        Account account = c.tokenAccount();
        if (account == null) {
            return;
        }
        Set<Integer> agreed = AGREED.computeIfAbsent(account.id, k -> ConcurrentHashMap.newKeySet());
        switch (c.path) {
            case "/ums/policy/has_agreed": {
                JsonArray pending = new JsonArray();
                for (JsonElement policy : policies) {
                    if (!agreed.contains(policy.getAsJsonObject().get("id").getAsInt())) {
                        pending.add(policy);
                    }
                }
                if (pending.size() == 0) {
                    c.error(POLICIES_ALL_AGREED, "all policies agreed");
                    return;
                }
                JsonObject labels = new JsonObject();
                labels.addProperty("popupTitle", "Policies");
                labels.addProperty("popupMessage", pending.size() + " policies to agree");
                labels.addProperty("labelOfAgreeButton", "Agree");
                JsonObject data = new JsonObject();
                data.add("policies", pending);
                data.add("displayLabels", labels);
                c.ok(data);
                return;
            }
            case "/ums/policy/agree":
                for (JsonElement policy : JsonParser.parseString(c.param("policies")).getAsJsonArray()) {
                    agreed.add(policy.getAsJsonObject().get("id").getAsInt());
                }
                c.ok(JsonNull.INSTANCE);
                return;
            case "/ums/policy/disagree":
                agreed.clear();
                c.ok(JsonNull.INSTANCE);
                return;
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    /**
     * GET /ums/verify/get_verify_state (gateway): the real-name state of the sso_token's account
     * ({@link #VERIFY_STATES}, unverified -1 when none), with extra.today_is_legal_holiday (0 on
     * weekdays); an unknown SSO token is UNKNOWN_ACCESS_TOKEN.
     */
    static void umsVerify(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        Account account = c.param("sso_token") == null ? null : SSO_TOKENS.get(c.param("sso_token"));
        if (account == null || !account.gameId.equals(c.gameId())) {
            c.error(UNKNOWN_ACCESS_TOKEN, "unknown sso token");
            return;
        }
        JsonObject data = VERIFY_STATES.containsKey(account.id) ? VERIFY_STATES.get(account.id).deepCopy() : new JsonObject();
        if (!data.has("state")) {
            data.addProperty("state", -1);
        }
        int day = java.time.LocalDate.now().getDayOfWeek().getValue();
        JsonObject extra = new JsonObject();
        extra.addProperty("today_is_legal_holiday", day >= 6 ? 1 : 0);
        data.add("extra", extra);
        c.ok(data);
    }

    /**
     * POST /common/translation/get (gateway; source, target, detect and the JSON "texts": an array
     * of texts or of one-key {name: text} objects). A target not in {@link #TRANSLATION_TARGETS} is
     * refused with {"error":{"code":"unsupported_target"}}. The stand-in has no dictionary: each
     * text comes back tagged with the target, "[target] text", under "t", with the source as "l"
     * when detect is 1; named texts come back as an object keyed by name.
     */
    static void translation(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String target = c.param("target");
        if (target == null || !TRANSLATION_TARGETS.contains(target)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "unsupported_target");
            error.addProperty("message", "cannot translate into " + target);
            JsonObject body = new JsonObject();
            body.add("error", error);
            c.reply(200, "application/json", body.toString());
            return;
        }
        boolean detect = "1".equals(c.param("detect"));
        String source = c.param("source") == null ? "" : c.param("source");
        JsonArray texts = JsonParser.parseString(c.param("texts")).getAsJsonArray();
        JsonArray list = new JsonArray();
        JsonObject named = new JsonObject();
        for (JsonElement text : texts) {
            if (text.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : text.getAsJsonObject().entrySet()) {
                    named.add(e.getKey(), translated(target, e.getValue().getAsString(), detect, source));
                }
            } else {
                list.add(translated(target, text.getAsString(), detect, source));
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", named.size() > 0 ? named : list);
        c.reply(200, "application/json", body.toString());
    }

    private static JsonObject translated(String target, String text, boolean detect, String source) {
        JsonObject t = new JsonObject();
        t.addProperty("t", "[" + target + "] " + text);
        if (detect) {
            t.addProperty("l", source);
        }
        return t;
    }

    /**
     * Game storage (gateway, multipart): POST /storage/game_storage/push keeps the file for "day"
     * days as g_id + "." + its name, /storage/game_storage/protracted/cdn/push keeps it for good
     * under its name and needs a valid sso_token. Both check sign = lower-case
     * md5(g_id + file name + salt); answers {"errcode":"0","errmsg":""}, or errcode 1001 for a bad
     * sign, 1002 for a missing file, 1003 for an unknown SSO token.
     */
    static void gameStorage(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        String[] file = new String[1];
        byte[][] content = new byte[1][];
        multipart(c, fields, file, content);
        JsonObject body = new JsonObject();
        String gameId = fields.get("g_id");
        if (file[0] == null || content[0].length == 0) {
            body.addProperty("errcode", "1002");
            body.addProperty("errmsg", "no file");
        } else if (!md5(gameId + file[0] + STORAGE_SIGN_SALT).equals(fields.get("sign"))) {
            body.addProperty("errcode", "1001");
            body.addProperty("errmsg", "bad sign");
        } else if (c.path.contains("/protracted/") && (fields.get("sso_token") == null || !SSO_TOKENS.containsKey(fields.get("sso_token")))) {
            body.addProperty("errcode", "1003");
            body.addProperty("errmsg", "unknown sso token");
        } else {
            STORED_FILES.put(c.path.contains("/protracted/") ? file[0] : gameId + "." + file[0], content[0]);
            body.addProperty("errcode", "0");
            body.addProperty("errmsg", "");
        }
        c.reply(200, "application/json", body.toString());
    }

    /** The form fields of a multipart body, and its (last) file part's name and bytes. */
    private static void multipart(Call c, Map<String, String> fields, String[] fileName, byte[][] content) {
        String type = String.valueOf(c.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9).trim())) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fileName[0] = file.group(1);
                content[0] = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ------------------------------------------------------------------ plumbing

    interface Route {
        void serve(Call c) throws IOException;
    }

    private static void handle(HttpExchange exchange, Route route) throws IOException {
        try {
            route.serve(new Call(exchange));
        } catch (Exception e) {
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** One request: its path, merged query and form parameters, headers and raw body. */
    static final class Call {
        final HttpExchange exchange;
        final String path;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        /** The game the request is for: the gateway's username (the SDKs sign with the game id). */
        String gameId() {
            Map<String, String> auth = authorization(header("Authorization"));
            return auth.get("username");
        }

        /** The guest named by the request, or null after answering ILLEGAL_GUEST_ID / ILLEGAL_UDID. */
        String guestId() throws IOException {
            String udid = header("IGG-UDID") != null ? header("IGG-UDID") : header("x-gpc-udid");
            if (params.containsKey("guest_id")) {
                if (params.get("guest_id").isEmpty()) {
                    error(ILLEGAL_GUEST_ID, "illegal guest id");
                    return null;
                }
                return params.get("guest_id");
            }
            if (udid == null || udid.isEmpty()) {
                error(ILLEGAL_UDID, "illegal udid");
                return null;
            }
            return udid;
        }

        /** The account of the access_token parameter, or null after answering why not. */
        Account tokenAccount() throws IOException {
            Account account = param("access_token") == null ? null : ACCESS_TOKENS.get(param("access_token"));
            if (account == null || !account.gameId.equals(gameId())) {
                error(UNKNOWN_ACCESS_TOKEN, "unknown access token");
                return null;
            }
            if (account.expiresAt <= System.currentTimeMillis()) {
                error(SESSION_EXPIRED, "session expired");
                return null;
            }
            return account;
        }

        /**
         * Checks the gateway's HMAC-SHA256 Authorization the way the SDKs' header builders make it:
         * the signed text is "name: value\n" for each header named in headers="...", then the
         * request line "METHOD path?query"; the key is the secret of the game named as username.
         * Also checks the Digest of the body and the Date. Answers 401 and returns false on refusal.
         */
        boolean signedByGame() throws IOException {
            Map<String, String> auth = authorization(header("Authorization"));
            String secret = auth.get("username") == null ? null : GAMES.get(auth.get("username"));
            String names = auth.get("headers");
            if (secret == null || names == null || !"hmac-sha256".equals(auth.get("algorithm"))) {
                return refuse(GATEWAY_BAD_SIGNATURE, "unknown credentials");
            }
            StringBuilder toSign = new StringBuilder();
            for (String name : names.trim().split(" +")) {
                if (!name.equals("request-line")) {
                    toSign.append(name).append(": ").append(header(name)).append('\n');
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            toSign.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI().getRawPath())
                    .append(query == null || query.isEmpty() ? "" : "?" + query);
            String expected;
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (!expected.equals(String.valueOf(auth.get("signature")).replaceAll("\\s", ""))) {
                return refuse(GATEWAY_BAD_SIGNATURE, "HMAC signature does not match");
            }
            String digest = header("Digest");
            if (digest != null && !digest.replaceAll("\\s", "")
                    .equals("SHA-256=" + Base64.getEncoder().encodeToString(sha256(body)))) {
                return refuse(GATEWAY_BAD_SIGNATURE, "body does not match the digest");
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                long date = format.parse(header("Date")).getTime();
                if (Math.abs(date - System.currentTimeMillis()) > CLOCK_SKEW * 1000) {
                    return refuse(GATEWAY_BAD_DATE, "date is out of the clock skew");
                }
            } catch (Exception e) {
                return refuse(GATEWAY_BAD_DATE, "a valid date header is required");
            }
            return true;
        }

        private boolean refuse(long code, String message) throws IOException {
            JsonObject body = new JsonObject();
            body.addProperty("type", "api_gateway");
            body.addProperty("code", code);
            body.addProperty("message", message);
            reply(401, "application/json", body.toString());
            return false;
        }

        /** {"error":{"code":0,"message":""},"data":data}. */
        void ok(JsonElement data) throws IOException {
            answer(0, "", data);
        }

        /** {"error":{"code":code,"message":message},"data":null}. */
        void error(int code, String message) throws IOException {
            answer(code, message, JsonNull.INSTANCE);
        }

        private void answer(int code, String message, JsonElement data) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            JsonObject body = new JsonObject();
            body.add("error", error);
            body.add("data", data);
            reply(200, "application/json", body.toString());
        }

        /** WeGamers' envelope {"code":code,"msg":msg,"obj":obj}. */
        void wgAnswer(int code, String msg, JsonElement obj) throws IOException {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("msg", msg);
            body.add("obj", obj);
            reply(200, "application/json", body.toString());
        }

        void reply(int status, String contentType, String content) throws IOException {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The fields of {@code hmac username="..", algorithm="..", headers="..", signature=".."}. */
    static Map<String, String> authorization(String value) {
        Map<String, String> fields = new HashMap<>();
        if (value == null || !value.startsWith("hmac ")) {
            return fields;
        }
        for (String part : value.substring(5).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            }
        }
        return fields;
    }

    static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
