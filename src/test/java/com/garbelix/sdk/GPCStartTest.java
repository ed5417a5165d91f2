/*
 * Robolectric tests that drive the SDK entry object Kungfu, taken from GPCSDK.kungfu(), through
 * its start jobs against GameBackendStandIn, which each test seeds with games, configs and other
 * records and later inspects. setUp starts the backend, builds an Activity, copies the bundled
 * conf asset to a temp file, resets the GPCSDK singleton and wires a configuration provider with a
 * fixed server and character. tearDown destroys the Kungfu, stops the modules and the backend, and
 * clears the static payment and promotion records. Most asynchronous answers pass through the
 * shared result slot: a callback stores its answer, GPCModules.await polls until the slot is
 * non-null, and getAndSet(null) empties it for the next call. Most tests first call initialize or
 * login, and then reach features through the prepared getters of the initialized Kungfu.
 */
package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.bean.ActivityResultWrapper;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.router.MessageRouter;
import com.garbelix.sdk.utils.modules.router.MessageRouterState;

import backend.GameBackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The start jobs, each from GPCSDK.kungfu() initialized against the backend stand-in as a game does. */
@RunWith(RobolectricTestRunner.class)
public class GPCStartTest {
    /**
     * Raw JSON served as the "main" app config; initializeLoadsTheConfigAndContinues expects
     * getRawString to give back exactly this text.
     */
    static final String CONFIG = "{\"informType\":\"kindly\"}";
    Kungfu kungfu;
    Activity activity;
    GPCConfigurationProvider provider;
    /**
     * Single answer slot shared by every callback in a test; it must be emptied between waits, or
     * the next await returns at once with the stale value.
     */
    final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Primary config taken out of result by initialize(); only the first test reads it.
     */
    Object loaded;

