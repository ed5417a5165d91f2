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
 * community (/gameWebApi/...), the Operations SDK's notice hub (/noticehub/...), game storage
 * (/storage/game/..., /api/...) and web pages (/game/...), policies and consents (/ums/policy/...),
 * real name (/ums/verify/client/..., /ums/verify/get_verify_state), reports, ratings and incidents (/report_center/...), the text
 * censor (/business/game_censor/...), the storage pushes (/storage/game_storage/...,
 * /api/c/object/v2/upload), translation (/common/translation/get), the client region (/locale.json),
 * the app's store (/appdist/...), the event stream service's PutRecords (/ at
 * kinesis.{region}.amazonaws.com), push devices (/common/push/...), the CGI account paths (/client/...,
 * /public/...), friends (/sdk/friend/v2/...) and the social circle (/platform_friend/add,
 * /suggest/get). A path family is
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
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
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

/**
 * All state is static and shared by the HTTP and HTTPS servers, and handlers run on several
 * threads at once, so every map is a concurrent one.
 */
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
    public static final int NO_PLATFORM_ACCOUNT = 913;
    /** The third-party account is bound to another user (bind, auto bind); data.bound_user_id. */
    public static final int BIND_BOUND_ELSEWHERE = 12204;
    public static final int AUTO_BIND_BOUND_ELSEWHERE = 13204;
    // Business codes of the /common/push paths.
    public static final int PUSH_BAD_PARAMETER = 400;
    public static final int PUSH_UNKNOWN_DEVICE = 404;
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
    /** "gameId/type/key" -> the account a third-party account (type and key) is bound to. */
    public static final Map<String, Account> PLATFORM_ACCOUNTS = new ConcurrentHashMap<>();
    /** Account id -> its third-party bindings, each {"type","key","label"}. */
    public static final Map<Long, JsonArray> BINDINGS = new ConcurrentHashMap<>();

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

    /** Game id -> its policies (id, title, type, typeLabel, version, innerVersion, url, showInSettingPage). */
    public static final Map<String, JsonArray> POLICIES = new ConcurrentHashMap<>();
    /** "gameId/userId" -> the user's region as the policy service sees it (EU, KR, US, ...). */
    public static final Map<String, String> USER_REGIONS = new ConcurrentHashMap<>();
    /** "gameId/userId" -> "id:innerVersion" of each policy the user agreed to. */
    public static final Map<String, Set<String>> AGREED = new ConcurrentHashMap<>();
    /** "gameId/userId" -> consent key -> 1 agreed, 0 refused. */
    public static final Map<String, JsonObject> CONSENTS = new ConcurrentHashMap<>();
    /** "gameId/userId" of each user whose guardian has confirmed (KR guardian question, COPPA). */
    public static final Set<String> GUARDIAN_VERIFIED = ConcurrentHashMap.newKeySet();
    /** "gameId/userId" of each user under COPPA's age. */
    public static final Set<String> COPPA_CHILDREN = ConcurrentHashMap.newKeySet();
    /** "gameId/userId" -> the real-name record (state, name, idcard, age, pi). */
    public static final Map<String, JsonObject> REAL_NAMES = new ConcurrentHashMap<>();
    /** The complaints, ratings and incidents received, each as its form parameters plus "path". */
    public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<>();
    /** Game id -> scenario -> UGC policy (0 no check, 1 check). */
    public static final Map<String, JsonObject> UGC_POLICIES = new ConcurrentHashMap<>();
    /** Words the text censor blocks; a text holding one is "block". */
    public static final Set<String> UGC_BLOCKED_WORDS = ConcurrentHashMap.newKeySet();
    /** "target/text" -> translation; a text without one comes back as it was sent. */
    public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    /** Client address -> region code of /locale.json; "OTHER" when not set. */
    public static final Map<String, String> CLIENT_REGIONS = new ConcurrentHashMap<>();
    /** "gameId/distributor" (or "gameId") -> the store {name, bundle_id, web_url}. */
    public static final Map<String, JsonObject> APP_STORES = new ConcurrentHashMap<>();
    /** Policy service: unknown or expired web SSO token. */
    public static final int UNKNOWN_SSO_TOKEN = 917;
    /** Policy service (has_agreed): the user has agreed to every current policy. */
    public static final int ALL_AGREED = 202;
    /** Real name: an id card number that fails its check digit or date. */
    public static final int ILLEGAL_ID_CARD = 2001;

    /**
     * One counter feeds account ids, config ids, file ids, stream sequence numbers and
     * verification codes, so no two of them repeat within a JVM; stop() does not reset it.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1000001L);
    /**
     * Both servers are read and written only inside the synchronized start(), stop() and port().
     */
    private static HttpServer server;
    private static HttpsServer tlsServer;

    private GameBackendStandIn() {
    }

    public static final class AppConfig {
        public final long id;
        public final String content;
        /** UTC, as in the X-IGG header, for example 2015-11-12T08:52:38Z. */
        public final String updatedAt;

        /**
         * The id comes from NEXT_ID, so replacing a config gives it a new id even when the content
         * is the same.
         */
        AppConfig(long id, String content, String updatedAt) {
            this.id = id;
            this.content = content;
            this.updatedAt = updatedAt;
        }
    }

    /**
     * accessToken and expiresAt change on every login(); only the newest token is kept in
     * ACCESS_TOKENS.
     */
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
        server = routes(bound(PORT, HttpServer::create));
        String store = System.getProperty("javax.net.ssl.trustStore");
        // The same PKCS12 file is the run's trust store and the server's key store, so one
        // password opens both the store and its private key.
        if (store != null && store.endsWith("backend.p12")) {
            try (InputStream in = new FileInputStream(store)) {
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                SSLContext context = SSLContext.getInstance("TLS");
                // Only key managers: the server presents its certificate and asks the client for
                // none.
                context.init(keys.getKeyManagers(), null, null);
                tlsServer = bound(TLS_PORT, HttpsServer::create);
                tlsServer.setHttpsConfigurator(new HttpsConfigurator(context));
                routes(tlsServer);
            } catch (GeneralSecurityException e) {
                // Wrapped so start() only ever throws IOException.
                throw new IOException(e);
            }
        }
    }

    /**
     * HttpServer::create and HttpsServer::create both fit this, so bound() can retry either kind.
     */
    private interface Create<T extends HttpServer> {
        T create(InetSocketAddress address, int backlog) throws IOException;
    }

    /**
     * A server bound to 127.0.0.1:port; while another run on this machine holds the port, it waits
     * (up to two minutes) for it to stop.
     */
    private static <T extends HttpServer> T bound(int port, Create<T> create) throws IOException {
        // Two minutes of retries every 200 ms, about 600 attempts, before the BindException is
        // passed on.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                // Backlog 0 means the system default for HttpServer.
                return create.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                // Only BindException is retried; any other IOException goes straight to the
                // caller.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    /** Each path family and its handler; the server is started. */
    private static <T extends HttpServer> T routes(T s) {
        // HttpServer serves each request from the context with the longest matching path prefix,
        // not in the order of these lines: "/api/c/object/" wins over "/api/",
        // "/storage/game/c/get_token" and "/storage/game_storage/" over "/storage/", and "/" takes
        // whatever no other context matches.
        s.createContext("/appconf/", exchange -> handle(exchange, GameBackendStandIn::appConf));
        s.createContext("/ums/member/", exchange -> handle(exchange, GameBackendStandIn::umsMember));
        s.createContext("/gameWebApi/", exchange -> handle(exchange, GameBackendStandIn::gameWebApi));
        s.createContext("/noticehub/game/c/refresh", exchange -> handle(exchange, GameBackendStandIn::noticeRefresh));
        s.createContext("/storage/game/c/get_token", exchange -> handle(exchange, GameBackendStandIn::storageToken));
        s.createContext("/api/", exchange -> handle(exchange, GameBackendStandIn::storageUpload));
        s.createContext("/files/", exchange -> handle(exchange, GameBackendStandIn::storedFile));
        s.createContext("/game/", exchange -> handle(exchange, GameBackendStandIn::gamePage));
        s.createContext("/ums/policy/", exchange -> handle(exchange, GameBackendStandIn::umsPolicy));
        s.createContext("/ums/verify/client/", exchange -> handle(exchange, GameBackendStandIn::realName));
        s.createContext("/ums/verify/get_verify_state", exchange -> handle(exchange, GameBackendStandIn::realName));
        s.createContext("/report_center/", exchange -> handle(exchange, GameBackendStandIn::reportCenter));
        s.createContext("/business/game_censor/", exchange -> handle(exchange, GameBackendStandIn::gameCensor));
        s.createContext("/storage/game_storage/", exchange -> handle(exchange, GameBackendStandIn::storage));
        s.createContext("/api/c/object/", exchange -> handle(exchange, GameBackendStandIn::storage));
        s.createContext("/common/translation/", exchange -> handle(exchange, GameBackendStandIn::translation));
        s.createContext("/locale.json", exchange -> handle(exchange, GameBackendStandIn::locale));
        // No trailing slash, so both "/appdist" and "/appdist/{gameId}" reach appDist.
        s.createContext("/appdist", exchange -> handle(exchange, GameBackendStandIn::appDist));
        s.createContext("/client/", exchange -> handle(exchange, GameBackendStandIn::cgiClient));
        s.createContext("/public/", exchange -> handle(exchange, GameBackendStandIn::cgiPublic));
        s.createContext("/sdk/friend/v2/friends/", exchange -> handle(exchange, GameBackendStandIn::friends));
        s.createContext("/platform_friend/add", exchange -> handle(exchange, GameBackendStandIn::socialCircle));
        s.createContext("/suggest/get", exchange -> handle(exchange, GameBackendStandIn::socialCircle));
        // The catch-all: the stream service answers 404 to every path other than its own.
        s.createContext("/", exchange -> handle(exchange, GameBackendStandIn::streamService));
        s.createContext("/common/push/", exchange -> handle(exchange, GameBackendStandIn::pushService));
        s.createContext("/pay/hub/", exchange -> handle(exchange, SyvitiaPaymentPaths::payHub));
        s.createContext("/pay/gateway/", exchange -> handle(exchange, SyvitiaPaymentPaths::payGateway));
        s.createContext("/app-install/client-api.php", exchange -> handle(exchange, PromotionPaths::clientApi));
        s.createContext("/google_ad_words_callback.php", exchange -> handle(exchange, SyvitiaFeaturePaths::adwordsCallback));
        s.createContext("/storage/", exchange -> handle(exchange, SyvitiaFeaturePaths::battleRecord));
        // A cached pool lets requests run in parallel; daemon threads keep a running server from
        // holding the JVM open.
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
            // Delay 0: open exchanges are closed at once instead of waited for.
            server.stop(0);
            server = null;
        }
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
        // Every static map of this class has to be cleared here, or its entries leak into the next
        // run.
        GAMES.clear();
        APP_CONFIGS.clear();
        GUEST_ACCOUNTS.clear();
        ACCESS_TOKENS.clear();
        SSO_TOKENS.clear();
        PLATFORM_ACCOUNTS.clear();
        BINDINGS.clear();
        VERIFICATION_CODES.clear();
        EMAIL_ACCOUNTS.clear();
        PHONE_ACCOUNTS.clear();
        PASSWORDS.clear();
        PHONE_CHANGED_AT.clear();
        PHONE_CHANGE_VERIFIED.clear();
        FRIENDS.clear();
        FRIEND_REQUESTS.clear();
        TRANSFERS.clear();
        UPLOADED_FRIENDS.clear();
        WG_SESSIONS.clear();
        WG_LOGINS.clear();
        WG_NOTICES.clear();
        WG_NOTICES_SEEN.clear();
        WG_REPORTS.clear();
        NOTICES.clear();
        STORAGE_TOKENS.clear();
        STORED_FILES.clear();
        STREAM_KEYS.clear();
        STREAMS.clear();
        PUSH_DEVICES.clear();
        PUSH_USERS.clear();
        PUSH_MESSAGE_TYPES.clear();
        PUSH_MESSAGE_STATES.clear();
        POLICIES.clear();
        USER_REGIONS.clear();
        AGREED.clear();
        CONSENTS.clear();
        GUARDIAN_VERIFIED.clear();
        COPPA_CHILDREN.clear();
        REAL_NAMES.clear();
        REPORTS.clear();
        UGC_POLICIES.clear();
        UGC_BLOCKED_WORDS.clear();
        TRANSLATIONS.clear();
        CLIENT_REGIONS.clear();
        APP_STORES.clear();
    }

    /** The port it listens on, or -1 when stopped. */
    public static synchronized int port() {
        // While running this is always PORT, since bound() binds exactly that port.
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** A guest account of the game, signed in: returns its access token. */
    public static String signInGuest(String gameId, String guestId) {
        // The same guest keeps one account across calls; each call issues a new token and the
        // previous one stops working.
        Account account = GUEST_ACCOUNTS.computeIfAbsent(gameId + "/" + guestId,
                k -> new Account(gameId, NEXT_ID.getAndIncrement(), guestId));
        return login(account, "guest").get("access_token").getAsString();
    }

    /** A web SSO token for the account holding this access token. */
    public static String ssoTokenFor(String accessToken) {
        // The access token must be one this server issued and still holds.
        return ssoToken(ACCESS_TOKENS.get(accessToken)).get("sso_token").getAsString();
    }

    /** The account holding this access token. */
    public static Account accountOf(String accessToken) {
        return ACCESS_TOKENS.get(accessToken);
    }

    public static void addGame(String gameId, String secret) {
        GAMES.put(gameId, secret);
    }

    /** Sets (or replaces) the content served as config {@code name} of game {@code gameId}. */
    public static void setAppConfig(String gameId, String name, String content) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Replacing a config changes its id and updatedAt, and so the X-IGG header the loaders
        // read.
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
        // "/appconf/g1/main.json" splits into "", "appconf", "g1", "main.json"; a trailing slash
        // or extra segment changes the count and gives 404.
        String[] parts = c.path.split("/");
        if (parts.length != 4) {
            c.reply(404, "text/plain", "");
            return;
        }
        // Only one trailing .json or .xml is removed: "a.json.xml" looks up "a.json".
        String name = parts[3].replaceFirst("\\.(json|xml)$", "");
        Map<String, AppConfig> configs = APP_CONFIGS.get(parts[2]);
        AppConfig config = configs == null ? null : configs.get(name);
        if (config == null) {
            c.reply(404, "text/plain", "");
            return;
        }
        // The Host header without its port, for example "host:8080" becomes "host".
        String node = c.header("Host") == null ? "127.0.0.1" : c.header("Host").replaceFirst(":\\d+$", "");
        String proto = c.param("v") == null ? "4" : c.param("v");
        byte[] ip = c.exchange.getRemoteAddress().getAddress().getAddress();
        long ipLong = 0;
        for (byte b : ip) {
            ipLong = (ipLong << 8) | (b & 0xff);
        }
        c.exchange.getResponseHeaders().set("X-IGG", proto + "," + config.id + "," + config.updatedAt + ",21," + node
                + ";time=" + System.currentTimeMillis() / 1000 + ";ip=" + ipLong);
        // The ETag depends on the content only, so a replaced config with identical text keeps its
        // ETag though its id changes.
        String etag = hex(sha256(config.content.getBytes(StandardCharsets.UTF_8)));
        c.exchange.getResponseHeaders().set("X-ETag", etag);
        // The "not modified" answer is an HTTP 200 with X-Status 304; reply() sends no body for
        // the empty string.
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
        // signedByGame() has already answered 401 when it returns false.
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
                // 0 in both fields means no account is bound to this guest.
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
                // Only /ums/member/guest creates an account; /ums/member/access_token/guest signs
                // in an existing one or answers NO_GUEST_ACCOUNT.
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
                // com.garbelix also takes a fresh SSO token from this answer.
                JsonObject data = ssoToken(account);
                data.addProperty("iggid", String.valueOf(account.id));
                data.addProperty("user_id", String.valueOf(account.id));
                data.addProperty("access_token", account.accessToken);
                // The remaining lifetime in seconds: 2592000 right after login, less as time
                // passes.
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
            case "/ums/member/binding/platform": {
                // A missing or non-JSON platform_token throws in platformKey() and handle()
                // answers 500.
                Account account = PLATFORM_ACCOUNTS.get(platformKey(c, gameId));
                JsonObject data = new JsonObject();
                data.addProperty("iggid", account == null ? 0 : account.id);
                data.addProperty("user_id", account == null ? 0 : account.id);
                c.ok(data);
                return;
            }
            case "/ums/member/platform":
            case "/ums/member/access_token/platform": {
                Account account = PLATFORM_ACCOUNTS.get(platformKey(c, gameId));
                if (account == null && c.path.equals("/ums/member/platform")) {
                    // A platform account has no guest id.
                    account = new Account(gameId, NEXT_ID.getAndIncrement(), null);
                    // bind() registers the platform key, so the next sign-in with it finds this
                    // account.
                    bind(account, c, gameId);
                }
                if (account == null) {
                    c.error(NO_PLATFORM_ACCOUNT, "no account for this platform account");
                    return;
                }
                // The login type reported in token_info is the platform type as sent.
                c.ok(login(account, c.param("type")));
                return;
            }
            case "/ums/member/binding/with_platform":
            case "/ums/member/binding/auto": {
                Account account = c.tokenAccount();
                if (account == null) {
                    return;
                }
                Account bound = PLATFORM_ACCOUNTS.get(platformKey(c, gameId));
                if (bound != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("bound_iggid", String.valueOf(bound.id));
                    data.addProperty("bound_user_id", String.valueOf(bound.id));
                    // 13204 for /auto, 12204 for an explicit bind; the other user's id goes under
                    // both field names.
                    c.answer(c.path.endsWith("/auto") ? AUTO_BIND_BOUND_ELSEWHERE : BIND_BOUND_ELSEWHERE, "bound to another user", data);
                    return;
                }
                c.ok(bind(account, c, gameId));
                return;
            }
            case "/ums/member/binding": {
                Account account = c.tokenAccount();
                if (account == null) {
                    return;
                }
                // "type" is an optional comma-separated filter.
                String types = c.param("type");
                JsonArray list = new JsonArray();
                for (JsonElement binding : BINDINGS.getOrDefault(account.id, new JsonArray())) {
                    String type = binding.getAsJsonObject().get("type").getAsString();
                    // Exact matches after a plain split: "guest,email" keeps both, while "guest,
                    // email" does not match "email" because of the space.
                    if (types == null || types.isEmpty() || Arrays.asList(types.split(",")).contains(type)) {
                        list.add(binding);
                    }
                }
                c.ok(list);
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    /**
     * The key of the third-party account named by "type" and "platform_token": the Play Games
     * player_id, the WeChat code (com.syvitia), else the token.
     */
    private static String platformKey(Call c, String gameId) {
        // The key is player_id if present, else code, else token; a token object with none of them
        // throws and is answered 500.
        JsonObject token = JsonParser.parseString(c.param("platform_token")).getAsJsonObject();
        String key = token.has("player_id") ? token.get("player_id").getAsString()
                : token.has("code") ? token.get("code").getAsString() : token.get("token").getAsString();
        return gameId + "/" + c.param("type") + "/" + key;
    }

    /** Binds the request's third-party account to the account; answers the binding. */
    private static JsonObject bind(Account account, Call c, String gameId) {
        String platformKey = platformKey(c, gameId);
        PLATFORM_ACCOUNTS.put(platformKey, account);
        JsonObject binding = new JsonObject();
        binding.addProperty("type", c.param("type"));
        // Drops "gameId/type/" from the map key: "g1/google/abc" with gameId "g1" finds the slash
        // at index 9 and keeps "abc".
        binding.addProperty("key", platformKey.substring(platformKey.indexOf('/', gameId.length() + 1) + 1));
        binding.addProperty("label", c.param("type") + " " + account.id);
        // Each bind appends an entry; earlier entries stay.
        BINDINGS.computeIfAbsent(account.id, k -> new JsonArray()).add(binding);
        return binding;
    }

    /** A new access token for the account, in the shape of the login answers' "data". */
    private static JsonObject login(Account account, String type) {
        // Dropping the old token means an earlier session answers UNKNOWN_ACCESS_TOKEN, not
        // SESSION_EXPIRED.
        if (account.accessToken != null) {
            ACCESS_TOKENS.remove(account.accessToken);
        }
        // 32 hex characters.
        account.accessToken = UUID.randomUUID().toString().replace("-", "");
        // 2592000 seconds is 30 days.
        account.expiresAt = System.currentTimeMillis() + TOKEN_LIFECYCLE * 1000;
        ACCESS_TOKENS.put(account.accessToken, account);
        JsonObject tokenInfo = new JsonObject();
        tokenInfo.addProperty("type", type);
        tokenInfo.addProperty("lifecycle", TOKEN_LIFECYCLE);
        tokenInfo.addProperty("key", account.accessToken);
        // Login answers start from a fresh SSO token, so they also carry sso_token, create_at and
        // expires_at, the last being the SSO token's own expiry (now + 7200), not the access
        // token's.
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
        // create_at and expires_at are in seconds, unlike Account.expiresAt in milliseconds.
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
        // Lower-cased, with any port kept, so the links returned point back at the host and port
        // that were asked.
        String host = c.header("Host") == null ? "localhost" : c.header("Host").toLowerCase(Locale.US);
        String path = c.path;
        if (path.equals("/gameWebApi/user/login")) {
            // The body must be a JSON object; anything else throws and is answered 500.
            JsonObject req = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
            String accountId = str(req, "accountId");
            String sdkId = str(req, "sdkId");
            String session = accountId == null ? null : WG_SESSIONS.get(accountId);
            // The sign is three nested lower-case hex MD5s: of accountId + sdkId, then with the
            // session key appended, then with deviceId appended. A missing deviceId is appended as
            // the text "null".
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
            // Epoch milliseconds, 604800000 past now for the seven days.
            login.addProperty("expireAt", System.currentTimeMillis() + WG_TOKEN_LIFECYCLE * 1000);
            login.addProperty("headImgUrl", "");
            login.add("config", wgConfig(host));
            WG_LOGINS.put(login.get("accessToken").getAsString(), login);
            c.wgAnswer(1, "ok", login);
        } else if (path.startsWith("/gameWebApi/user/tokens/")) {
            JsonObject login = WG_LOGINS.get(path.substring("/gameWebApi/user/tokens/".length()));
            // expireAt is compared in milliseconds, as it was stored.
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
            // Keyed "deviceId/msgId"; without a gameDeviceId header the device part is "null", so
            // all such requests share one seen state.
            String seen = c.header("gameDeviceId") + "/" + (notice == null ? "" : notice.get("msgId").getAsString());
            // /messages/new only reports; only /messages/notice marks the notice seen, so the next
            // /notice for that device gets null.
            boolean waiting = notice != null && !WG_NOTICES_SEEN.contains(seen);
            if (path.endsWith("/new")) {
                JsonObject status = new JsonObject();
                // The community side never reports new messages here.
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
        // Always http, even when the request came over the TLS port.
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
        // A missing field or JSON null gives null; a non-primitive value throws in getAsString.
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String md5(String s) {
        try {
            // 32 lower-case hex characters, since hex() formats with %02x.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ Operations SDK

    /** "gameId/userId" -> web app -> unread count, as the notice hub's refresh reports it. */
    public static final Map<String, Map<String, Integer>> NOTICES = new ConcurrentHashMap<>();
    /** Storage read token -> game id. */
    public static final Map<String, String> STORAGE_TOKENS = new ConcurrentHashMap<>();
    /** Storage key -> the stored bytes. */
    public static final Map<String, byte[]> STORED_FILES = new ConcurrentHashMap<>();

    /** A web SSO token for user {@code userId} of the game, as a login to the game would give. */
    public static String webSsoToken(String gameId, long userId) {
        // The account exists only behind this SSO token: it is in no other map, so it has no
        // access token.
        return ssoToken(new Account(gameId, userId, "user-" + userId)).get("sso_token").getAsString();
    }

    /** One more unread notice of web app {@code webApp} for the user. */
    public static void addNotice(String gameId, long userId, String webApp) {
        // Each call adds one: two calls for the same web app give a count of 2.
        NOTICES.computeIfAbsent(gameId + "/" + userId, k -> new ConcurrentHashMap<>()).merge(webApp, 1, Integer::sum);
    }

    /** The account of the sso_token parameter, or null after answering UNKNOWN_ACCESS_TOKEN. */
    private static Account ssoAccount(Call c) throws IOException {
        Account account = c.param("sso_token") == null ? null : SSO_TOKENS.get(c.param("sso_token"));
        // The game_id parameter must name the token's game. Unlike Call.ssoAccount, this answers
        // 911, not 917.
        if (account == null || !account.gameId.equals(c.param("game_id"))) {
            c.error(UNKNOWN_ACCESS_TOKEN, "unknown sso token");
            return null;
        }
        return account;
    }

    /**
     * POST /noticehub/game/c/refresh (gateway): the user's unread counts,
     * {"notices":[{"web_app":"prime","notice":2}]}; reading them does not clear them.
     */
    static void noticeRefresh(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        Account account = ssoAccount(c);
        if (account == null) {
            return;
        }
        com.google.gson.JsonArray notices = new com.google.gson.JsonArray();
        // The counts are read, not cleared, and come in no fixed order.
        for (Map.Entry<String, Integer> entry : NOTICES.getOrDefault(account.gameId + "/" + account.id, new HashMap<>()).entrySet()) {
            JsonObject notice = new JsonObject();
            notice.addProperty("web_app", entry.getKey());
            notice.addProperty("notice", entry.getValue());
            notices.add(notice);
        }
        JsonObject data = new JsonObject();
        data.add("notices", notices);
        c.ok(data);
    }

    /** POST /storage/game/c/get_token (gateway): a token to read the game's stored files, a day long. */
    static void storageToken(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        STORAGE_TOKENS.put(token, c.gameId());
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        // Seconds; 86400 is one day.
        data.addProperty("expires_at", System.currentTimeMillis() / 1000 + 86400);
        c.ok(data);
    }

    /**
     * Uploads of the signed-in user (sso_token): /api/c/image/v2/upload (a resource: its id, the key
     * to read it with, "pass" and a max age), /api/v1/upload and /api/v1/multipart/upload (page
     * attachments: url, aid and the page's item id; parts in order, "chunks_done" on the last).
     * The file is the request body, or the file part of a multipart body.
     */
    static void storageUpload(Call c) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        String type = c.header("Content-Type");
        // This parse keys files by file name, where Call.files keys them by field name; the form
        // fields also go to c.params.
        if (type != null && type.contains("multipart/form-data")) {
            multipart(c, type.substring(type.indexOf("boundary=") + "boundary=".length()), files);
        } else if (c.body.length > 0) {
            // A raw body is one file named by the filename parameter, else "file".
            files.put(c.param("filename") == null ? "file" : c.param("filename"), c.body);
        }
        Account account = ssoAccount(c);
        if (account == null) {
            return;
        }
        // Checked after the account, so an unknown token is answered before a missing file.
        if (files.isEmpty()) {
            c.error(400, "no file");
            return;
        }
        // With several files only one is used, and HashMap order does not say which.
        Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
        long id = NEXT_ID.getAndIncrement();
        // For example game "g1", id 1000005 and file "my pic.png" give
        // "files/g1/1000005_my_pic.png"; any character outside letters, digits, dot, underscore
        // and dash becomes "_".
        String key = "files/" + account.gameId + "/" + id + "_" + file.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
        switch (c.path) {
            case "/api/c/image/v2/upload": {
                STORED_FILES.put(key, file.getValue());
                JsonObject data = new JsonObject();
                data.addProperty("resource_id", String.valueOf(id));
                data.addProperty("key", key);
                data.addProperty("status", "pass");
                data.addProperty("max_age", "3600");
                c.ok(data);
                return;
            }
            case "/api/v1/multipart/upload": {
                // Parts of one upload gather under "gameId/user_id/filename" and are joined in
                // arrival order; the chunk number is not checked against what is already stored.
                String upload = account.gameId + "/" + c.param("user_id") + "/" + file.getKey();
                byte[] sofar = STORED_FILES.getOrDefault(upload, new byte[0]);
                byte[] joined = java.util.Arrays.copyOf(sofar, sofar.length + file.getValue().length);
                System.arraycopy(file.getValue(), 0, joined, sofar.length, file.getValue().length);
                // chunk is zero-based: chunk 2 of chunks 3 is the last part. A missing or
                // non-numeric chunk or chunks throws and is answered 500.
                int chunk = Integer.parseInt(c.param("chunk"));
                boolean done = chunk + 1 >= Integer.parseInt(c.param("chunks"));
                JsonObject data = new JsonObject();
                data.addProperty("index", chunk);
                data.addProperty("chunks_done", done);
                if (!done) {
                    STORED_FILES.put(upload, joined);
                    c.ok(data);
                    return;
                }
                // The finished file moves from the gathering key to a key built with this last
                // call's id.
                STORED_FILES.remove(upload);
                STORED_FILES.put(key, joined);
                attachment(data, c, key, id);
                c.ok(data);
                return;
            }
            case "/api/v1/upload": {
                STORED_FILES.put(key, file.getValue());
                JsonObject data = new JsonObject();
                attachment(data, c, key, id);
                c.ok(data);
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    private static void attachment(JsonObject data, Call c, String key, long id) {
        String itemId = "";
        try {
            // A missing or non-JSON payload, or one without item_id, leaves "".
            itemId = com.google.gson.JsonParser.parseString(c.param("payload")).getAsJsonObject().get("item_id").getAsString();
        } catch (Exception ignore) {
            // no payload or no item id: the page gets ""
        }
        String host = c.header("Host") == null ? "localhost" : c.header("Host");
        // The link uses the Host header as sent, port included; /files/ serves it only with a
        // storage token of the same game.
        data.addProperty("url", "http://" + host + "/" + key);
        data.addProperty("aid", id);
        data.addProperty("item_id", itemId);
    }

    /** The form fields of a multipart body go to the call's params, the file parts to files. */
    private static void multipart(Call c, String boundary, Map<String, byte[]> files) {
        // ISO-8859-1 maps every byte to one char and back, so binary file content survives the
        // string split.
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            // The text before the first boundary and the closing "--" have no header block and are
            // skipped.
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            // The CRLF that comes before the next boundary belongs to the boundary, not to the
            // content.
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher filename = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            // Filename is tested first because file parts carry name= too.
            if (filename.find()) {
                files.put(filename.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.find()) {
                // Field values are decoded again from their bytes as UTF-8.
                c.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** GET /files/{key}?token=: a stored file, for a token of its game; cacheable for an hour. */
    static void storedFile(Call c) throws IOException {
        // The key without its leading slash, for example "/files/g1/x" gives "files/g1/x".
        String key = c.path.substring(1);
        String game = c.param("token") == null ? null : STORAGE_TOKENS.get(c.param("token"));
        byte[] bytes = STORED_FILES.get(key);
        // Only keys under "files/{token's game}/" are served, so a token reads only its own game's
        // files, and keys stored by storage() never match.
        if (game == null || bytes == null || !key.startsWith("files/" + game + "/")) {
            c.reply(404, "text/plain", "");
            return;
        }
        // Set before replyBytes(), which sends the headers.
        c.exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
        c.replyBytes(bytes);
    }

    /**
     * GET /game/{service,livechat,prime,community}/{id}: the web panel's page, naming the page and
     * the user of its sso_token (or "guest").
     */
    static void gamePage(Call c) throws IOException {
        // "/game/service/1" splits into "", "game", "service", "1"; "/game/" gives only two parts
        // and 404.
        String[] parts = c.path.split("/");
        if (parts.length < 3) {
            c.reply(404, "text/html", "");
            return;
        }
        Account account = c.param("sso_token") == null ? null : SSO_TOKENS.get(c.param("sso_token"));
        String user = account == null ? "guest" : String.valueOf(account.id);
        c.reply(200, "text/html", "<html><head><meta name=\"gpc_jsbridge_v1\" content=\"1\"><title>" + parts[2]
                + "</title></head><body data-page=\"" + c.path + "\" data-user=\"" + user + "\"></body></html>");
    }

    // ------------------------------------------------------------------ policies and consents (UMS policy)

    /**
     * The policy service: the game's {@link #POLICIES}, what each user agreed to ({@link #AGREED})
     * and the consents given ({@link #CONSENTS}). has_agreed answers {@link #ALL_AGREED} once the
     * user agreed to every current policy (id and innerVersion), else the pending ones; agree and
     * consent_mode/submit record the "policies" JSON, the "ad_sdk_list" consent JSON and a guardian
     * answer; disagree forgets them. consent_mode/check gives the pop-up data with the pending ids.
     * Users of region KR get the guardian question and checkboxes (pop-up type 2); coppa/check asks
     * for the COPPA panel for a child of {@link #COPPA_CHILDREN} whose guardian has not confirmed.
     */
    static void umsPolicy(Call c) throws IOException {
        // Requests with no Authorization header pass unsigned; see gatewayOk().
        if (!c.gatewayOk()) {
            return;
        }
        String gameId = c.gameOf();
        JsonArray policies = POLICIES.getOrDefault(gameId, new JsonArray());
        JsonArray shown = new JsonArray();
        for (JsonElement p : policies) {
            // Only policies with showInSettingPage 1 are shown on the settings page.
            if (p.getAsJsonObject().has("showInSettingPage") && p.getAsJsonObject().get("showInSettingPage").getAsInt() == 1) {
                shown.add(p);
            }
        }
        // These two paths answer without a user; all paths below need the SSO token.
        if (c.path.equals("/ums/policy/policies")) {
            c.ok(shown);
            return;
        }
        if (c.path.equals("/ums/policy/popup_in_setting_page")) {
            JsonObject data = new JsonObject();
            data.add("popupPolicies", shown);
            data.add("displayLabels", policyLabels());
            c.ok(data);
            return;
        }
        Account account = c.ssoAccount(false);
        if (account == null) {
            return;
        }
        String user = gameId + "/" + account.id;
        Set<String> agreed = AGREED.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        boolean kr = "KR".equals(USER_REGIONS.get(user));
        JsonArray pending = new JsonArray();
        for (JsonElement p : policies) {
            JsonObject policy = p.getAsJsonObject();
            // Agreements are kept as "id:innerVersion", with a missing innerVersion counted as 0:
            // policy 3 at innerVersion 2 is "3:2", and raising innerVersion makes it pending
            // again.
            if (!agreed.contains(policy.get("id").getAsInt() + ":" + (policy.has("innerVersion") ? policy.get("innerVersion").getAsInt() : 0))) {
                pending.add(policy);
            }
        }
        switch (c.path) {
            case "/ums/policy/has_agreed": {
                if (pending.size() == 0) {
                    // Everything agreed is answered as business code 202 with null data, not as a
                    // success.
                    c.error(ALL_AGREED, "all policies agreed");
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("popupType", kr ? 2 : 1);
                data.add("policies", pending);
                data.add("displayLabels", policyLabels());
                if (kr) {
                    data.add("guardianVerification", guardianQuestion(c, user));
                    data.add("policyCheckboxes", policyCheckboxes(pending));
                }
                c.ok(data);
                return;
            }
            case "/ums/policy/agree":
            case "/ums/policy/consent_mode/submit": {
                // policies is a JSON array of objects with id and optional innerVersion.
                if (c.param("policies") != null && !c.param("policies").isEmpty()) {
                    for (JsonElement p : JsonParser.parseString(c.param("policies")).getAsJsonArray()) {
                        JsonObject policy = p.getAsJsonObject();
                        agreed.add(policy.get("id").getAsInt() + ":" + (policy.has("innerVersion") ? policy.get("innerVersion").getAsInt() : 0));
                    }
                }
                // Only a JSON object is taken; its keys are merged into the stored consents, a
                // repeated key replacing the old value.
                if (c.param("ad_sdk_list") != null && c.param("ad_sdk_list").startsWith("{")) {
                    JsonObject consents = CONSENTS.computeIfAbsent(user, k -> new JsonObject());
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.param("ad_sdk_list")).getAsJsonObject().entrySet()) {
                        consents.add(e.getKey(), e.getValue());
                    }
                }
                c.ok(JsonNull.INSTANCE);
                return;
            }
            case "/ums/policy/disagree":
                // Clears every agreement and consent of the user; the guardian state stays.
                agreed.clear();
                CONSENTS.remove(user);
                c.ok(JsonNull.INSTANCE);
                return;
            case "/ums/policy/get_guardian_verification_state":
                c.ok(guardianQuestion(c, user));
                return;
            case "/ums/policy/consent_mode/check": {
                JsonObject data = new JsonObject();
                data.addProperty("popUp", pending.size() == 0 ? 0 : 1);
                data.addProperty("popUpType", kr ? 2 : 1);
                data.addProperty("userRegion", USER_REGIONS.getOrDefault(user, ""));
                // All policies are listed here, pending or not; only policyIds below are limited
                // to the pending ones.
                data.add("policies", policies);
                data.add("consentedData", CONSENTS.getOrDefault(user, new JsonObject()));
                JsonObject popUp = new JsonObject();
                popUp.add("policyIds", policyIds(pending));
                popUp.add("displayLabels", policyLabels());
                if (kr) {
                    popUp.add("guardianVerification", guardianQuestion(c, user));
                    popUp.add("checkboxes", policyCheckboxes(pending));
                }
                data.add("popUpData", popUp);
                data.addProperty("popUpTypeForSettingPage", kr ? 2 : 1);
                JsonObject setting = new JsonObject();
                setting.add("policyIds", policyIds(shown));
                JsonObject labels = policyLabels();
                labels.addProperty("labelForEntryBtn", "Privacy settings");
                setting.add("displayLabels", labels);
                if (kr) {
                    setting.add("checkboxes", policyCheckboxes(shown));
                }
                data.add("popUpDataForSettingPage", setting);
                c.ok(data);
                return;
            }
            case "/ums/policy/coppa/check": {
                JsonObject data = new JsonObject();
                // The panel is asked for only for a listed child whose guardian has not confirmed.
                boolean ask = COPPA_CHILDREN.contains(user) && !GUARDIAN_VERIFIED.contains(user);
                data.addProperty("popUp", ask ? 1 : 0);
                data.addProperty("popUpUrl", "http://" + c.host() + "/coppa/verify");
                c.ok(data);
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    private static JsonObject policyLabels() {
        JsonObject labels = new JsonObject();
        labels.addProperty("popupTitle", "Terms and policies");
        labels.addProperty("popupMessage", "Please read and agree to the following.");
        labels.addProperty("labelOfAgreeButton", "Agree");
        labels.addProperty("labelOfAgreeAllPoliciesWithOneClick", "Agree to all");
        labels.addProperty("labelOfDisAgreeButton", "Withdraw");
        labels.addProperty("popupConfirmDisagreeMessage", "Withdrawing stops you from playing.");
        labels.addProperty("labelOfAgreeButtonInConfirmation", "Keep");
        labels.addProperty("labelOfDisagreeButtonInConfirmation", "Withdraw");
        return labels;
    }

    private static JsonArray policyIds(JsonArray policies) {
        JsonArray ids = new JsonArray();
        for (JsonElement p : policies) {
            ids.add(p.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    /** One required checkbox per policy, its placeholder naming the policy. */
    private static JsonArray policyCheckboxes(JsonArray policies) {
        JsonArray boxes = new JsonArray();
        for (JsonElement p : policies) {
            JsonObject policy = p.getAsJsonObject();
            JsonObject box = new JsonObject();
            // "{p}" is filled from the "p" key of policyIds below.
            box.addProperty("label", "I agree to {p}");
            box.addProperty("required", 1);
            JsonObject ids = new JsonObject();
            ids.addProperty("p", policy.get("id").getAsInt());
            box.add("policyIds", ids);
            boxes.add(box);
        }
        return boxes;
    }

    private static JsonObject guardianQuestion(Call c, String user) {
        JsonObject above = new JsonObject();
        above.addProperty("label", "14 or older");
        above.addProperty("value", 1);
        JsonObject child = new JsonObject();
        child.addProperty("label", "Under 14");
        child.addProperty("value", 2);
        child.addProperty("url", "http://" + c.host() + "/guardian/verify");
        // 1 once the guardian has confirmed, else 0.
        child.addProperty("status", GUARDIAN_VERIFIED.contains(user) ? 1 : 0);
        JsonObject question = new JsonObject();
        question.add("aboveAdolescence", above);
        question.add("childhood", child);
        return question;
    }

    // ------------------------------------------------------------------ real name (UMS verify)

    /**
     * get_state answers the user's {@link #REAL_NAMES} record (state -1, unauthorized, when there is
     * none). submit_verify checks the 18-character id card number (check digit and birth date;
     * {@link #ILLEGAL_ID_CARD} otherwise) and records it as authorized, adult from 18, with the
     * juvenile level 1 under 8, 2 under 16 and 3 under 18. Weekends count as legal holidays.
     */
    static void realName(Call c) throws IOException {
        if (!c.gatewayOk()) {
            return;
        }
        Account account = c.ssoAccount(false);
        if (account == null) {
            return;
        }
        String user = c.gameOf() + "/" + account.id;
        // Both the client path and get_verify_state answer the stored record.
        if (c.path.endsWith("/get_state") || c.path.endsWith("/get_verify_state")) {
            JsonObject record = REAL_NAMES.get(user);
            if (record == null) {
                record = new JsonObject();
                record.addProperty("state", -1);
            }
            c.ok(realNameData(record));
        } else if (c.path.endsWith("/submit_verify")) {
            String idCard = c.param("idcard");
            // idCardAge(null) is -1, so a missing idcard is refused as illegal.
            int age = idCardAge(idCard);
            if (age < 0 || c.param("name") == null || c.param("name").isEmpty()) {
                c.error(ILLEGAL_ID_CARD, "illegal id card");
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("state", 1);
            record.addProperty("age", age);
            record.addProperty("name", c.param("name"));
            // Keeps the first 3 and last 4 characters with 11 stars between, 18 in all.
            record.addProperty("idcard", idCard.substring(0, 3) + "***********" + idCard.substring(14));
            // The same id card always gives the same pi: the first 16 hex characters of its MD5.
            record.addProperty("pi", md5(idCard).substring(0, 16));
            REAL_NAMES.put(user, record);
            c.ok(realNameData(record));
        } else {
            c.reply(404, "application/json", "{}");
        }
    }

    private static JsonObject realNameData(JsonObject record) {
        // A copy, so removing age here leaves the stored record whole.
        JsonObject data = record.deepCopy();
        if (record.has("age")) {
            int age = record.get("age").getAsInt();
            data.remove("age");
            data.addProperty("is_adult", age >= 18 ? 1 : 0);
            // Age 7 gives level 1, 15 gives 2, 17 gives 3, and 18 or more gives 0 with is_adult 1.
            data.addProperty("juveniles_level", age >= 18 ? 0 : age < 8 ? 1 : age < 16 ? 2 : 3);
        }
        JsonObject extra = new JsonObject();
        // ISO day numbers run from 1 Monday to 7 Sunday, so 6 and 7 are Saturday and Sunday, by
        // the server's local date.
        int day = java.time.LocalDate.now().getDayOfWeek().getValue();
        extra.addProperty("today_is_legal_holiday", day >= 6 ? 1 : 0);
        data.add("extra", extra);
        JsonObject cache = new JsonObject();
        cache.addProperty("duration", 3600);
        cache.addProperty("expires_at", System.currentTimeMillis() / 1000 + 3600);
        data.add("cache", cache);
        return data;
    }

    /** The age of a valid id card number (GB 11643 check digit, past birth date), else -1. */
    static int idCardAge(String id) {
        // Exactly 17 digits and a last digit or X, in either case.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        // Each weight is 2^(17 - i) mod 11: for i = 0, 2^17 = 131072 leaves 7.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The remainder indexes the check character: a sum of 189 leaves 2, which must be X; 0
        // must be 1 and 1 must be 0.
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return -1;
        }
        try {
            // Characters 7 to 14 are the birth date as yyyyMMdd; an impossible date throws and
            // gives -1.
            java.time.LocalDate birth = java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            java.time.LocalDate today = java.time.LocalDate.now();
            // Whole years only: one day before the 18th birthday the age is still 17.
            return birth.isAfter(today) ? -1 : java.time.Period.between(birth, today).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ reports, ratings, incidents

    /**
     * complain/do (game_id, user_id, target_user_id, content, sign; com.syvitia sends iggid and
     * target_iggid for the users), score/do (game_id, user_id or com.syvitia's iggid, star 1 to 5,
     * content, sign) and app_bug_collect/collect (gid, device_id, device_mode, sign, an optional
     * post_file): each is kept in {@link #REPORTS}; a missing field is error 1.
     */
    static void reportCenter(Call c) throws IOException {
        if (!c.gatewayOk()) {
            return;
        }
        String[] required;
        switch (c.path) {
            case "/report_center/report_info/complain/do":
                // com.syvitia names the users iggid and target_iggid
                required = c.param("iggid") != null
                        ? new String[]{"game_id", "iggid", "target_iggid", "content", "sign"}
                        : new String[]{"game_id", "user_id", "target_user_id", "content", "sign"};
                break;
            case "/report_center/report_info/score/do":
                // com.syvitia names the user iggid
                required = new String[]{"game_id", c.param("iggid") != null ? "iggid" : "user_id", "star", "content", "sign"};
                break;
            case "/report_center/app_bug_collect/collect":
                required = new String[]{"gid", "device_id", "device_mode", "sign"};
                break;
            default:
                c.reply(404, "application/json", "{}");
                return;
        }
        for (String name : required) {
            // An empty value counts as missing.
            if (c.param(name) == null || c.param(name).isEmpty()) {
                c.error(1, name + " is required");
                return;
            }
        }
        // star is checked whenever it is sent, on any of the three paths.
        if (c.param("star") != null && !c.param("star").matches("[1-5]")) {
            c.error(1, "star is 1 to 5");
            return;
        }
        // All parameters are kept, plus "path"; an attached post_file is kept only as its byte
        // length.
        Map<String, String> report = new HashMap<>(c.params);
        report.put("path", c.path);
        if (c.files.containsKey("post_file")) {
            report.put("post_file", String.valueOf(c.files.get("post_file").length));
        }
        REPORTS.add(report);
        c.ok(JsonNull.INSTANCE);
    }

    // ------------------------------------------------------------------ text censor (UGC)

    /**
     * user/v1/policies gives the game's {@link #UGC_POLICIES} ({"policies":{scenario:0|1}});
     * text/v1/check blocks a text holding a word of {@link #UGC_BLOCKED_WORDS} and passes the rest.
     * An unknown web SSO token is an HTTP 401 with the error body.
     */
    static void gameCensor(Call c) throws IOException {
        // An unknown SSO token is answered with HTTP 401 here, not 200.
        if (!c.gatewayOk() || c.ssoAccount(true) == null) {
            return;
        }
        if (c.path.equals("/business/game_censor/censor/user/v1/policies")) {
            JsonObject data = new JsonObject();
            data.add("policies", UGC_POLICIES.getOrDefault(c.gameOf(), new JsonObject()));
            c.ok(data);
        } else if (c.path.equals("/business/game_censor/censor/text/v1/check")) {
            String content = c.param("content") == null ? "" : c.param("content");
            JsonArray details = new JsonArray();
            for (String word : UGC_BLOCKED_WORDS) {
                // A case-sensitive substring match; each blocked word found adds one detail, in no
                // fixed order.
                if (content.contains(word)) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("label", "blacklisted_word");
                    detail.addProperty("scene", "text");
                    detail.addProperty("rate", 1.0);
                    detail.addProperty("reason", word);
                    detail.addProperty("suggestion", "block");
                    details.add(detail);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("suggestion", details.size() == 0 ? "pass" : "block");
            data.add("details", details);
            // Gson stores a missing data_id or data_type as JSON null.
            data.addProperty("data_id", c.param("data_id"));
            data.addProperty("data_type", c.param("data_type"));
            c.ok(data);
        } else {
            c.reply(404, "application/json", "{}");
        }
    }

    // ------------------------------------------------------------------ storage

    /**
     * game_storage/push (kept "day" days) and game_storage/protracted/cdn/push (for good, needs the
     * web SSO token) keep the uploaded file under "{g_id}/{file name}" when its sign is lower-case
     * md5(g_id + file name + signing key) with a key of {@link #STORAGE_SIGN_KEYS} (else
     * {@link #BAD_STORAGE_SIGN}), answering com.syvitia's errcode/errmsg beside the envelope; /api/c/object/v2/upload takes
     * a file with a token of /storage/game/c/get_token and answers its resource id and key
     * ("{game_id}/{usage}/{filename}").
     */
    static void storage(Call c) throws IOException {
        if (!c.gatewayOk()) {
            return;
        }
        switch (c.path) {
            case "/storage/game_storage/push":
            case "/storage/game_storage/protracted/cdn/push": {
                // Only the protracted push needs the SSO token.
                if (c.path.contains("protracted") && c.ssoAccount(false) == null) {
                    return;
                }
                // c.files holds only multipart parts that carry a filename.
                if (c.files.isEmpty() || c.param("g_id") == null || c.param("sign") == null) {
                    c.error(1, "file, g_id and sign are required");
                    return;
                }
                Map.Entry<String, byte[]> file = c.files.entrySet().iterator().next();
                // The file name given in the part, else its field name.
                String name = c.fileNames.getOrDefault(file.getKey(), file.getKey());
                JsonObject answer = new JsonObject();
                // signOf() answers "" when no signing key makes the sign.
                if (signOf(c.param("g_id"), name, c.param("sign")).isEmpty()) {
                    // errcode is a string and error.code a number; both come in an HTTP 200.
                    answer.addProperty("errcode", String.valueOf(BAD_STORAGE_SIGN));
                    answer.addProperty("errmsg", "bad sign");
                    JsonObject error = new JsonObject();
                    error.addProperty("code", BAD_STORAGE_SIGN);
                    error.addProperty("message", "bad sign");
                    answer.add("error", error);
                    answer.add("data", JsonNull.INSTANCE);
                    c.reply(200, "application/json", answer.toString());
                    return;
                }
                // Stored as "g_id/name", without "files/", so /files/ never serves these.
                String key = c.param("g_id") + "/" + name;
                STORED_FILES.put(key, file.getValue());
                JsonObject data = new JsonObject();
                data.addProperty("key", key);
                data.addProperty("size", file.getValue().length);
                JsonObject error = new JsonObject();
                error.addProperty("code", 0);
                error.addProperty("message", "");
                answer.addProperty("errcode", "0");
                answer.addProperty("errmsg", "");
                answer.add("error", error);
                answer.add("data", data);
                c.reply(200, "application/json", answer.toString());
                return;
            }
            case "/api/c/object/v2/upload": {
                String gameId = c.param("token") == null ? null : STORAGE_TOKENS.get(c.param("token"));
                // The token must come from /storage/game/c/get_token and belong to the game_id
                // sent.
                if (gameId == null || !gameId.equals(c.param("game_id"))) {
                    c.error(2, "unknown storage token");
                    return;
                }
                // Without a file part the raw body is the file.
                byte[] bytes = c.files.isEmpty() ? c.body : c.files.values().iterator().next();
                // The key starts with "/": game "g1", usage "avatar" and filename "a.png" give
                // "/g1/avatar/a.png"; a missing part is written as "null".
                String key = "/" + gameId + "/" + c.param("usage") + "/" + c.param("filename");
                STORED_FILES.put(key, bytes);
                JsonObject data = new JsonObject();
                // The same key gives the same resource id, and an upload to it replaces the
                // earlier bytes.
                data.addProperty("resource_id", md5(key).substring(0, 16));
                data.addProperty("key", key);
                data.addProperty("payload", c.param("payload"));
                c.ok(data);
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    /** The signing keys of the two SDKs' storage uploads (their own placeholders). */
    public static final Set<String> STORAGE_SIGN_KEYS = Set.of("YOUR_SIGN_SALT", "YOUR_SIGN_KEY");
    /** Game storage: the sign is not lower-case md5(g_id + file name + signing key). */
    public static final int BAD_STORAGE_SIGN = 1001;

    /** The signing key that makes {@code sign} of this upload, or "" for none. */
    private static String signOf(String gameId, String fileName, String sign) {
        for (String key : STORAGE_SIGN_KEYS) {
            // Compared case-sensitively against md5()'s lower-case hex, so an upper-case sign
            // never matches.
            if (md5(gameId + fileName + key).equals(sign)) {
                return key;
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ translation, region, store

    /**
     * texts is a JSON array of texts, or of one-key objects {name: text}; each comes back as
     * {"t": translation, "l": source language} (an array, or an object by name), the translation
     * from {@link #TRANSLATIONS} under "target/text", else the text as sent.
     */
    static void translation(Call c) throws IOException {
        if (!c.gatewayOk()) {
            return;
        }
        // An IGG-UDID header picks the answer shape: a bare {"data":...} or {"error":...} instead
        // of the usual envelope.
        boolean syvitia = c.header("IGG-UDID") != null;
        if (c.param("texts") == null || c.param("target") == null || c.param("target").isEmpty()) {
            if (syvitia) {
                JsonObject error = new JsonObject();
                // The code is a string in this shape.
                error.addProperty("code", "1");
                error.addProperty("message", "texts and target are required");
                JsonObject answer = new JsonObject();
                answer.add("error", error);
                c.reply(200, "application/json", answer.toString());
                return;
            }
            c.error(1, "texts and target are required");
            return;
        }
        // "l" is the given source language, "en" when none is sent; nothing is detected.
        String language = c.param("source") == null ? "en" : c.param("source");
        // texts must be a JSON array; anything else throws and is answered 500.
        JsonArray texts = JsonParser.parseString(c.param("texts")).getAsJsonArray();
        JsonArray list = new JsonArray();
        JsonObject named = new JsonObject();
        for (JsonElement text : texts) {
            if (text.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : text.getAsJsonObject().entrySet()) {
                    named.add(e.getKey(), translated(c.param("target"), e.getValue().getAsString(), language));
                }
            } else {
                list.add(translated(c.param("target"), text.getAsString(), language));
            }
        }
        if (syvitia) {
            JsonObject answer = new JsonObject();
            // When any text came as a named object, only the named results are answered and the
            // plain ones are dropped.
            answer.add("data", named.size() > 0 ? named : list);
            c.reply(200, "application/json", answer.toString());
            return;
        }
        c.ok(named.size() > 0 ? named : list);
    }

    private static JsonObject translated(String target, String text, String language) {
        JsonObject t = new JsonObject();
        // For example target "fr" and text "Hello" look up "fr/Hello".
        t.addProperty("t", TRANSLATIONS.getOrDefault(target + "/" + text, text));
        t.addProperty("l", language);
        return t;
    }

    /** {"region": the client address's region of {@link #CLIENT_REGIONS}, "OTHER" if unset}. */
    static void locale(Call c) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("region", CLIENT_REGIONS.getOrDefault(
                c.exchange.getRemoteAddress().getAddress().getHostAddress(), "OTHER"));
        c.reply(200, "application/json", body.toString());
    }

    /**
     * GET /appdist/{gameId}[/{distributor}]: {"store": the store of {@link #APP_STORES}}; error 1
     * when the game has none.
     */
    static void appDist(Call c) throws IOException {
        // "/appdist/g1/store1" gives "g1/store1"; plain "/appdist" gives "".
        String key = c.path.replaceFirst("^/appdist/?", "");
        JsonObject store = APP_STORES.get(key);
        if (store == null && key.contains("/")) {
            // Falls back to the game's own store when the distributor has none.
            store = APP_STORES.get(key.substring(0, key.indexOf('/')));
        }
        if (store == null) {
            c.error(1, "no store for " + key);
            return;
        }
        JsonObject data = new JsonObject();
        data.add("store", store);
        c.ok(data);
    }

    // ------------------------------------------------------------------ event stream, push devices

    /** Kinesis access key id -> its secret key. */
    public static final Map<String, String> STREAM_KEYS = new ConcurrentHashMap<>();
    /** "region/streamName" -> the records put to that stream, as text. */
    public static final Map<String, List<String>> STREAMS = new ConcurrentHashMap<>();
    /** "gameId/regId" -> the push device registered with that token: iggid, d_type and the rest. */
    public static final Map<String, Map<String, String>> PUSH_DEVICES = new ConcurrentHashMap<>();
    /** "gameId/iggid" -> the message type ids the user takes (set_user's mt_ids). */
    public static final Map<String, String> PUSH_USERS = new ConcurrentHashMap<>();
    /** Game id -> the push message type ids it offers. */
    public static final Map<String, List<String>> PUSH_MESSAGE_TYPES = new ConcurrentHashMap<>();
    /** Message id (qid) -> the last state the device reported for it. */
    public static final Map<String, String> PUSH_MESSAGE_STATES = new ConcurrentHashMap<>();

    /** Creates an empty stream, written to with the given access key. */
    public static void addStream(String region, String streamName, String accessKeyId, String secretKey) {
        STREAM_KEYS.put(accessKeyId, secretKey);
        STREAMS.put(region + "/" + streamName, new CopyOnWriteArrayList<>());
    }

    /**
     * POST / at kinesis.{region}.amazonaws.com with X-Amz-Target Kinesis_20131202.PutRecords: the
     * records (Base64 Data) go to the stream of that region. The Signature Version 4 Authorization
     * is checked with the secret of its access key; an unknown key or stream, or a signature that
     * does not match, is a 400 with the service's __type, as the stream service answers. Anything
     * else on this host is a 404.
     */
    static void streamService(Call c) throws IOException {
        // For kinesis.us-east-1.amazonaws.com the labels are "kinesis", the region, "amazonaws"
        // and "com".
        String host = c.header("Host") == null ? "" : c.header("Host").replaceFirst(":\\d+$", "");
        String[] labels = host.split("\\.");
        if (!c.path.equals("/") || labels.length < 4 || !labels[0].equals("kinesis")
                || !"Kinesis_20131202.PutRecords".equals(c.header("X-Amz-Target"))) {
            c.reply(404, "text/plain", "");
            return;
        }
        Map<String, String> auth = new HashMap<>();
        String value = c.header("Authorization") == null ? "" : c.header("Authorization");
        // Fields of "AWS4-HMAC-SHA256 Credential=..., SignedHeaders=..., Signature=...".
        for (String part : value.replaceFirst("^AWS4-HMAC-SHA256 ", "").split(", *")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                auth.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        // The access key id, then the scope "date/region/kinesis/aws4_request"; a missing
        // Credential looks up the key "null".
        String[] credential = String.valueOf(auth.get("Credential")).split("/", 2);
        String secret = STREAM_KEYS.get(credential[0]);
        if (secret == null || credential.length < 2) {
            c.reply(400, "application/x-amz-json-1.1", "{\"__type\":\"UnrecognizedClientException\"}");
            return;
        }
        String scope = credential[1];
        // The canonical request: method, path "/", an empty query line, one "name:value" line per
        // signed header, a blank line, the signed header list and the hex SHA-256 of the body.
        StringBuilder canonical = new StringBuilder("POST\n/\n\n");
        for (String name : String.valueOf(auth.get("SignedHeaders")).split(";")) {
            // Header values are trimmed only at their ends; host is taken without its port.
            canonical.append(name).append(':').append(name.equals("host") ? host : String.valueOf(c.header(name)).trim()).append('\n');
        }
        canonical.append('\n').append(auth.get("SignedHeaders")).append('\n').append(hex(sha256(c.body)));
        // The string to sign: algorithm, X-Amz-Date, scope and the hex SHA-256 of the canonical
        // request.
        String toSign = "AWS4-HMAC-SHA256\n" + c.header("X-Amz-Date") + "\n" + scope + "\n"
                + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        // The signing key is the HMAC chain over date, region, service and "aws4_request",
        // starting from "AWS4" + secret.
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        // The scope's region must be the host's region, so a signature made for another region is
        // refused.
        if (!hex(hmac(key, toSign)).equals(auth.get("Signature")) || !scope.contains("/" + labels[1] + "/kinesis/")) {
            c.reply(400, "application/x-amz-json-1.1", "{\"__type\":\"InvalidSignatureException\"}");
            return;
        }
        JsonObject request = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
        // Streams are keyed "region/streamName", as addStream() stores them.
        List<String> stream = STREAMS.get(labels[1] + "/" + str(request, "StreamName"));
        if (stream == null) {
            c.reply(400, "application/x-amz-json-1.1", "{\"__type\":\"ResourceNotFoundException\"}");
            return;
        }
        JsonArray results = new JsonArray();
        for (JsonElement record : request.getAsJsonArray("Records")) {
            // Each record's Base64 Data is kept as UTF-8 text.
            stream.add(new String(Base64.getDecoder().decode(str(record.getAsJsonObject(), "Data")), StandardCharsets.UTF_8));
            JsonObject result = new JsonObject();
            // Sequence numbers come from NEXT_ID, all on one shard; no record is ever reported
            // failed.
            result.addProperty("SequenceNumber", String.valueOf(NEXT_ID.getAndIncrement()));
            result.addProperty("ShardId", "shardId-000000000000");
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("FailedRecordCount", 0);
        answer.add("Records", results);
        c.reply(200, "application/x-amz-json-1.1", answer.toString());
    }

    private static byte[] hmac(byte[] key, String data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The gateway's /common/push paths: register_device (d_regid of g_id for iggid, replacing
     * d_old_regid), set_device (new_regid and d_status for the device d_regid), unregister_device
     * (only the user's own device), set_user (the user's mt_ids), get_msg_type ({"types":[...]}) and
     * set_msg_opened (q_status 2, 3 or 5 of message qid). An unknown device, a missing id or another
     * state is a business error.
     */
    static void pushService(Call c) throws IOException {
        if (!c.signedByGame()) {
            return;
        }
        String gameId = c.gameId();
        switch (c.path) {
            case "/common/push/register_device": {
                if (isEmpty(c.param("d_regid")) || isEmpty(c.param("iggid"))) {
                    c.error(PUSH_BAD_PARAMETER, "d_regid and iggid are required");
                    return;
                }
                // The old registration is removed first, so a refreshed token leaves one entry,
                // not two.
                if (c.param("d_old_regid") != null) {
                    PUSH_DEVICES.remove(gameId + "/" + c.param("d_old_regid"));
                }
                // A copy of all parameters; its iggid is what unregister_device checks later.
                PUSH_DEVICES.put(gameId + "/" + c.param("d_regid"), new HashMap<>(c.params));
                c.ok(new JsonObject());
                return;
            }
            case "/common/push/set_device": {
                Map<String, String> device = PUSH_DEVICES.get(gameId + "/" + c.param("d_regid"));
                if (device == null || isEmpty(c.param("new_regid"))) {
                    c.error(PUSH_UNKNOWN_DEVICE, "unknown device");
                    return;
                }
                // The device moves to its new token: its parameters merged with this call's and
                // d_regid rewritten.
                PUSH_DEVICES.remove(gameId + "/" + c.param("d_regid"));
                device.putAll(c.params);
                device.put("d_regid", c.param("new_regid"));
                PUSH_DEVICES.put(gameId + "/" + c.param("new_regid"), device);
                c.ok(new JsonObject());
                return;
            }
            case "/common/push/unregister_device": {
                Map<String, String> device = PUSH_DEVICES.get(gameId + "/" + c.param("d_regid"));
                // iggid is always present, since register_device requires it.
                if (device == null || !device.get("iggid").equals(c.param("iggid"))) {
                    c.error(PUSH_UNKNOWN_DEVICE, "unknown device");
                    return;
                }
                PUSH_DEVICES.remove(gameId + "/" + c.param("d_regid"));
                c.ok(new JsonObject());
                return;
            }
            case "/common/push/set_user": {
                if (isEmpty(c.param("iggid"))) {
                    c.error(PUSH_BAD_PARAMETER, "iggid is required");
                    return;
                }
                // A missing mt_ids is stored as "null".
                PUSH_USERS.put(gameId + "/" + c.param("iggid"), String.valueOf(c.param("mt_ids")));
                c.ok(new JsonObject());
                return;
            }
            case "/common/push/get_msg_type": {
                JsonArray types = new JsonArray();
                PUSH_MESSAGE_TYPES.getOrDefault(gameId, List.of()).forEach(types::add);
                JsonObject data = new JsonObject();
                data.add("types", types);
                c.ok(data);
                return;
            }
            case "/common/push/set_msg_opened": {
                // Only q_status 2, 3 or 5 is taken; the last one reported replaces the earlier.
                if (isEmpty(c.param("qid")) || !List.of("2", "3", "5").contains(c.param("q_status"))) {
                    c.error(PUSH_BAD_PARAMETER, "qid and a q_status of 2, 3 or 5 are required");
                    return;
                }
                PUSH_MESSAGE_STATES.put(c.param("qid"), c.param("q_status"));
                c.ok(new JsonObject());
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ------------------------------------------------------------------ account by email and phone (CGI), friends, social circle (com.syvitia)

    // Business codes of the CGI account paths; the SDK passes any of them on as the underlying code.
    public static final int ACCOUNT_EXISTS = 12001;
    public static final int NO_ACCOUNT = 12002;
    public static final int WRONG_PASSWORD = 12003;
    public static final int WRONG_VERIFICATION_CODE = 12005;
    public static final int ILLEGAL_PARAMETER = 12006;
    /** /public answers' shortErrCode when the transfer token is unknown or expired (the SDK's "22"). */
    public static final String TRANSFER_TOKEN_INVALID = "22";
    /** Seconds a transfer token lives. */
    public static final long TRANSFER_LIFECYCLE = 600L;

    /** Verification codes issued and not used yet: "gameId/purpose/target" -> code. */
    public static final Map<String, String> VERIFICATION_CODES = new ConcurrentHashMap<>();
    /** "gameId/email" and "gameId/phone" -> the account that holds it. */
    public static final Map<String, Account> EMAIL_ACCOUNTS = new ConcurrentHashMap<>();
    public static final Map<String, Account> PHONE_ACCOUNTS = new ConcurrentHashMap<>();
    /** "gameId/email" -> MD5 of the password, in capitals as the SDK sends it. */
    public static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    /** Account id -> seconds of its last phone change; and the accounts whose current phone was verified for a change. */
    public static final Map<Long, Long> PHONE_CHANGED_AT = new ConcurrentHashMap<>();
    public static final Set<Long> PHONE_CHANGE_VERIFIED = ConcurrentHashMap.newKeySet();
    /** Account id -> friend id -> {friendIggid, info, addTime}; and the friend requests each account received. */
    public static final Map<Long, Map<Long, JsonObject>> FRIENDS = new ConcurrentHashMap<>();
    public static final Map<Long, Map<Long, JsonObject>> FRIEND_REQUESTS = new ConcurrentHashMap<>();
    /** Transfer token -> {"iggid", "data", "expires_at"}. */
    public static final Map<String, JsonObject> TRANSFERS = new ConcurrentHashMap<>();
    /** "gameId/iggid/type" -> the network friends (uid, nickname) that account uploaded. */
    public static final Map<String, JsonArray> UPLOADED_FRIENDS = new ConcurrentHashMap<>();

    /**
     * The CGI account paths (/client/...): email and phone accounts, their verification codes and
     * passwords. Each request carries the MD5 IGG-Sign of the SDK's CGI calls (see cgiGame).
     * verification_code/{purpose} issues a code for the email or phone (kept in VERIFICATION_CODES;
     * in a run the code would be mailed or texted) and answers its countdown.
     */
    static void cgiClient(Call c) throws IOException {
        // The purpose or operation after "/client/", for example
        // "verification_code/email_registration".
        String path = c.path.substring("/client/".length());
        // cgiGame() has already answered 401 when it returns null.
        String gameId = cgiGame(c, path);
        if (gameId == null) {
            return;
        }
        String email = c.param("email");
        String phone = c.param("phone_no");
        Account account;
        if (path.startsWith("verification_code/")) {
            String purpose = path.substring("verification_code/".length());
            // Purposes starting with "email" use the email parameter and EMAIL_ACCOUNTS; all
            // others use phone_no and PHONE_ACCOUNTS.
            String target = purpose.startsWith("email") ? email : phone;
            Map<String, Account> holders = purpose.startsWith("email") ? EMAIL_ACCOUNTS : PHONE_ACCOUNTS;
            if (purpose.endsWith("_binding") || purpose.startsWith("phone_no_changing")) {
                if ((account = cgiAccount(c, "access_token", gameId)) == null) {
                    return;
                }
                // For exactly "phone_no_changing" the code goes to the account's current number,
                // whatever phone_no says.
                if (purpose.equals("phone_no_changing")) {
                    target = keyOf(PHONE_ACCOUNTS, gameId, account);
                }
            }
            if (target == null || target.isEmpty()) {
                c.error(ILLEGAL_PARAMETER, "no email or phone number");
            } else if (purpose.endsWith("_registration") && holders.containsKey(gameId + "/" + target)) {
                c.error(ACCOUNT_EXISTS, "an account holds it already");
            } else if ((purpose.endsWith("_login") || purpose.endsWith("_reset")) && !holders.containsKey(gameId + "/" + target)) {
                c.error(NO_ACCOUNT, "no account holds it");
            } else {
                // Six digits from NEXT_ID: 1000042 gives "000042". A new code for the same purpose
                // and target replaces the old one.
                VERIFICATION_CODES.put(gameId + "/" + purpose + "/" + target, String.format("%06d", NEXT_ID.getAndIncrement() % 1000000));
                JsonObject data = new JsonObject();
                data.addProperty("countdown", 60);
                c.ok(data);
            }
            return;
        }
        switch (path) {
            case "access_token/email":
                account = EMAIL_ACCOUNTS.get(gameId + "/" + email);
                if (account == null) {
                    c.error(NO_ACCOUNT, "no account for this email");
                } else if (!String.valueOf(c.param("password")).equalsIgnoreCase(PASSWORDS.get(gameId + "/" + email))) {
                    c.error(WRONG_PASSWORD, "wrong password");
                } else {
                    c.ok(login(account, "email"));
                }
                return;
            case "member/email":
            case "member/new_email":
                if (EMAIL_ACCOUNTS.containsKey(gameId + "/" + email)) {
                    c.error(ACCOUNT_EXISTS, "an account holds this email");
                } else if (path.endsWith("new_email") && !usedCode(c, gameId, "email_registration", email)) {
                    c.error(WRONG_VERIFICATION_CODE, "wrong verification code");
                } else {
                    account = new Account(gameId, NEXT_ID.getAndIncrement(), null);
                    // new_email sends the plain password and is hashed here; member/email sends
                    // the MD5 already. holdEmail() stores either in capitals.
                    holdEmail(account, email, path.endsWith("new_email") ? md5(c.param("password")) : c.param("password"));
                    c.ok(login(account, "email"));
                }
                return;
            case "email/binding":
            case "email/new":
                if (c.exchange.getRequestMethod().equals("GET")) {
                    // whether the email holds an account here, and in another game
                    account = EMAIL_ACCOUNTS.get(gameId + "/" + email);
                    // is_assigned is 1 when the same email holds an account in another game.
                    boolean elsewhere = EMAIL_ACCOUNTS.keySet().stream().anyMatch(k -> k.endsWith("/" + email) && !k.startsWith(gameId + "/"));
                    JsonObject data = new JsonObject();
                    data.addProperty("iggid", account == null ? 0 : account.id);
                    data.addProperty("is_assigned", elsewhere ? 1 : 0);
                    c.ok(data);
                    return;
                }
                if ((account = cgiAccount(c, "access_token", gameId)) == null) {
                    return;
                }
                // Refused when the email is held by anyone here or when this account already holds
                // an email.
                if (EMAIL_ACCOUNTS.containsKey(gameId + "/" + email) || keyOf(EMAIL_ACCOUNTS, gameId, account) != null) {
                    c.error(BIND_BOUND_ELSEWHERE, "the email or the account is bound already");
                } else if (path.equals("email/new") && !usedCode(c, gameId, "email_binding", email)) {
                    c.error(WRONG_VERIFICATION_CODE, "wrong verification code");
                } else {
                    holdEmail(account, email, path.equals("email/new") ? md5(c.param("password")) : c.param("password"));
                    JsonObject data = new JsonObject();
                    data.addProperty("bound_email", email);
                    c.ok(data);
                }
                return;
            case "email/modify_password":
                if ((account = cgiAccount(c, "access_token", gameId)) == null) {
                    return;
                }
                String held = keyOf(EMAIL_ACCOUNTS, gameId, account);
                if (held == null || !String.valueOf(c.param("current_password")).equalsIgnoreCase(PASSWORDS.get(gameId + "/" + held))) {
                    c.error(WRONG_PASSWORD, "wrong current password");
                } else {
                    // The new password arrives plain and is stored as upper-case MD5.
                    PASSWORDS.put(gameId + "/" + held, md5(c.param("password")).toUpperCase(Locale.US));
                    c.ok(new JsonObject());
                }
                return;
            case "email/reset_password":
                if (!usedCode(c, gameId, "email_password_reset", email)) {
                    c.error(WRONG_VERIFICATION_CODE, "wrong verification code");
                } else {
                    PASSWORDS.put(gameId + "/" + email, md5(c.param("password")).toUpperCase(Locale.US));
                    c.ok(new JsonObject());
                }
                return;
            case "access_token/phone_no":
            case "member/phone_no":
                account = PHONE_ACCOUNTS.get(gameId + "/" + phone);
                boolean create = path.startsWith("member");
                if (!usedCode(c, gameId, create ? "phone_no_registration" : "phone_no_login", phone)) {
                    c.error(WRONG_VERIFICATION_CODE, "wrong verification code");
                } else if (create == (account != null)) {
                    c.error(create ? ACCOUNT_EXISTS : NO_ACCOUNT, create ? "an account holds this number" : "no account for this number");
                } else {
                    if (create) {
                        account = new Account(gameId, NEXT_ID.getAndIncrement(), null);
                        holdPhone(account, phone);
                    }
                    c.ok(login(account, "phone_no"));
                }
                return;
            case "phone_no/binding": {
                account = PHONE_ACCOUNTS.get(gameId + "/" + phone);
                JsonObject data = new JsonObject();
                data.addProperty("iggid", account == null ? 0 : account.id);
                c.ok(data);
                return;
            }
            case "phone_no/allow_changing": {
                if ((account = cgiAccount(c, "access_token", gameId)) == null) {
                    return;
                }
                // one change a day, and only for an account that has a number
                long changedAt = PHONE_CHANGED_AT.getOrDefault(account.id, 0L);
                // Allowed when the account holds a number and 86400 seconds have passed since its
                // last change; a number never changed counts from 0, so it is allowed.
                boolean allowed = keyOf(PHONE_ACCOUNTS, gameId, account) != null && System.currentTimeMillis() / 1000 - changedAt >= 86400;
                JsonObject data = new JsonObject();
                data.addProperty("state", allowed ? 1 : 0);
                data.addProperty("successfully_changed_at", changedAt);
                data.addProperty("limit", 86400);
                c.ok(data);
                return;
            }
            default:
                c.reply(404, "application/json", "{}");
        }
    }

    /**
     * The CGI's /public paths, answered as {"shortErrCode":"0","result":{...}}: the SMS code and
     * the phone change by scenario (signed with m_data), the bind state, IGG ids of network
     * accounts (GetMIDBy3rdIdBatch) and the account transfer (getTransferKey, getTransferData,
     * Transfer, whose answer ends with an MD5 of its JSON and the game secret).
     */
    static void cgiPublic(Call c) throws IOException {
        String gameId = cgiGame(c, "");
        if (gameId == null) {
            return;
        }
        JsonObject result = new JsonObject();
        String code = "0";
        // signed_key wins over access_key.
        String key = c.param("signed_key") != null ? c.param("signed_key") : c.param("access_key");
        Account account = key == null ? null : ACCESS_TOKENS.get(key);
        String scenario = c.param("scenario");
        String phone = c.param("phone_no");
        JsonObject transfer = c.param("m_key") == null ? null : TRANSFERS.get(c.param("m_key"));
        // Every /public path, unknown ones included, first needs a live access token of this game;
        // without one the answer is 910 in the envelope, not a 404.
        if (account == null || !account.gameId.equals(gameId) || account.expiresAt <= System.currentTimeMillis()) {
            code = String.valueOf(SESSION_EXPIRED);
        } else {
            switch (c.path) {
                case "/public/sendVerificationCodeMsg":
                    String target = phone != null ? phone : keyOf(PHONE_ACCOUNTS, gameId, account);
                    // m_data must be the MD5, in any case, of phone_no (or ""), scenario, the
                    // access key, the game id, the game secret and m_key joined in that order; a
                    // missing scenario or m_key is joined as "null".
                    if (!md5((phone == null ? "" : phone) + scenario + key + gameId + GAMES.get(gameId) + c.param("m_key"))
                            .equalsIgnoreCase(String.valueOf(c.param("m_data"))) || isEmpty(target)) {
                        code = String.valueOf(ILLEGAL_PARAMETER);
                    } else {
                        VERIFICATION_CODES.put(gameId + "/" + scenario + "/" + target, String.format("%06d", NEXT_ID.getAndIncrement() % 1000000));
                        result.addProperty("countdown", 60);
                    }
                    break;
                case "/public/changePhoneNo": {
                    String current = keyOf(PHONE_ACCOUNTS, gameId, account);
                    String number = phone != null ? phone : current;
                    // A change takes two calls: without phone_no it checks the current number's
                    // code and marks the account; with phone_no it needs that mark, which it uses
                    // up, and a number no one holds.
                    if (number == null || !usedCode(c, gameId, scenario, number)) {
                        code = String.valueOf(WRONG_VERIFICATION_CODE);
                    } else if (phone == null) {
                        PHONE_CHANGE_VERIFIED.add(account.id);
                    } else if (!PHONE_CHANGE_VERIFIED.remove(account.id) || PHONE_ACCOUNTS.containsKey(gameId + "/" + phone)) {
                        code = String.valueOf(ILLEGAL_PARAMETER);
                    } else {
                        // The old number is released and holdPhone() replaces the phone entry in
                        // the bindings.
                        PHONE_ACCOUNTS.remove(gameId + "/" + current);
                        holdPhone(account, phone);
                        PHONE_CHANGED_AT.put(account.id, System.currentTimeMillis() / 1000);
                    }
                    break;
                }
                case "/public/getUserBind":
                    // The field is named by the type parameter; no number gives JSON null.
                    result.addProperty(c.param("type"), keyOf(PHONE_ACCOUNTS, gameId, account));
                    break;
                case "/public/GetMIDBy3rdIdBatch": {
                    JsonObject ids = new JsonObject();
                    for (String id : String.valueOf(c.param("b_key")).split(",")) {
                        // b_key is a comma-separated list; ids bound to nobody are left out.
                        Account bound = PLATFORM_ACCOUNTS.get(gameId + "/" + c.param("s_type") + "/" + id);
                        if (bound != null) {
                            ids.addProperty(id, String.valueOf(bound.id));
                        }
                    }
                    result.add("0", ids);
                    break;
                }
                case "/public/getTransferKey": {
                    // 12 hex characters.
                    String token = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    JsonObject registration = new JsonObject();
                    registration.addProperty("iggid", account.id);
                    registration.addProperty("data", c.param("m_transfer_data"));
                    // Milliseconds; 600 seconds is ten minutes.
                    registration.addProperty("expires_at", System.currentTimeMillis() + TRANSFER_LIFECYCLE * 1000);
                    TRANSFERS.put(token, registration);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("return", token);
                    answer.addProperty("period_of_validity", TRANSFER_LIFECYCLE);
                    result.add("0", answer);
                    break;
                }
                case "/public/getTransferData":
                case "/public/Transfer":
                    if (transfer == null || transfer.get("expires_at").getAsLong() <= System.currentTimeMillis()) {
                        code = TRANSFER_TOKEN_INVALID;
                    } else if (c.path.endsWith("Data")) {
                        result.addProperty("m_transfer_data", transfer.get("data").getAsString());
                    } else {
                        // the registered account moves to the device that asks for it
                        Account moved = ACCESS_TOKENS.values().stream().filter(a -> a.id == transfer.get("iggid").getAsLong())
                                .findFirst().orElse(null);
                        String udid = c.header("IGG-UDID");
                        if (moved == null || udid == null || udid.isEmpty()) {
                            result.addProperty("return", "0");
                        } else {
                            // The asking device's IGG-UDID now names that account as a guest, and
                            // the transfer token is used up.
                            GUEST_ACCOUNTS.put(gameId + "/" + udid, moved);
                            TRANSFERS.remove(c.param("m_key"));
                            result.addProperty("return", "1");
                        }
                    }
                    break;
                default:
                    c.reply(404, "application/json", "{}");
                    return;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("shortErrCode", code);
        body.add("result", result);
        String text = body.toString();
        // Only the Transfer answer is followed directly by the 32 hex characters of md5(JSON +
        // game secret).
        c.reply(200, "application/json", c.path.equals("/public/Transfer") ? text + md5(text + GAMES.get(gameId)) : text);
    }

    /**
     * The friends service on the gateway (/sdk/friend/v2/friends/...), for the user of the
     * IGG-AccessToken header: relation list/info/exist/update/delete and request
     * list/create/cancel/delete/deal (status 2 confirms). Lists are paged by page and page_size
     * and answer listData and totalCount.
     */
    static void friends(Call c) throws IOException {
        String token = c.header("IGG-AccessToken");
        // com.garbelix names the user in its access_token parameter, under its gateway signature
        if (token == null && !c.signedByGame()) {
            return;
        }
        // A missing token looks up "null" and finds no account.
        Account account = ACCESS_TOKENS.get(String.valueOf(token != null ? token : c.param("access_token")));
        // The account's game must match IGG-GameID with the header token, or the gateway username
        // otherwise.
        if (account == null || !account.gameId.equals(token != null ? c.header("IGG-GameID") : c.gameId())) {
            c.error(UNKNOWN_ACCESS_TOKEN, "unknown access token");
            return;
        }
        String op = c.path.substring("/sdk/friend/v2/friends/".length());
        Map<Long, JsonObject> friends = FRIENDS.computeIfAbsent(account.id, k -> new ConcurrentHashMap<>());
        Map<Long, JsonObject> requests = FRIEND_REQUESTS.computeIfAbsent(account.id, k -> new ConcurrentHashMap<>());
        long other = 0;
        try {
            other = Long.parseLong(String.valueOf(c.param("friend_iggid")));
        } catch (NumberFormatException e) {
            // friend_iggid is required on every operation except the two lists.
            if (!op.endsWith("/list")) {
                c.error(ILLEGAL_PARAMETER, "illegal friend_iggid");
                return;
            }
        }
        JsonObject data = new JsonObject();
        switch (op) {
            case "relation/list":
            case "request/list": {
                List<JsonObject> all = new java.util.ArrayList<>((op.startsWith("relation") ? friends : requests).values());
                // page is 1-based and page_size at least 1: page 2 of size 10 skips 10 entries. A
                // missing or non-numeric value throws and is answered 500.
                int size = Math.max(1, Integer.parseInt(c.param("page_size")));
                int from = Math.max(0, (Integer.parseInt(c.param("page")) - 1) * size);
                JsonArray page = new JsonArray();
                all.stream().skip(from).limit(size).forEach(page::add);
                data.add("listData", page);
                data.addProperty("totalCount", all.size());
                break;
            }
            case "relation/info":
                if (!friends.containsKey(other)) {
                    c.error(NO_ACCOUNT, "not a friend");
                    return;
                }
                // The stored entry itself is answered.
                data = friends.get(other);
                break;
            case "relation/exist":
                data.addProperty("exist", friends.containsKey(other) ? 1 : 0);
                break;
            case "relation/update":
                if (friends.containsKey(other)) {
                    friends.get(other).addProperty("info", c.param("info"));
                }
                break;
            case "relation/delete":
                friends.remove(other);
                // With together=1 the other user loses this friendship too.
                if ("1".equals(c.param("together"))) {
                    FRIENDS.getOrDefault(other, new HashMap<>()).remove(account.id);
                }
                break;
            case "request/create":
            case "request/cancel": {
                // A request lives in the receiver's inbox under the sender's id; a second create
                // replaces the first.
                Map<Long, JsonObject> theirs = FRIEND_REQUESTS.computeIfAbsent(other, k -> new ConcurrentHashMap<>());
                if (op.endsWith("cancel")) {
                    theirs.remove(account.id);
                } else {
                    theirs.put(account.id, friendEntry(account.id, c.param("info"), c.param("msg")));
                }
                break;
            }
            case "request/delete":
            case "request/deal":
                // Both operations remove the request; only status 2 on an existing request makes
                // the two users friends on both sides.
                if (requests.remove(other) != null && "2".equals(c.param("status"))) {
                    friends.put(other, friendEntry(other, c.param("info"), null));
                    FRIENDS.computeIfAbsent(other, k -> new ConcurrentHashMap<>()).put(account.id, friendEntry(account.id, null, null));
                }
                break;
            default:
                c.reply(404, "application/json", "{}");
                return;
        }
        c.ok(data);
    }

    private static JsonObject friendEntry(long id, String info, String msg) {
        JsonObject entry = new JsonObject();
        entry.addProperty("friendIggid", String.valueOf(id));
        entry.addProperty("info", info);
        entry.addProperty("msg", msg);
        entry.addProperty("addTime", System.currentTimeMillis() / 1000);
        return entry;
    }

    /**
     * The social circle (friend host): /platform_friend/add keeps the network friends an account
     * uploads; /suggest/get suggests the accounts bound to those friends' network ids, with an
     * ETag (304 when unchanged). Both check sign = md5 of the parameters in key order
     * ("k=v&...", without sign) followed by the game secret.
     */
    static void socialCircle(Call c) throws IOException {
        Account account = ACCESS_TOKENS.get(String.valueOf(c.param("access_token")));
        StringBuilder raw = new StringBuilder();
        // Sorted by name, then "k=v" joined by "&" with sign left out: b=2 and a=1 give "a=1&b=2",
        // followed by the game secret. Values are the decoded ones.
        new java.util.TreeMap<>(c.params).forEach((k, v) -> {
            if (!k.equals("sign")) {
                raw.append(raw.length() == 0 ? "" : "&").append(k).append('=').append(v);
            }
        });
        if (account == null || !md5(raw + GAMES.getOrDefault(account.gameId, "")).equals(c.param("sign"))) {
            c.error(UNKNOWN_ACCESS_TOKEN, "unknown access token or bad sign");
            return;
        }
        if (c.path.equals("/platform_friend/add")) {
            // Uploads are appended, repeats included.
            UPLOADED_FRIENDS.computeIfAbsent(account.gameId + "/" + account.id + "/" + c.param("type"), k -> new JsonArray())
                    .addAll(JsonParser.parseString(c.param("platform_friends")).getAsJsonArray());
            c.ok(new JsonObject());
            return;
        }
        JsonArray suggestions = new JsonArray();
        UPLOADED_FRIENDS.forEach((key, users) -> {
            String[] parts = key.split("/");
            // Only this account's own uploads count; parts holds the game id, the account id and
            // the network type.
            if (!key.startsWith(account.gameId + "/" + account.id + "/")) {
                return;
            }
            for (JsonElement user : users) {
                // The same "gameId/type/key" form that platformKey() builds.
                Account bound = PLATFORM_ACCOUNTS.get(parts[0] + "/" + parts[2] + "/" + str(user.getAsJsonObject(), "uid"));
                // The account is never suggested to itself.
                if (bound != null && bound.id != account.id) {
                    JsonObject connection = new JsonObject();
                    connection.addProperty("type", parts[2]);
                    connection.addProperty("nickname", str(user.getAsJsonObject(), "nickname"));
                    JsonArray connections = new JsonArray();
                    connections.add(connection);
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("iggid", String.valueOf(bound.id));
                    suggestion.add("connection", connections);
                    suggestions.add(suggestion);
                }
            }
        });
        JsonObject data = new JsonObject();
        data.addProperty("_version", 1);
        data.add("suggest_list", suggestions);
        // The ETag is the MD5 of the answer's JSON; unchanged data gives a real HTTP 304 with no
        // body.
        String etag = md5(data.toString());
        c.exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(c.header("If-None-Match"))) {
            c.reply(304, "application/json", "");
        } else {
            c.ok(data);
        }
    }

    /**
     * The game of a CGI request, or null after answering 401: IGG-Sign must be the MD5 of the
     * IGG-NonceStr, IGG-GameId, IGG-UDID and IGG-UIID headers and, on /client paths, the Resource
     * (the path after /client/) and the parameters, as "k=v" in key order joined by "&", followed
     * by the game secret.
     */
    private static String cgiGame(Call c, String resource) throws IOException {
        // com.garbelix signs these paths with its gateway headers instead (see signedByGame)
        if (c.header("IGG-Sign") == null) {
            // Without IGG-Sign the gateway signature must hold; signedByGame() has already
            // answered 401 when it does not.
            return c.signedByGame() ? c.gameId() : null;
        }
        String gameId = c.header("IGG-GameId");
        String secret = gameId == null ? null : GAMES.get(gameId);
        // the SDK signs the parameters only with a Resource (the /client paths)
        java.util.TreeMap<String, String> signed = new java.util.TreeMap<>(resource.isEmpty() ? new HashMap<>() : c.params);
        for (String name : new String[]{"IGG-NonceStr", "IGG-GameId", "IGG-UDID", "IGG-UIID"}) {
            // A missing header is signed as the text "null". In key order the text runs
            // IGG-GameId, IGG-NonceStr, IGG-UDID, IGG-UIID, Resource, then the lower-case
            // parameter names, since upper case sorts first.
            signed.put(name, c.header(name));
        }
        if (!resource.isEmpty()) {
            signed.put("Resource", resource);
        }
        StringBuilder raw = new StringBuilder();
        signed.forEach((k, v) -> raw.append(raw.length() == 0 ? "" : "&").append(k).append('=').append(v));
        // The sign is compared regardless of case.
        if (secret == null || !md5(raw + secret).equalsIgnoreCase(String.valueOf(c.header("IGG-Sign")))) {
            c.reply(401, "application/json", "{\"error\":{\"code\":401,\"message\":\"bad sign\"}}");
            return null;
        }
        return gameId;
    }

    /** The account of a CGI request's access token, or null after answering why not. */
    private static Account cgiAccount(Call c, String param, String gameId) throws IOException {
        Account account = c.param(param) == null ? null : ACCESS_TOKENS.get(c.param(param));
        if (account == null || !account.gameId.equals(gameId)) {
            c.error(UNKNOWN_ACCESS_TOKEN, "unknown access token");
            return null;
        }
        if (account.expiresAt <= System.currentTimeMillis()) {
            c.error(SESSION_EXPIRED, "session expired");
            return null;
        }
        return account;
    }

    /** True (and the code is used up) when the request's verification_code is the one issued. */
    private static boolean usedCode(Call c, String gameId, String purpose, String target) {
        String issued = VERIFICATION_CODES.get(gameId + "/" + purpose + "/" + target);
        // A matching code is removed, so it works once; a wrong code leaves the issued one usable.
        return issued != null && issued.equals(c.param("verification_code"))
                && VERIFICATION_CODES.remove(gameId + "/" + purpose + "/" + target) != null;
    }

    /** The email or phone number the account holds in this game, or null. */
    private static String keyOf(Map<String, Account> holders, String gameId, Account account) {
        for (Map.Entry<String, Account> e : holders.entrySet()) {
            // Matched by identity, and the first match in map order is answered.
            if (e.getValue() == account && e.getKey().startsWith(gameId + "/")) {
                return e.getKey().substring(gameId.length() + 1);
            }
        }
        return null;
    }

    private static void holdEmail(Account account, String email, String passwordMd5) {
        EMAIL_ACCOUNTS.put(account.gameId + "/" + email, account);
        PASSWORDS.put(account.gameId + "/" + email, String.valueOf(passwordMd5).toUpperCase(Locale.US));
        holding(account, "email", email);
    }

    private static void holdPhone(Account account, String phone) {
        PHONE_ACCOUNTS.put(account.gameId + "/" + phone, account);
        holding(account, "phone_no", phone);
    }

    /** Lists the email or phone number among the account's bindings (/ums/member/binding), replacing an older one. */
    private static void holding(Account account, String type, String key) {
        JsonArray bindings = BINDINGS.computeIfAbsent(account.id, k -> new JsonArray());
        // Backwards, so removing an entry does not shift the ones still to be checked.
        for (int i = bindings.size() - 1; i >= 0; i--) {
            if (type.equals(str(bindings.get(i).getAsJsonObject(), "type"))) {
                bindings.remove(i);
            }
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("type", type);
        binding.addProperty("key", key);
        binding.addProperty("label", key);
        bindings.add(binding);
    }

    // ------------------------------------------------------------------ plumbing

    interface Route {
        void serve(Call c) throws IOException;
    }

    private static void handle(HttpExchange exchange, Route route) throws IOException {
        // Any exception is answered 500 with its text; the exchange is always closed.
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
        /** The file parts of a multipart body: field name -> bytes, and field name -> file name. */
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            // The body is read whole before anything else, since form and multipart parsing both
            // work on it.
            this.body = readAll(exchange.getRequestBody());
            // Query first, form body second, so a body value replaces a query value of the same
            // name.
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            // A request without Content-Type is read as a form.
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.contains("multipart/form-data") && type.contains("boundary=")) {
                // 9 is the length of "boundary="; quotes around the boundary are removed.
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replaceAll("^\"|\"$", ""));
            }
        }

        /** Text parts go to params, parts with a filename to files. */
        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                // One trailing CRLF, the one before the next boundary, is removed.
                String content = part.substring(headEnd + 4).replaceFirst("\r\n$", "");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                // A part without a name is skipped.
                if (!name.find()) {
                    continue;
                }
                java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fileName.find()) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                    fileNames.put(name.group(1), fileName.group(1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        /** The game of the request: its game_id (or gid, g_id) parameter, else the gateway's username. */
        String gameOf() {
            for (String name : new String[]{"game_id", "gid", "g_id"}) {
                if (param(name) != null && !param(name).isEmpty()) {
                    return param(name);
                }
            }
            return gameId();
        }

        /** Requests through the gateway carry its signature, which is then checked. */
        boolean gatewayOk() throws IOException {
            // Without Authorization the request passes unsigned; with one, it must verify.
            return header("Authorization") == null || signedByGame();
        }

        /**
         * The account of the sso_token (com.garbelix) or access_token (com.syvitia) parameter, or
         * null after answering UNKNOWN_SSO_TOKEN (with HTTP 401 when {@code status401}).
         */
        Account ssoAccount(boolean status401) throws IOException {
            // sso_token wins over access_token; the access token's expiry is not checked here,
            // unlike tokenAccount().
            Account account = param("sso_token") != null ? SSO_TOKENS.get(param("sso_token"))
                    : param("access_token") != null ? ACCESS_TOKENS.get(param("access_token")) : null;
            if (account == null) {
                if (status401) {
                    JsonObject error = new JsonObject();
                    error.addProperty("code", UNKNOWN_SSO_TOKEN);
                    error.addProperty("message", "unknown sso token");
                    JsonObject answer = new JsonObject();
                    answer.add("error", error);
                    answer.add("data", JsonNull.INSTANCE);
                    reply(401, "application/json", answer.toString());
                } else {
                    error(UNKNOWN_SSO_TOKEN, "unknown sso token");
                }
            }
            return account;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without "=" or with an empty name is skipped; URLDecoder turns "+" into a
                // space; a repeated name keeps the last value.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        String header(String name) {
            // Header names match regardless of case.
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The host asked for, without its port. */
        String host() {
            return header("Host") == null ? "localhost" : header("Host").replaceFirst(":\\d+$", "");
        }

        String param(String name) {
            return params.get(name);
        }

        /** The game the request is for: the gateway's username (the SDKs sign with the game id). */
        String gameId() {
            // null when there is no hmac Authorization header.
            Map<String, String> auth = authorization(header("Authorization"));
            return auth.get("username");
        }

        /** The guest named by the request, or null after answering ILLEGAL_GUEST_ID / ILLEGAL_UDID. */
        String guestId() throws IOException {
            String udid = header("IGG-UDID") != null ? header("IGG-UDID") : header("x-gpc-udid");
            // A guest_id parameter wins even when a device id header is sent, and an empty one is
            // refused rather than falling back.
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
            // An unknown token or one of another game is 911; an expired one is 910.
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
            // The names as listed, for example headers="date digest request-line"; a named header
            // that is missing is signed as "null".
            for (String name : names.trim().split(" +")) {
                if (!name.equals("request-line")) {
                    toSign.append(name).append(": ").append(header(name)).append('\n');
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            // The raw, undecoded path and query, as the client signed them.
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
            // Whitespace in the sent signature is ignored.
            if (!expected.equals(String.valueOf(auth.get("signature")).replaceAll("\\s", ""))) {
                return refuse(GATEWAY_BAD_SIGNATURE, "HMAC signature does not match");
            }
            String digest = header("Digest");
            // The Digest is optional and checked only when sent.
            if (digest != null && !digest.replaceAll("\\s", "")
                    .equals("SHA-256=" + Base64.getEncoder().encodeToString(sha256(body)))) {
                return refuse(GATEWAY_BAD_SIGNATURE, "body does not match the digest");
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                // A missing or unparsable Date throws and answers GATEWAY_BAD_DATE, the code on
                // which the SDK resyncs its clock.
                long date = format.parse(header("Date")).getTime();
                // 300 seconds either way: 299 seconds ahead passes, 301 behind is refused.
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
            // Always HTTP 401, with the gateway code in the body.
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
            // Always HTTP 200; the business code travels in the body.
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

        /** 200 with the bytes as they are; the caller sets any headers first. */
        void replyBytes(byte[] bytes) throws IOException {
            // For HttpServer a length of 0 means chunked, so an empty file goes out chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        void reply(int status, String contentType, String content) throws IOException {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
            // -1 tells HttpServer there is no body, which a 304 must have.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The fields of {@code hmac username="..", algorithm="..", headers="..", signature=".."}. */
    static Map<String, String> authorization(String value) {
        Map<String, String> fields = new HashMap<>();
        // Only a value starting with lower-case "hmac " is read; anything else gives an empty map.
        if (value == null || !value.startsWith("hmac ")) {
            return fields;
        }
        for (String part : value.substring(5).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                // Split on commas: username="g1", algorithm="hmac-sha256" gives username g1 and
                // algorithm hmac-sha256, without the quotes.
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
            // Two lower-case hex characters per byte.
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