    @Before
    public void setUp() throws Exception {
        // Seed the backend before Kungfu exists: register the game with its secret and store
        // CONFIG under the config name "main" that initialize() asks for.
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "main", CONFIG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setConfFileName takes a file path, so the asset read through the application's
        // AssetManager is written to a real temp file first.
        File conf = File.createTempFile("gpc_conf", ".toml");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("gpc_sdk_conf.toml")) {
            Files.write(conf.toPath(), in.readAllBytes());
        }
        // destroy ends a Kungfu for good (its modules are gone), so each test starts a new one.
        GPCSDK.kungfu = null;
        kungfu = GPCSDK.kungfu();
        kungfu.setConfFileName(conf.getAbsolutePath());
        // The delegate always answers server 1 and character "1001"/"Knight"; the report test
        // expects that nickname to reach the backend.
        provider = new GPCConfigurationProvider(RuntimeEnvironment.getApplication(), activity, GPCModules.GAME_ID, new GPCGameDelegate() {
            @Override
            public ServerInfo getServerInfo() {
                return new ServerInfo(1);
            }

            @Override
            public Character getCharacter() {
                return new Character("1001", "Knight");
            }
        });
        kungfu.setConfigurationProvider(provider);
    }

    @After
    public void tearDown() {
        // Destroy the Kungfu before stopping the modules and backend it talks to.
        kungfu.destroy();
        GPCModules.stop();
        GameBackendStandIn.stop();
        // These record maps are static, so clearing them keeps the counts checked by the next test
        // (orders, promotions, dismissals) limited to its own calls.
        backend.SyvitiaPaymentPaths.clear();
        backend.PromotionPaths.clear();
    }

    /**
     * onInitialized stores the primary config, while onFailback stores the server time rather than
     * the backup, so a test tells the two paths apart by the type it finds in result.
     */
    Kungfu.GPCAppConfListener confListener() {
        return new Kungfu.GPCAppConfListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                result.set(primaryConfig);
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime serverTime) {
                result.set(serverTime);
            }
        };
    }

    void initialize() throws Exception {
        // The gateway key has no place in the provider; the deprecated setter still feeds it.
        GPCConfigurationManager.sharedInstance().configuration().setSecretKey(GPCModules.SECRET);
        // Load the "main" config, wait for either listener answer and move it into loaded, leaving
        // result empty for the caller.
        kungfu.initialize("main", confListener());
        GPCModules.await(() -> result.get() != null);
        loaded = result.getAndSet(null);
    }

    @Test
    public void initializeLoadsTheConfigAndContinues() throws Exception {
        initialize();
        assertEquals(CONFIG, ((GPCPrimaryAppConfig) loaded).getRawString());
        assertSame(loaded, kungfu.primaryAppConfig);
        // continueInitialize answers with a GPCException; isNone() marks the success case.
        kungfu.continueInitialize(ex -> result.set(ex));
        GPCModules.await(() -> result.get() != null);
        assertTrue(((GPCException) result.get()).isNone());
    }

    @Test
    public void initializeFailsBackWhenTheBackendIsDown() throws Exception {
        // With the backend stopped before the load, the listener takes onFailback, so result holds
        // a GPCEasternStandardTime instead of a config.
        GameBackendStandIn.stop();
        kungfu.initialize("main", confListener());
        GPCModules.await(() -> result.get() != null);
        assertTrue(result.get() instanceof GPCEasternStandardTime);
    }

    @Test
    public void loadAppConfReloadsTheConfig() throws Exception {
        initialize();
        // Replace the stored config after the first load; the reload must hand back the new raw
        // text, not the copy kept from initialize.
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "main", "{\"v\":2}");
        kungfu.loadAppConf("main", confListener());
        GPCModules.await(() -> result.get() != null);
        assertEquals("{\"v\":2}", ((GPCPrimaryAppConfig) result.get()).getRawString());
    }

    @Test
    public void udidAndGameId() throws Exception {
        // UDID is the empty string until initialize has run, and non-empty afterwards.
        assertEquals("", kungfu.UDID());
        initialize();
        assertFalse(kungfu.UDID().isEmpty());
        assertEquals(GPCModules.GAME_ID, kungfu.getGameId());
        // The first switch to another id answers true and getGameId follows it; the following
        // switch back to the starting id answers false.
        assertTrue(kungfu.switchGameId("1051039902"));
        assertEquals("1051039902", kungfu.getGameId());
        assertFalse(kungfu.switchGameId(GPCModules.GAME_ID + ""));
    }

    /**
     * Initializes, installs a login delegate and quick-logs in; the delegate stores the string
     * "expired", so if it fired instead of OnLoggedIn the session cast on return would fail.
     */
    com.garbelix.sdk.account.GPCSession login() throws Exception {
        initialize();
        kungfu.setLoginDelegate(session -> result.set("expired"));
        return (com.garbelix.sdk.account.GPCSession) quickLogin();
    }

    /** Quick login's answer: the session, or the error. */
    Object quickLogin() throws Exception {
        kungfu.quickLogin(new com.garbelix.sdk.kit.listener.GPCQuickLoginListener() {
            @Override
            public void OnLoggedIn(com.garbelix.sdk.account.GPCSession session) {
                result.set(session);
            }

            @Override
            public void OnError(GPCException ex) {
                result.set(ex);
            }
        });
        // Each listener branch fills result, so the wait ends on either a session or an error.
        GPCModules.await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    @Test
    public void quickLoginCreatesAGuestSession() throws Exception {
        com.garbelix.sdk.account.GPCSession session = login();
        assertFalse(session.getUserId().isEmpty());
        assertSame(session, com.garbelix.sdk.account.GPCSessionManager.sharedInstance().currentSession());
    }

    @Test
    public void quickLoginWithoutALoginDelegateAnswersWithTheError() throws Exception {
        initialize();
        // No login delegate was set here, and quick login answers with a GPCException whose code
        // is "110101".
        assertEquals("110101", ((GPCException) quickLogin()).getCode());
    }

    @Test
    public void quickLoginAnswersWhenTheStoredVerifyTimeDoesNotParse() throws Exception {
        com.garbelix.sdk.account.GPCSession session = login();
        // Store a verify time that the SDK cannot parse; the next quick login must still answer,
        // and with the very same session object.
        session.setTimeToVerify("2030-01-01");
        assertSame(session, quickLogin());
    }

    @Test
    public void startupRegistersPushForTheUser() throws Exception {
        String userId = login().getUserId();
        // Give FirebaseInstanceId a token through its test hook; it is reset to null after the
        // wait so later tests start without one.
        com.google.firebase.iid.FirebaseInstanceId.setTokenForTest("fcm-token");
        // The device has Google Play services, so FCM is supported.
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new android.content.pm.ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        // Install the Play services package on the Robolectric package manager so the FCM support
        // check finds it.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        kungfu.startup();
        // The backend keys each push device as game id, slash, token, and stores the user id under
        // "iggid".
        String device = GPCModules.GAME_ID + "/fcm-token";
        GPCModules.await(() -> GameBackendStandIn.PUSH_DEVICES.containsKey(device));
        com.google.firebase.iid.FirebaseInstanceId.setTokenForTest(null);
        assertEquals(userId, GameBackendStandIn.PUSH_DEVICES.get(device).get("iggid"));
    }

    @Test
    public void paymentIsPreparedAndItsItemsLoadUnpaid() throws Exception {
        login();
        // One card, id 1001, served for the "android" platform key of this game.
        backend.SyvitiaPaymentPaths.CARDS.put(GPCModules.GAME_ID + "/android", com.google.gson.JsonParser.parseString(
                "{\"card_list\":[{\"id\":1001,\"name\":\"gems\",\"type\":1,\"category\":1,\"price_usd\":\"0.99\"}],\"sub_card_list\":[]}").getAsJsonObject());
        java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of every listener method called, so the test sees any
        // callback without implementing each one.
        kungfu.prepareInAppPurchase(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, (com.garbelix.sdk.payment.GPCPayment.GPCPurchaseListener)
                java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{com.garbelix.sdk.payment.GPCPayment.GPCPurchaseListener.class},
                        (proxy, method, args) -> events.add(method.getName())));
        // Preparing answers asynchronously; the only expected event is the preparing-finished
        // callback.
        GPCModules.await(() -> !events.isEmpty());
        assertEquals("[onGPCPurchasePreparingFinished]", events.toString());
        // compareAndSet keeps just the first item list, should loadItems answer more than once.
        kungfu.getPreparedInAppPurchase().loadItems((exception, items) -> result.compareAndSet(null, items));
        GPCModules.await(() -> result.get() != null);
        assertEquals(1, ((java.util.List<?>) result.get()).size());
        // Nothing was bought: the store stand-in answers unpaid, so no purchase reached the listener.
        assertEquals(1, events.size());
    }

    @Test
    public void anAmazonUserSeesTheItemsPricedAndOnlyAPaidPurchaseIsDeliveredOnce() throws Exception {
        String userId = login().getUserId();
        // Two cards, 1001 and 1002, served for the "amazonmobile" platform key; the product ids
        // added below match them.
        backend.SyvitiaPaymentPaths.CARDS.put(GPCModules.GAME_ID + "/amazonmobile", com.google.gson.JsonParser.parseString(
                "{\"card_list\":[{\"id\":1001,\"name\":\"gems\",\"type\":1,\"category\":1,\"price_usd\":\"0.99\"},"
                        + "{\"id\":1002,\"name\":\"coins\",\"type\":1,\"category\":1,\"price_usd\":\"1.99\"}],\"sub_card_list\":[]}").getAsJsonObject());
        // Reset the Amazon PurchasingService test state, then give it a user in the US and the two
        // consumables with their prices.
        com.amazon.device.iap.PurchasingService.resetForTest();
        com.amazon.device.iap.PurchasingService.setUserForTest("amzn-1", "US");
        com.amazon.device.iap.PurchasingService.addProductForTest(new com.amazon.device.iap.model.Product("1001", com.amazon.device.iap.model.Receipt.ProductType.CONSUMABLE, "$0.99"));
        com.amazon.device.iap.PurchasingService.addProductForTest(new com.amazon.device.iap.model.Product("1002", com.amazon.device.iap.model.Receipt.ProductType.CONSUMABLE, "$1.99"));
        java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.garbelix.sdk.payment.amazon_iap.GPCIapManager iap = new com.garbelix.sdk.payment.amazon_iap.GPCIapManager(activity, kungfu.getGameId(), userId);
        iap.initialize(new com.garbelix.sdk.payment.amazon_iap.GPCIapManager.GPCPurchaseListener() {
            public void onGPCPurchaseFailed(com.garbelix.sdk.payment.amazon_iap.GPCIapManager.GPCPurchaseFailureType type, String sku) { events.add("failed " + type); }
            public void onGPCPurchasePreparingFailedFinished(com.garbelix.sdk.payment.amazon_iap.GPCIapManager.AmazonPreparingFailureType type, String message) { events.add("not prepared " + type); }
            // Copying into a TreeMap sorts the skus, so the events read "1001 $0.99" then "1002
            // $1.99" whatever order the map arrives in.
            public void onGPCGetPurchaseProuduct(java.util.Map<String, com.amazon.device.iap.model.Product> products) { new java.util.TreeMap<>(products).forEach((sku, p) -> events.add(sku + " " + p.getPrice())); }
            public void onGPCPurchaseFinished(com.amazon.device.iap.model.Receipt receipt) { events.add("delivered " + receipt.getReceiptId()); }
        });
        // Loading the items answers with the product map, which adds the two price events awaited
        // next.
        iap.loadItems((e, items) -> { });
        GPCModules.await(() -> events.size() == 2);
        com.syvitia.sdk.payment.bean.IGGPaymentPayload payload = new com.syvitia.sdk.payment.bean.IGGPaymentPayload("char-9", 7);
        // No receipt is queued yet, so this first pay ends as the third event, "failed
        // IAB_PURCHASE".
        iap.pay("1001", payload);
        GPCModules.await(() -> events.size() == 3);
        // Queue receipt "r-1" for sku 1001, not canceled; the second pay delivers it as the fourth
        // event.
        com.amazon.device.iap.PurchasingService.setNextReceiptForTest(new com.amazon.device.iap.model.Receipt("r-1", "1001", com.amazon.device.iap.model.Receipt.ProductType.CONSUMABLE, false));
        iap.pay("1001", payload);
        GPCModules.await(() -> events.size() == 4);
        // Fulfilled, so the store sells the item again (unpaid) instead of holding the receipt.
        iap.pay("1001", payload);
        GPCModules.await(() -> events.size() == 5);
        assertEquals("[1001 $0.99, 1002 $1.99, failed IAB_PURCHASE, delivered r-1, failed IAB_PURCHASE]", events.toString());
        // Only the delivered purchase reached the payment backend, as a single order carrying its
        // receipt id.
        assertEquals(1, backend.SyvitiaPaymentPaths.ORDERS.size());
        assertEquals("r-1", backend.SyvitiaPaymentPaths.ORDERS.get(0).get("receipt_id"));
    }

    @Test
    public void twoUsersEachGetTheShowcaseAndCloseIt() throws Exception {
        String userId = login().getUserId();
        // One promotion, id 5, worth 100 points, offered for this game.
        backend.PromotionPaths.PROMOTIONS.put(GPCModules.GAME_ID, com.google.gson.JsonParser.parseString("[{\"id\":5,\"points\":100,"
                + "\"point_name\":\"Gems\",\"title\":\"Try\",\"content\":\"New game\",\"img\":\"https://x.example/b.png\","
                + "\"target_app_sign\":\"com.example.other\",\"click_url\":\"https://x.example/go\"}]").getAsJsonArray());
        // Run the same flow for the logged-in user and a second user id "2002", each with its own
        // promotion service.
        for (String uid : new String[]{userId, "2002"}) {
            com.garbelix.sdk.promotion.GPCPromotionService promotion = new com.garbelix.sdk.promotion.GPCPromotionService(kungfu.getGameId(), uid);
            // Store the showcase, or the error when it is null; with an error the cast below fails
            // the test.
            promotion.initialize(activity, (e, service) -> service.loadShowcase((e2, showcase) -> result.set(showcase != null ? showcase : e2)));
            GPCModules.await(() -> result.get() != null);
            com.garbelix.sdk.promotion.bean.GPCShowcase showcase = (com.garbelix.sdk.promotion.bean.GPCShowcase) result.getAndSet(null);
            assertEquals(100, showcase.getReward().getPointsAwarded());
            // Dismissal answers with a GPCException; the backend records each one as game id, user
            // id and promotion id, so both users must appear with promotion 5.
            promotion.onDismiss(showcase, e -> result.set(e));
            GPCModules.await(() -> result.get() != null);
            assertTrue(((GPCException) result.getAndSet(null)).isNone());
        }
        assertEquals(java.util.Set.of(GPCModules.GAME_ID + "/" + userId + "/5", GPCModules.GAME_ID + "/2002/5"), backend.PromotionPaths.DISMISSED.keySet());
    }

    @Test
    public void anIncidentAndAReportReachTheReportCenter() throws Exception {
        String userId = login().getUserId();
        // The incident carries the game id, this device's UDID and a device mode; saveIncident
        // answers whether it was stored.
        com.garbelix.sdk.incident.GPCIncident incident = new com.garbelix.sdk.incident.GPCIncident();
        incident.setGid(kungfu.getGameId());
        incident.setDeviceId(kungfu.UDID());
        incident.setDeviceMode("robolectric");
        kungfu.getPreparedIncidentCollector().saveIncident(incident, (e, ok, code, body) -> result.set(ok));
        GPCModules.await(() -> result.get() != null);
        assertEquals(true, result.getAndSet(null));
        // A rule violation reported against user "2002" named "Thief"; the reporter's own identity
        // is added by the SDK.
        kungfu.getPreparedInGameReporting().report(new com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation(
                "2002", "Thief", "cheating", 1, "1", "", "", ""), e -> result.set(e));
        GPCModules.await(() -> result.get() != null);
        assertTrue(((GPCException) result.get()).isNone());
        // REPORTS holds the incident first and the violation second; the violation carries the
        // logged-in user id and the delegate's character name.
        assertEquals(kungfu.UDID(), GameBackendStandIn.REPORTS.get(0).get("device_id"));
        assertEquals(userId, GameBackendStandIn.REPORTS.get(1).get("user_id"));
        assertEquals("Knight", GameBackendStandIn.REPORTS.get(1).get("nickname"));
    }

    @Test
    public void theRegionCheckAndTheTranslatorAnswerFromTheBackend() throws Exception {
        initialize();
        // The backend resolves regions by client address; the local loopback address is mapped to
        // IN, so the check answers true and "IN".
        GameBackendStandIn.CLIENT_REGIONS.put("127.0.0.1", "IN");
        kungfu.getPreparedRiskManagement().checkIfInRegion(com.syvitia.sdk.risk.bean.IGGCountryRegion.IN,
                (e, in, region) -> result.set(in + " " + region));
        GPCModules.await(() -> result.get() != null);
        assertEquals("true IN", result.getAndSet(null));
        // Translations are keyed by target language, slash and source text, so "hola" translated
        // into "en" gives "hello".
        GameBackendStandIn.TRANSLATIONS.put("en/hola", "hello");
        com.garbelix.sdk.translate.GPCTranslator translator = kungfu.getPreparedTranslator();
        translator.setSourceLanguage("es");
        translator.setTargetLanguage("en");
        translator.translateText(new com.garbelix.sdk.translate.GPCTranslationSource("hola"), new com.garbelix.sdk.translate.GPCTranslatorListener() {
            public void onTranslated(com.garbelix.sdk.translate.GPCTranslationSet set) {
                // Only the first entry of the translated set is taken; one source text was sent.
                result.set(set.getByIndex(0).getText());
            }

            public void onFailed(GPCException e, java.util.List<com.garbelix.sdk.translate.GPCTranslationSource> sources) {
                result.set(e);
            }
        });
        GPCModules.await(() -> result.get() != null);
        assertEquals("hello", result.get());
    }

    @Test
    public void preparedFeaturesAreOnePerKungfu() throws Exception {
        initialize();
        // Agreement preparation answers synchronously here, so result is read without waiting.
        kungfu.prepareAgreementSigning(ex -> result.set(ex));
        assertTrue(((GPCException) result.get()).isNone());
        // The V1 and V2 getters return one shared object, and each prepared getter gives the same
        // instance on every call.
        assertSame(kungfu.getPreparedAgreementSigning(), kungfu.getPreparedAgreementSigningV2());
        assertSame(kungfu.getPreparedStorage(), kungfu.getPreparedStorage());
        assertNotNull(kungfu.getPreparedURLBundle());
    }

    @Test
    public void theWebViewLayoutLoadsWithTheDeviceHeaders() throws Exception {
        initialize();
        GPCWebViewLayout layout = kungfu.getPreparedWebViewLayout(activity);
        // Load with one extra header; the layout must pass it on together with its own device
        // header, and the URL is checked only by its prefix.
        layout.loadUrl("https://game.example/game/service/1", Collections.singletonMap("x-game", "1"));
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(layout.getWebView());
        assertTrue(web.getLastLoadedUrl().startsWith("https://game.example/game/service/1"));
        assertEquals(kungfu.UDID(), web.getLastAdditionalHttpHeaders().get("x-gpc-udid"));
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("x-game"));
    }

    @Test
    public void aGrantedNotificationPermissionAnswersAtOnce() throws Exception {
        initialize();
        // With the permission already granted, the callback is called synchronously with true,
        // before the request returns.
        org.robolectric.Shadows.shadowOf(activity).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        kungfu.getPermissionsController().requestPostNotificationsPermission(activity, result::set, null);
        assertEquals(true, result.get());
    }

    @Test
    public void appRatingTakesEachModeFromTheReloadedConfig() throws Exception {
        initialize();
        // The app store entry the rating feature reads for this game.
        com.google.gson.JsonObject store = new com.google.gson.JsonObject();
        store.addProperty("name", "google_play");
        store.addProperty("bundle_id", "com.garbelix.game");
        store.addProperty("web_url", "https://play.google.com/store/apps/details?id=com.garbelix.game");
        GameBackendStandIn.APP_STORES.put(GPCModules.GAME_ID, store);
        java.util.List<String> modes = new java.util.ArrayList<>();
        // Ratings 0, 1 and 2 in the reloaded config give the modes disabled, standard and
        // minimized in that order.
        for (int rating = 0; rating < 3; rating++) {
            GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "main", "{\"Misc\":{\"rating\":" + rating + "}}");
            kungfu.loadAppConf("main", confListener());
            GPCModules.await(() -> result.get() != null);
            // The reload put its config in result; emptying it lets the next wait see only the
            // review answer.
            result.set(null);
            kungfu.getPreparedAppRating().requestReview(new com.garbelix.sdk.apprating.GPCAppRating.GPCRequestReviewListener() {
                public void onDisabled(com.garbelix.sdk.apprating.bean.GPCAppRatingStatus s) { result.set("disabled"); }
                public void onError(GPCException e) { result.set("error " + e.getCode()); }
                public void onStandardModeEnabled(com.garbelix.sdk.apprating.GPCStandardAppRating r) { result.set("standard"); }
                public void onMinimizedModeEnabled(com.garbelix.sdk.apprating.GPCMinimizedAppRating r) { result.set("minimized"); }
            });
            GPCModules.await(() -> result.get() != null);
            modes.add((String) result.getAndSet(null));
        }
        assertEquals(java.util.Arrays.asList("disabled", "standard", "minimized"), modes);
    }

    @Test
    public void pushedEventsAreUploadedToTheGameStream() throws Exception {
        // Register the two streams the metadata below names, under the same key id and secret.
        GameBackendStandIn.addStream("eu-west-1", "sdk-events", "AKIDTEST", "stream-secret");
        GameBackendStandIn.addStream("eu-west-1", "game-events", "AKIDTEST", "stream-secret");
        String userId = login().getUserId();
        // The config's metadata comes encrypted with the shipped key; the test hands the decrypted form on as the config loader does.
        GPCPrimaryAppConfig ec = new GPCPrimaryAppConfig();
        ec.setMetaData("{\"ec\":{\"v1\":{\"streams\":[\"AKIDTEST\",\"stream-secret\",\"eu-west-1;sdk-events\","
                + "\"eu-west-1;game-events\"],\"global\":{\"edges\":[1,1,30]}}}}");
        com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent event = new com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent();
        event.setPrimaryAppConfig(ec);
        // Post the config through the notification center under the name the event collection
        // listens to, instead of loading it with initialize.
        ModulesManager.notificationCenter().postNotification(new GPCNotification("primary_app_config_notification", event));
        com.syvitia.sdk.eventcollection.bean.IGGEventValue value = new com.syvitia.sdk.eventcollection.bean.IGGEventValue();
        value.put("level", 3);
        // An event pushed through the unmanaged collector must be uploaded to the game-events
        // stream, carrying the event name and the logged-in user id.
        kungfu.getPreparedEventCollection().unmanagedEventCollector().push("level_up", value);
        java.util.List<String> stream = GameBackendStandIn.STREAMS.get("eu-west-1/game-events");
        GPCModules.await(() -> !stream.isEmpty());
        assertTrue(stream.get(0).contains("level_up"));
        assertTrue(stream.get(0).contains(userId));
    }

    @Test
    public void experimentalEventsStayLockedWithoutTheirCode() throws Exception {
        initialize();
        com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection experimental = kungfu.getPreparedExperimentalEventCollection();
        // Codes are "f" and four hex digits, so 0 never unlocks; the right code is the maker's and is not made here.
        experimental.unlock(0);
        // Both collector getters must throw "need to unlock!"; result is set only if one of them
        // returns, so the final assertNull proves that neither did.
        for (java.util.concurrent.Callable<?> collector : java.util.Arrays.<java.util.concurrent.Callable<?>>asList(
                experimental::unmanagedEventCollector, experimental::logCollector)) {
            try {
                collector.call();
                result.set("unlocked");
            } catch (Exception expected) {
                assertEquals("need to unlock!", expected.getMessage());
            }
        }
        assertNull(result.get());
    }

    @Test
    public void thePGSSceneFindsNoCandidateWhenPlayGamesIsNotSignedIn() throws Exception {
        // The main activity is set on the provider before login and before the guideline is
        // prepared.
        provider.setMainActivity(activity);
        login();
        com.garbelix.sdk.accountmanagementguideline.pgsscene.GPCPGSAccountScene scene =
                kungfu.getPreparedAccountManagementGuideline().getPGSAccountScene(activity);
        // Without a web client id PGS is not configured.
        scene.hasBoundForCurrentUserId((e, bound, id) -> result.set(e.getCode() + " " + bound));
        assertEquals("117303 false", result.getAndSet(null));
        // After a web client id is set, checkCandidate goes on asynchronously and answers code
        // 117001 with no bound candidate.
        GPCConfigurationManager.sharedInstance().configuration().setGooglePGSWebClientId("web-client");
        scene.checkCandidate((e, r) -> result.set(e.getCode() + " " + r.hasBound));
        GPCModules.await(() -> result.get() != null);
        assertEquals("117001 false", result.get());
    }

    @Test
    public void theCryptoConfigIsKeptAndLoginGoesOnWithoutTheNativeSigner() throws Exception {
        // Enable HTTP crypto and hand over a 2048-byte config; the manager records that length.
        provider.setHTTPCryptoEnable(true);
        kungfu.setCryptoConfig(new byte[2048]);
        assertEquals(2048, com.garbelix.sdk.utils.cryptoconfig.CryptoConfigManager.shareInstance().getCryptoConfigLen());
        // The signer is a native library that this machine does not have: the config stays unparsed and requests go unsigned.
        assertFalse(login().getUserId().isEmpty());
        assertNull(com.garbelix.sdk.utils.cryptoconfig.CryptoConfigManager.shareInstance().cryptoConfigV1);
        // CryptoConfigManager is a shared instance, so the config is cleared to keep it out of the
        // next tests.
        kungfu.setCryptoConfig(null);
    }

    @Test
    public void globalMessagesReachTheGameAndTheSdk() throws Exception {
        initialize();
        kungfu.registerGlobalCallback(Collections.singletonMap("game://ping", msg -> {
            result.set(msg.getData().getString("router"));
            return true;
        }));
        kungfu.postGlobalMessage(request("game://ping", 1), null);
        assertEquals("game://ping", result.get());
        // A message to the SDK's lifecycle router is answered through the callback passed here,
        // with "data_json" holding the lifecycle id, or the bundle's text when that key is absent.
        kungfu.postGlobalMessage(request(MessageRouter.GPCSDKRouter.ROUTER_LIFECYCLE_ID, 2), msg -> {
            result.set(msg.getData().getString("data_json", msg.getData().toString()));
            return true;
        });
        assertTrue(String.valueOf(result.get()).contains("lifecycleId"));
    }

    /**
     * Builds a REQUEST message whose bundle holds the uid and the router name the dispatch is
     * matched on.
     */
    static Message request(String router, long uid) {
        Message msg = new Message();
        msg.what = MessageRouterState.REQUEST.getCode();
        Bundle data = new Bundle();
        data.putLong("uid", uid);
        data.putString("router", router);
        msg.setData(data);
        return msg;
    }

    @Test
    public void activityResultIsForwardedUntilDestroy() throws Exception {
        initialize();
        // onActivityResult is posted as an "activity_result_received" notification wrapping the
        // request code.
        ModulesManager.notificationCenter().addObserver("activity_result_received", n -> result.set(n));
        kungfu.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(7, ((ActivityResultWrapper) ((GPCNotification) result.get()).getObject()).getRequestCode());
        // After destroy the main stub is null and a further activity result reaches no observer.
        kungfu.destroy();
        assertNull(kungfu.mainStub);
        result.set(null);
        kungfu.onActivityResult(8, Activity.RESULT_OK, null);
        assertNull(result.get());
    }

    @Test
    public void agreementStatusThenSign() throws Exception {
        login();
        // One policy, id 1 with inner version 2; the backend records a signature as
        // id:innerVersion, hence "[[1:2]]".
        GameBackendStandIn.POLICIES.put(GPCModules.GAME_ID, com.google.gson.JsonParser.parseString(
                "[{\"id\":1,\"title\":\"Terms\",\"type\":1,\"typeLabel\":\"Terms\",\"version\":\"1.0\",\"innerVersion\":2,\"url\":\"http://p/terms\"}]").getAsJsonArray());
        com.garbelix.sdk.agreementsigning.GPCAgreementSigning signing = kungfu.getPreparedAgreementSigning();
        signing.requestStatus((e, status) -> result.set(status));
        GPCModules.await(() -> result.get() != null);
        com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus status =
                (com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus) result.getAndSet(null);
        assertEquals(1, status.getAgreementSigningFile().getAgreements().size());
        signing.sign(status.getAgreementSigningFile(), e -> result.set(e));
        GPCModules.await(() -> result.get() != null);
        assertTrue(((GPCException) result.get()).isNone());
        assertEquals("[[1:2]]", GameBackendStandIn.AGREED.values().toString());
    }

    @Test
    public void agreementV2FindsThePendingFileAndSignsItPresigned() throws Exception {
        login();
        GameBackendStandIn.POLICIES.put(GPCModules.GAME_ID, com.google.gson.JsonParser.parseString(
                "[{\"id\":1,\"title\":\"Terms\",\"type\":1,\"typeLabel\":\"Terms\",\"version\":\"1.0\",\"innerVersion\":2,\"url\":\"http://p/terms\"}]").getAsJsonArray());
        com.garbelix.sdk.agreementsigning.GPCAgreementSigningV2 signing = kungfu.getPreparedAgreementSigningV2();
        signing.checkAgreementsPendingSigning(new com.garbelix.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener() {
            public void onSuccess(com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus status, java.util.List<String> agrees, java.util.List<String> disagrees) {
                result.set(status);
            }

            public void onFailure(GPCException e) {
                result.set(e);
            }
        });
        GPCModules.await(() -> result.get() != null);
        com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus status =
                (com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus) result.getAndSet(null);
        assertEquals(1, status.getAgreementSigningFile().getAgreements().size());
        // V2 keeps the presigned file, so sign takes only the listener.
        signing.presigned(status.getAgreementSigningFile());
        signing.sign(e -> result.set(e));
        GPCModules.await(() -> result.get() != null);
        assertTrue(((GPCException) result.get()).isNone());
        assertEquals("[[1:2]]", GameBackendStandIn.AGREED.values().toString());
    }

    @Test
    public void complianceCheckFindsAnAdult() throws Exception {
        String userId = login().getUserId();
        // Turn on the compliance_v4 config with forced real-name mode and store a verified record,
        // age 30, for this user; the check must answer onAdult.
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "compliance_v4", "{\"on\":1,\"realname\":{\"on\":1,\"mode\":\"force\"}}");
        GameBackendStandIn.REAL_NAMES.put(GPCModules.GAME_ID + "/" + userId, com.google.gson.JsonParser.parseString("{\"state\":1,\"age\":30}").getAsJsonObject());
        // A proxy listener records the name of the first callback called, by compareAndSet.
        kungfu.getPreparedCompliance().check((com.garbelix.sdk.compliance.GPCCompliance.GPCComplianceClearListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{com.garbelix.sdk.compliance.GPCCompliance.GPCComplianceClearListener.class},
                (proxy, method, args) -> result.compareAndSet(null, method.getName())));
        GPCModules.await(() -> result.get() != null);
        assertEquals("onAdult", result.get());
    }

    @Test
    public void aBlacklistedWordIsBlocked() throws Exception {
        login();
        // Enable UGC checks for the "chat" scene and block the word "cheat"; detecting "no cheat"
        // must suggest Block.
        GameBackendStandIn.UGC_POLICIES.put(GPCModules.GAME_ID, com.google.gson.JsonParser.parseString("{\"chat\":1}").getAsJsonObject());
        GameBackendStandIn.UGC_BLOCKED_WORDS.add("cheat");
        kungfu.getBlackListedWord().createDetector("chat", "q1", null).detect("no cheat", (e, r) -> result.set(r.getSuggestion()));
        GPCModules.await(() -> result.get() != null);
        assertEquals(com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Block, result.get());
    }

    @Test
    public void storageUploadsAFile() throws Exception {
        login();
        // A small temp file to upload; success answers with a URL string, and the assert message
        // shows the error when it is a GPCException instead.
        File file = File.createTempFile("save", ".txt");
        Files.write(file.toPath(), "data".getBytes());
        kungfu.getPreparedStorage().getCDNUploader().upload(file.getAbsolutePath(), new com.garbelix.sdk.storage.listener.GPCCDNUploaderListener() {
            public void onStart() {
            }

            public void onProgress(long current, long total) {
            }

            public void onSuccess(String url) {
                result.set(url);
            }

            public void onFailure(GPCException e) {
                result.set(e);
            }
        });
        GPCModules.await(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof String);
        assertEquals(1, GameBackendStandIn.STORED_FILES.size());
    }

    @Test
    public void guidelineLoadsTheUserAndGivesABindScene() throws Exception {
        String userId = login().getUserId();
        com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline guideline = kungfu.getPreparedAccountManagementGuideline();
        // Store the loaded profile's user id, or the error when no profile came back.
        guideline.loadUser((e, profile) -> result.set(profile == null ? e : profile.getUserId()));
        GPCModules.await(() -> result.get() != null);
        assertEquals(userId, result.getAndSet(null));
        // A Facebook profile with token "fb-1" to bind to the logged-in account; afterwards the
        // user profile lists a facebook binding first.
        com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile facebook = new com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile();
        facebook.setPlatform("facebook");
        facebook.setToken("fb-1");
        guideline.getAccountBindScene(activity).getThirdPartyAccountBindingScene().bind(facebook, (e, boundUserId) -> result.set(e));
        GPCModules.await(() -> result.get() != null);
        assertTrue(((GPCException) result.get()).isNone());
        assertEquals("facebook", guideline.getUserProfile().getBindingProfiles().get(0).getType());
    }

    /** Waits for the next answer and takes it. */
    Object next() throws Exception {
        GPCModules.await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    @Test
    public void anEmailAccountIsCreatedLoggedIntoCheckedAndItsPasswordReset() throws Exception {
        login();
        com.garbelix.sdk.account.emailauthentication.GPCAccountEmailAuthentication email =
                new com.garbelix.sdk.account.emailauthentication.GPCAccountEmailAuthentication(activity);
        // result gets the code, a space and the user id; success answers code "0", so substring(2)
        // on "0 12345" leaves "12345".
        email.createAndLoginWithEmail("a@game.example", "pw", (e, session) -> result.set(e.getCode() + " " + session.getUserId()));
        String userId = ((String) next()).substring(2);
        // A bound email answers its user id and true; an unknown one answers id "0" and false.
        email.checkEmailHasBind("a@game.example", (e, id, bound, elsewhere) -> result.set(id + " " + bound));
        assertEquals(userId + " true", next());
        email.checkEmailHasBind("b@game.example", (e, id, bound, elsewhere) -> result.set(id + " " + bound));
        assertEquals("0 false", next());
        // Requesting a reset code answers a 60-second countdown.
        email.sendVerificationCodeForReset("a@game.example", (e, r) -> result.set(r.getCountdown()));
        assertEquals(60, next());
        // Read the code the backend issued for this game, the password-reset scene and this email.
        String code = GameBackendStandIn.VERIFICATION_CODES.get(GPCModules.GAME_ID + "/email_password_reset/a@game.example");
        // A wrong code answers 113104 wrapping the backend's wrong-code error; the right code then
        // answers "0" and the new password logs in to the same user.
        email.resetEmailPassword("a@game.example", "new", "000000", e -> result.set(e.getCode() + " " + e.getUnderlyingException().getCode()));
        assertEquals("113104 " + GameBackendStandIn.WRONG_VERIFICATION_CODE, next());
        email.resetEmailPassword("a@game.example", "new", code, e -> result.set(e.getCode()));
        assertEquals("0", next());
        email.loginWithEmail("a@game.example", "new", (e, session) -> result.set(e.getCode() + " " + session.getUserId()));
        assertEquals("0 " + userId, next());
    }

    @Test
    public void anSmsCodeIsSentToTwoNumbersAndAnEmptyNumberAnswersItsError() throws Exception {
        login();
        java.util.List<String> answers = new java.util.ArrayList<>();
        // Two numbers get a 60-second countdown, while the empty number answers 111110 wrapping
        // the backend's illegal-parameter error.
        for (String number : new String[]{"15550001", "15550002", ""}) {
            new com.garbelix.sdk.account.verificationcode.GPCMobilePhoneNumberVerficationCodeSender(number,
                    com.garbelix.sdk.account.verificationcode.GPCMobilePhoneNumberVerficationCodeSender.GPCMobilePhoneNumberVerficationCodeSceneType.LOGIN)
                    .send((e, r) -> result.set(r != null ? "countdown " + r.getCountdown() : e.getCode() + " " + e.getUnderlyingException().getCode()));
            answers.add((String) next());
        }
        assertEquals("[countdown 60, countdown 60, 111110 " + GameBackendStandIn.ILLEGAL_PARAMETER + "]", answers.toString());
        // The backend stored a code for the second number under the key "start".
        assertTrue(GameBackendStandIn.VERIFICATION_CODES.containsKey(GPCModules.GAME_ID + "/start/15550002"));
    }

    @Test
    public void theSocialCircleFindsTwoOfThreeFacebookIds() throws Exception {
        com.garbelix.sdk.account.GPCSession session = login();
        // Find the backend account behind the session's access key and map Facebook ids fb-1 and
        // fb-3 to it; fb-2 stays unmapped.
        GameBackendStandIn.Account account = GameBackendStandIn.ACCESS_TOKENS.get(session.getAccesskey());
        GameBackendStandIn.PLATFORM_ACCOUNTS.put(GPCModules.GAME_ID + "/facebook/fb-1", account);
        GameBackendStandIn.PLATFORM_ACCOUNTS.put(GPCModules.GAME_ID + "/facebook/fb-3", account);
        new com.garbelix.sdk.account.socialcircle.GPCAccountRelationshipFinder(session, new com.garbelix.sdk.account.socialcircle.GPCAcceptedNetwork("facebook"))
                .find(java.util.Arrays.asList("fb-1", "fb-2", "fb-3"), (e, found) -> {
                    // A TreeSet sorts the found pairs, so the answer reads fb-1 before fb-3
                    // whatever order the finder returns.
                    java.util.Set<String> ids = new java.util.TreeSet<>();
                    found.forEach(r -> ids.add(r.getRelationshipId() + "=" + r.getUserId()));
                    result.set(ids.toString());
                });
        assertEquals("[fb-1=" + session.getUserId() + ", fb-3=" + session.getUserId() + "]", next());
    }
}
