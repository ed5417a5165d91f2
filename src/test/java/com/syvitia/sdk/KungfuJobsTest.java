/*
 * Tests run against a local backend and its path tables, which setUp seeds and tearDown clears.
 * SDK callbacks write into shared fields (config, backup, session, error, result) and set done.
 * await blocks through SdkModules.await until done is set, then clears it, so each asynchronous
 * call needs exactly one await before the next call. start is the usual prefix, and login always
 * runs start before its quick login.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerificationScenario;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigningStatusValue;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.accountmanagementguideline.IGGEmailPasswordResetScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.apprating.IGGMinimizedAppRating;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.IGGAppRatingFeedback;
import com.syvitia.sdk.apprating.IGGStandardAppRating;
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;
import com.syvitia.sdk.battlerecordstoring.IGGBattleRecordStoring;
import com.syvitia.sdk.battlerecordstoring.bean.IGGBattleRecord;
import com.syvitia.sdk.battlerecordstoring.bean.IGGStorageLifeTime;
import com.syvitia.sdk.battlerecordstoring.error.IGGBattleRecordErrorCode;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.marketing.IGGAdwordsEventReporter;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.promotion.IGGPromotionService;
import com.syvitia.sdk.promotion.bean.IGGShowcase;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.risk.bean.IGGCountryRegion;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.storage.listener.IGGCDNUploaderListener;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.MD5;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.GameBackendStandIn;
import backend.PromotionPaths;
import backend.SyvitiaFeaturePaths;
import backend.SyvitiaPaymentPaths;

/** Each job as a game drives it: IGGSDK.kungfu(), a configuration provider, initialize, then the feature. */
@RunWith(RobolectricTestRunner.class)
public class KungfuJobsTest {
    /**
     * The primary config the backend serves under key main. initialize must hand it back unchanged
     * through getRawString.
     */
    static final String CONFIG = "{\"Misc\":{\"rating\":2},\"InformedConsent\":{\"mode\":\"asap\"}}";

    /**
     * State written by SDK callbacks and read by the asserts; JUnit makes a new instance per test,
     * so these start null or false.
     */
    Kungfu kungfu;
    IGGPrimaryAppConfig config;
    IGGPrimaryAppConfigBackup backup;
    IGGSession session;
    IGGException error;
    Object result;
    /**
     * The single handshake flag: callbacks set it, await waits for it and then clears it.
     */
    boolean done;

    @Before
    public void setUp() throws Exception {
        // The game id and the secret 'secret' registered here are the same pair passed to the
        // configuration provider in start.
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "main", CONFIG);
    }

    @After
    public void tearDown() {
        // The path tables are static, so clearing them keeps one test's data out of the next; the
        // backend stops last.
        IGGSDK.kungfu().onDestroy();
        SyvitiaPaymentPaths.clear();
        PromotionPaths.clear();
        SyvitiaFeaturePaths.clear();
        GameBackendStandIn.stop();
    }

    /** kungfu() outlives the last test's onDestroy, so its modules are registered again first. */
    void start() throws InterruptedException {
        kungfu = IGGSDK.kungfu();
        ModulesManager.onCreate();
        // The provider gets the game id, the secret and an empty third argument. Its game delegate
        // returns character c1 named Knight, the nickname the report test later finds in the
        // complaint.
        kungfu.setConfigurationProvider(new IGGConfigurationProvider(RuntimeEnvironment.getApplication(),
                SdkModules.GAME_ID, "secret", "", new IGGGameDelegate() {
                    public IGGCharacter getCharacter() { return new IGGCharacter("c1", "Knight"); }
                    public IGGServerInfo getServerInfo() { return null; }
                }));
        // Either listener method ends the wait: onInitialized keeps the parsed config, onFailback
        // the backup.
        kungfu.initialize("main", new Kungfu.IGGSDKInitFinishedListener() {
            public void onInitialized(IGGPrimaryAppConfig appConfig, IGGEasternStandardTime serverTime) {
                config = appConfig;
                done = true;
            }

            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime current) {
                backup = appConfigBackup;
                done = true;
            }
        });
        await();
    }

    /** start, then a guest's quick login. */
    void login() throws InterruptedException {
        start();
        // A no-op login delegate is set; quickLoginWithoutALoginDelegateAnswersWithTheError shows
        // quickLogin answers 110101 when it is null.
        kungfu.setLoginDelegate(s -> { });
        kungfu.quickLogin(new IGGQuickLoginListener() {
            public void OnLoggedIn(IGGSession s) { session = s; done = true; }
            public void OnError(IGGException e) { error = e; done = true; }
        });
        await();
        // Each caller of login relies on a guest session sitting in the session field with no
        // error.
        assertNull(error);
    }

    void await() throws InterruptedException {
        // The assertTrue turns a wait that ended without done into a test failure.
        SdkModules.await(() -> done);
        assertTrue(done);
        // Clearing done here, not in the callbacks, arms the flag for the next call.
        done = false;
    }

    /**
     * Shared sink for callbacks: records error and result, then releases await; callers pass null
     * for whichever part a callback lacks.
     */
    void finish(IGGException e, Object r) {
        error = e;
        result = r;
        done = true;
    }

    @Test
    public void initializeLoadsTheConfigAndASwitchTakesTheNewGameId() throws Exception {
        start();
        assertEquals(CONFIG, config.getRawString());
        assertEquals(SdkModules.GAME_ID, kungfu.getGameId());
        // switchGameId must return true and take effect at once, with no new initialize.
        assertTrue(kungfu.switchGameId("1051029903"));
        assertEquals("1051029903", kungfu.getGameId());
    }

    @Test
    public void initializeFailsBackWhenTheBackendIsDown() throws Exception {
        // Stopping the backend before start means the config request cannot connect. await still
        // needs done, so one listener method must fire, and the asserts show that neither a config
        // nor a backup came back.
        GameBackendStandIn.stop();
        start();
        assertNull(config);
        assertNull(backup);
    }

    @Test
    public void quickLoginSignsTheDeviceInAsAGuest() throws Exception {
        login();
        // The guest id equals the account the backend stored under gameId/UDID, so the guest
        // account is keyed by this device's UDID.
        assertTrue(session.isValid());
        assertEquals(session.getIGGId(), String.valueOf(GameBackendStandIn.GUEST_ACCOUNTS
                .get(SdkModules.GAME_ID + "/" + kungfu.UDID()).id));
    }

    @Test
    public void quickLoginWithoutALoginDelegateAnswersWithTheError() throws Exception {
        start();
        // With a null delegate, quickLogin must still finish, through OnError, with code 110101.
        kungfu.setLoginDelegate(null);
        kungfu.quickLogin(new IGGQuickLoginListener() {
            public void OnLoggedIn(IGGSession s) { session = s; done = true; }
            public void OnError(IGGException e) { error = e; done = true; }
        });
        await();
        assertEquals("110101", error.getCode());
    }

    @Test
    public void aPassportBindEndedThroughOnActivityResultShowsInTheLoadedUser() throws Exception {
        login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bind's result is fed back by calling onActivityResult directly with the bind request
        // code, the success result code and a passport token, as the activity's return would.
        kungfu.getPreparedAccountManagementGuideline().getAccountBindScene(activity).getIGGPassportBindingScene()
                .bind(activity, (e, name) -> finish(e, name));
        kungfu.onActivityResult(IGGPassportLoginManager.REQUEST_CODE_BIND, IGGPassportLoginManager.RESULT_CODE_SUCEESS,
                new Intent().putExtra(IGGPassportLoginManager.KEY_TOKEN, "passport-1"));
        await();
        // On success the callbacks pass an exception object whose isNone is true, not null; a null
        // would make this line throw.
        assertTrue(error.isNone());
        // The profile read back must list the new binding first, with type iggaccount.
        kungfu.getPreparedAccountManagementGuideline().loadUserFromNetwork((e, user) -> finish(e, user));
        await();
        assertEquals("iggaccount", ((IGGUserProfile) result)
                .getBindingProfiles().get(0).getType());
    }

    @Test
    public void agreementStatusAndSigningFollowTheConfigsInformType() throws Exception {
        login();
        // One policy, id 7 and type 1, is published for this game; CONFIG sets InformedConsent
        // mode asap, matching the informAsap call below.
        JsonObject policy = new JsonObject();
        policy.addProperty("id", 7);
        policy.addProperty("type", 1);
        policy.addProperty("typeLabel", "Terms");
        policy.addProperty("title", "Terms");
        policy.addProperty("url", "http://policies.syvitia.com/7");
        com.google.gson.JsonArray policies = new com.google.gson.JsonArray();
        policies.add(policy);
        GameBackendStandIn.POLICIES.put(SdkModules.GAME_ID, policies);
        kungfu.getPreparedAgreementSigning().signing().informAsap((e, s) -> finish(e, s));
        await();
        IGGAgreementSigningStatus status = (IGGAgreementSigningStatus) result;
        // With policy 7 published and nothing signed, the status is ShouldRenew;
        // prepareFileToBeSigned(null) builds from it the document passed to sign.
        assertEquals(IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenew, status.getIGGAgreementSigningStatusValue());
        kungfu.getPreparedAgreementSigning().sign(status.prepareFileToBeSigned(null), e -> finish(e, null));
        await();
        assertTrue(error.isNone());
        // AGREED is keyed by gameId/iggId and must then hold the string 7:0 for policy 7.
        assertTrue(GameBackendStandIn.AGREED.get(SdkModules.GAME_ID + "/" + session.getIGGId()).contains("7:0"));
    }

    @Test
    public void appRatingTakesEachModeFromTheReloadedConfig() throws Exception {
        start();
        // The store data is published once; only the rating value changes in the loop below.
        JsonObject store = new JsonObject();
        store.addProperty("name", "google_play");
        store.addProperty("bundle_id", "com.syvitia.game");
        store.addProperty("web_url", "https://play.google.com/store/apps/details?id=com.syvitia.game");
        GameBackendStandIn.APP_STORES.put(SdkModules.GAME_ID, store);
        List<String> modes = new ArrayList<>();
        // Rating 0, 1 and 2 are set in turn, each followed by a reload through a fresh
        // IGGAppConfigService. requestReview must then answer disabled, standard and minimized
        // respectively.
        for (int rating = 0; rating < 3; rating++) {
            GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "main", "{\"Misc\":{\"rating\":" + rating + "}}");
            new IGGAppConfigService().loadPrimaryConfig("main", new IGGAppConfigService.PrimaryAppConfigListener() {
                public void onAppConfigLoadFinished(IGGPrimaryAppConfig c, IGGEasternStandardTime t) { done = true; }
                // A failed reload never sets done, so its await would fail the test.
                public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup b, IGGEasternStandardTime t, IGGException e) { }
            });
            await();
            kungfu.getPreparedAppRating().requestReview(new IGGAppRating.IGGRequestReviewListener() {
                public void onDisabled(IGGAppRatingStatus s) { modes.add("disabled"); done = true; }
                public void onError(IGGException e) { modes.add("error " + e.getCode()); done = true; }
                public void onStandardModeEnabled(IGGStandardAppRating r) { modes.add("standard"); done = true; }
                public void onMinimizedModeEnabled(IGGMinimizedAppRating r) { modes.add("minimized"); done = true; }
            });
            await();
        }
        assertEquals(Arrays.asList("disabled", "standard", "minimized"), modes);
    }

    @Test
    public void twoUsersEachGetTheShowcaseAndCloseIt() throws Exception {
        login();
        // A single promotion, id 5 worth 100 points, is seeded for the game, so every user below
        // sees the same showcase.
        PromotionPaths.PROMOTIONS.put(SdkModules.GAME_ID, JsonParser.parseString("[{\"id\":5,\"points\":100,"
                + "\"point_name\":\"Gems\",\"title\":\"Try\",\"content\":\"New game\",\"img\":\"https://x.example/b.png\","
                + "\"target_app_sign\":\"com.example.other\",\"click_url\":\"https://x.example/go\"}]").getAsJsonArray());
        // The logged-in guest and uid 2002 each get their own service; dismissals are stored per
        // user, as the expected keys gameId/uid/5 show.
        for (String uid : new String[]{session.getIGGId(), "2002"}) {
            IGGPromotionService promotion = new IGGPromotionService(kungfu.getGameId(), uid);
            // loadShowcase is chained inside initialize's callback, so one await covers both
            // calls.
            promotion.initialize(RuntimeEnvironment.getApplication(), (e, service) -> service.loadShowcase((e2, showcase) -> finish(e2, showcase)));
            await();
            assertEquals(100, ((IGGShowcase) result).getReward().getPointsAwarded());
            promotion.onDismiss((IGGShowcase) result, e -> finish(e, null));
            await();
            assertTrue(error.isNone());
        }
        // Set.of compares without order, so only the two keys matter, not which dismissal landed
        // first.
        assertEquals(Set.of(SdkModules.GAME_ID + "/" + session.getIGGId() + "/5", SdkModules.GAME_ID + "/2002/5"),
                PromotionPaths.DISMISSED.keySet());
    }

    /** Logs in with rating on and a web store set, and asks for a review: the standard mode. */
    private IGGStandardAppRating standardRating() throws Exception {
        // Rating 1 is the value that gives standard mode in
        // appRatingTakesEachModeFromTheReloadedConfig. Config and store are set before login so
        // that initialize loads them.
        GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "main", "{\"Misc\":{\"rating\":1}}");
        GameBackendStandIn.APP_STORES.put(SdkModules.GAME_ID, JsonParser.parseString("{\"name\":\"google_play\","
                + "\"bundle_id\":\"com.syvitia.game\",\"web_url\":\"https://play.example/com.syvitia.game\"}").getAsJsonObject());
        login();
        kungfu.getPreparedAppRating().requestReview(new IGGAppRating.IGGRequestReviewListener() {
            public void onDisabled(IGGAppRatingStatus s) { }
            // Only onError and onStandardModeEnabled release await; any other answer leaves done
            // false and the wait fails.
            public void onError(IGGException e) { finish(e, null); }
            public void onStandardModeEnabled(IGGStandardAppRating r) { finish(null, r); }
            public void onMinimizedModeEnabled(IGGMinimizedAppRating r) { }
        });
        await();
        return (IGGStandardAppRating) result;
    }

    @Test
    public void standardRatingFeedbackReachesTheReportCenter() throws Exception {
        IGGStandardAppRating rating = standardRating();
        // Feedback with 2 and then 5 stars. REPORTS keeps them in arrival order, so they are found
        // at index 0 and then index 1.
        for (int star : new int[]{2, 5}) {
            rating.feedback(new IGGAppRatingFeedback(star, "1", "star " + star), e -> finish(e, null));
            await();
            assertTrue(error.isNone());
        }
        assertEquals("2 5", GameBackendStandIn.REPORTS.get(0).get("star") + " " + GameBackendStandIn.REPORTS.get(1).get("star"));
        // The second report carries the logged-in user's id.
        assertEquals(session.getIGGId(), GameBackendStandIn.REPORTS.get(1).get("iggid"));
    }

    @Test
    public void standardRatingLikeOpensTheWebStoreFromTheApplicationContext() throws Exception {
        // like takes the Application, and the started activity is read from the Application's
        // shadow. No await follows, so finish must run inside like, or error would still be null
        // from standardRating.
        standardRating().like(RuntimeEnvironment.getApplication(), e -> finish(e, null));
        assertTrue(error.isNone());
        // The Intent's data must be the store's web_url exactly.
        assertEquals("https://play.example/com.syvitia.game",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void storageUploadsAFile() throws Exception {
        login();
        // The file's content is just the bytes of 'png'; the name's extension is what the returned
        // URL must keep.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(file.toPath(), "png".getBytes(StandardCharsets.UTF_8));
        kungfu.getPreparedStorage().getCDNUploader().upload(file.getPath(), new IGGCDNUploaderListener() {
            public void onStart() { }
            public void onProgress(long current, long total) { }
            public void onSuccess(String url) { finish(null, url); }
            // Only onSuccess and onFailure release await; onStart and onProgress are ignored.
            public void onFailure(IGGException e) { finish(e, null); }
        });
        await();
        // This listener passes null as the error on success, so assertNull is the success check
        // here.
        assertNull(error);
        assertTrue(((String) result).endsWith(".png"));
        assertEquals(1, GameBackendStandIn.STORED_FILES.size());
    }

    @Test
    public void twoBattleRecordsAreDownloadedBackByTheURLsTheirUploadsGave() throws Exception {
        login();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        IGGBattleRecordStoring storing = new IGGBattleRecordStoring();
        List<String> urls = new ArrayList<>();
        // Each file holds its own name as content, so the downloaded text tells which upload a URL
        // belongs to.
        for (String name : new String[]{"round1.gz", "final.gz"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
            // upload returns the URL at once while completion comes through the callback; the
            // await lets each upload finish before the next starts.
            urls.add(storing.upload(new IGGBattleRecord(file), IGGStorageLifeTime.DAY_8, e -> finish(e, null)));
            await();
            assertTrue(error.isNone());
        }
        List<String> downloaded = new ArrayList<>();
        for (String url : urls) {
            // Both downloads write copy.gz into the cache, and each is read right after its await,
            // before the next one overwrites it.
            storing.download(url, "copy.gz", dir.getPath(), (e, path) -> finish(e, path));
            await();
            assertTrue(error.isNone());
            downloaded.add(new String(Files.readAllBytes(new File((String) result).toPath()), StandardCharsets.UTF_8));
        }
        // The order must match the upload order: round1.gz, then final.gz.
        assertEquals(Arrays.asList("round1.gz", "final.gz"), downloaded);
    }

    @Test
    public void aBattleRecordDownloadThatCannotBeWrittenFails() throws Exception {
        login();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "round1.gz");
        Files.write(file.toPath(), "round1.gz".getBytes(StandardCharsets.UTF_8));
        IGGBattleRecordStoring storing = new IGGBattleRecordStoring();
        String url = storing.upload(new IGGBattleRecord(file), IGGStorageLifeTime.DAY_8, e -> finish(e, null));
        await();
        assertTrue(error.isNone());
        // the folder given is a file, so the copy cannot be written there
        storing.download(url, "copy.gz", file.getPath(), (e, path) -> finish(e, path));
        await();
        // The write failure surfaces as BATTLE_RECORD_DOWNLOAD_WRITE_FAILED, after the download
        // itself was attempted.
        assertEquals(IGGBattleRecordErrorCode.BATTLE_RECORD_DOWNLOAD_WRITE_FAILED, error.getCode());
    }

    @Test
    public void complianceTakesAnUnverifiedGuestForAGuest() throws Exception {
        // The compliance_v3 config turns compliance on, with forced real-name mode and the guest
        // option on; a guest that has not verified must land in onGuest.
        GameBackendStandIn.setAppConfig(SdkModules.GAME_ID, "compliance_v3", "{\"on\":1,\"realname\":{\"on\":1,\"mode\":\"force\"},"
                + "\"guest\":{\"on\":1,\"advanceNotice\":\"guest\"}}");
        login();
        kungfu.getPreparedCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            public void onPostponing(IGGComplianceStatus s) { finish(null, "postponing"); }
            public void onGuest(IGGComplianceStatus s, IGGComplianceRestrictions r) { finish(null, "guest"); }
            public void onAdult(IGGComplianceStatus s) { finish(null, "adult"); }
            public void onMinor(IGGComplianceStatus s, IGGComplianceRestrictions r) { finish(null, "minor"); }
            public void onError(IGGException e, IGGComplianceStatus s, IGGComplianceRestrictions r) { finish(e, "error"); }
            // didFailback does not call finish, so a failback alone would leave the wait to fail
            // the test.
            public void didFailback(String log) { }
        });
        await();
        assertEquals("guest", result);
    }

    @Test
    public void theRealNameStateIsAnsweredFromItsCacheWhileTheCacheIsValid() throws Exception {
        login();
        JsonObject adult = new JsonObject();
        // The real-name record put here for this user must be reported as Authorized.
        adult.addProperty("state", 1);
        adult.addProperty("age", 30);
        GameBackendStandIn.REAL_NAMES.put(SdkModules.GAME_ID + "/" + session.getIGGId(), adult);
        List<IGGRealNameVerificationState> states = new ArrayList<>();
        // The first request finds the record on the backend. The record is then cleared, so the
        // second request can only answer Authorized from the SDK's cache.
        for (int i = 0; i < 2; i++) {
            // The state is added before finish so it is already in the list when await returns;
            // the time becomes result.
            new IGGRealNameVerification().requestState((e, r, time) -> { states.add(r.getState()); finish(e, time); });
            await();
            assertTrue(error.isNone());
            GameBackendStandIn.REAL_NAMES.clear();
        }
        assertEquals(Arrays.asList(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized,
                IGGRealNameVerificationState.IGGRealNameVerificationAuthorized), states);
    }

    @Test
    public void anIncidentAndAReportReachTheReportCenter() throws Exception {
        login();
        IGGIncident incident = new IGGIncident();
        incident.setGid(kungfu.getGameId());
        incident.setDeviceId(kungfu.UDID());
        incident.setDeviceMode("robolectric");
        // The callback gets an error, a success flag, a code and a body; the code string must be
        // 0.
        kungfu.getPreparedIncidentCollector().saveIncident(incident, (e, ok, code, body) -> finish(e, code));
        await();
        assertEquals("0", result);
        kungfu.getPreparedInGameReporting().report(new IGGRuleViolation("2002", "Thief", "cheating", "1"), e -> finish(e, null));
        await();
        assertTrue(error.isNone());
        // REPORTS holds both entries. Index 0 is the incident, carrying this device's UDID. Index
        // 1 is the complaint, carrying the reporter's iggid and the delegate's character name
        // Knight from start.
        Map<String, String> complaint = GameBackendStandIn.REPORTS.get(1);
        assertEquals(kungfu.UDID(), GameBackendStandIn.REPORTS.get(0).get("device_id"));
        assertEquals(session.getIGGId(), complaint.get("iggid"));
        assertEquals("Knight", complaint.get("nickname"));
    }

    @Test
    public void theRegionCheckAndTheTranslatorAnswerFromTheBackend() throws Exception {
        start();
        GameBackendStandIn.CLIENT_REGIONS.put("127.0.0.1", "IN");
        // The result is formatted as in plus region, so 'true IN' means inside, with region IN.
        kungfu.getPreparedRiskManagement().checkIfInRegion(IGGCountryRegion.IN, (e, in, region) -> finish(e, in + " " + region));
        await();
        assertEquals("true IN", result);
        // Translations are keyed target language slash text, here en/hola.
        GameBackendStandIn.TRANSLATIONS.put("en/hola", "hello");
        IGGTranslator translator = kungfu.getPreparedTranslator();
        translator.setSourceLanguage("es");
        translator.setTargetLanguage("en");
        // getByIndex(0) is the first and only source; onFailed also releases await, leaving result
        // null.
        translator.translateTexts(Arrays.asList(new IGGTranslationSource("hola")), new IGGTranslatorListener() {
            public void onTranslated(IGGTranslationSet set) { finish(null, set.getByIndex(0).getText()); }
            public void onFailed(IGGException e, List<IGGTranslationSource> sources) { finish(e, null); }
        });
        await();
        assertEquals("hello", result);
    }

    @Test
    public void installationAndSigningUpAreReportedToTheAdwordsCallback() throws Exception {
        login();
        IGGAdwordsEventReporter reporter = new IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC.SND);
        // Installation is reported first, then signing up with the user id, so ADWORDS_EVENTS
        // holds them at index 0 and 1.
        reporter.reportInstallation(e -> finish(e, null));
        await();
        assertTrue(error.isNone());
        reporter.reportSigningUp(session.getIGGId(), e -> finish(e, null));
        await();
        assertTrue(error.isNone());
        assertEquals("install", SyvitiaFeaturePaths.ADWORDS_EVENTS.get(0).get("event_type"));
        assertEquals(session.getIGGId(), SyvitiaFeaturePaths.ADWORDS_EVENTS.get(1).get("iggid"));
    }

    @Test
    public void theForumURLCarriesAWebSSOToken() throws Exception {
        login();
        kungfu.getPreparedURLBundle().forumURL((e, url) -> finish(e, url));
        await();
        String url = (String) result;
        // The token is everything after sso_token=, whose 10 characters are skipped, so sso_token
        // has to be the last query parameter.
        String token = url.substring(url.indexOf("sso_token=") + 10);
        assertTrue(url.contains("/game/forum/" + SdkModules.GAME_ID + "?uid=" + session.getIGGId()));
        // SSO_TOKENS maps the issued token to its account, whose id must be the session's.
        assertEquals(session.getIGGId(), String.valueOf(GameBackendStandIn.SSO_TOKENS.get(token).id));
    }

    @Test
    public void pushedEventsAreUploadedToTheGameStream() throws Exception {
        // Two streams in one region with the same key pair; the config below names both.
        GameBackendStandIn.addStream("eu-west-1", "sdk-events", "AKIDTEST", "stream-secret");
        GameBackendStandIn.addStream("eu-west-1", "game-events", "AKIDTEST", "stream-secret");
        login();
        IGGPrimaryAppConfig ec = new IGGPrimaryAppConfig();
        // The metadata carries an ec.v1 section: a streams array with key id, secret and two
        // region;stream entries, plus global edges.
        ec.setMetaData("{\"ec\":{\"v1\":{\"streams\":[\"AKIDTEST\",\"stream-secret\",\"eu-west-1;sdk-events\","
                + "\"eu-west-1;game-events\"],\"global\":{\"edges\":[1,1,30]}}}}");
        LoadedPrimaryAppConfigEvent event = new LoadedPrimaryAppConfigEvent();
        event.setPrimaryAppConfig(ec);
        // The config reaches the collector through a primary_app_config_notification posted
        // straight to the notification center, with no reload from the backend.
        ModulesManager.notificationCenter().postNotification(new IGGNotification("primary_app_config_notification", event));
        // The level_up event with level 3 must land in the game-events stream and carry the
        // session's id.
        kungfu.getPreparedEventCollection().unmanagedEventCollector().push("level_up", new JSONObject().put("level", 3));
        List<String> stream = GameBackendStandIn.STREAMS.get("eu-west-1/game-events");
        // stream is the backend's own list, fetched before the push; polling isEmpty sees the
        // upload when it lands.
        SdkModules.await(() -> !stream.isEmpty());
        assertTrue(stream.get(0).contains("level_up"));
        assertTrue(stream.get(0).contains(session.getIGGId()));
    }

    @Test
    public void preparedPaymentLoadsItemsAndAPurchaseStaysUnpaid() throws Exception {
        login();
        BillingClient.resetForTest();
        // One card, id 1001 named gems, 60 points, priced 0.99 USD, with no subscription cards,
        // keyed gameId/android.
        SyvitiaPaymentPaths.CARDS.put(SdkModules.GAME_ID + "/android", JsonParser.parseString("{\"card_list\":[{\"id\":1001,"
                + "\"name\":\"gems\",\"point\":60,\"category\":1,\"type\":1,\"price_usd\":\"0.99\"}],\"sub_card_list\":[]}").getAsJsonObject());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGPurchaseRecorder purchases = new IGGPurchaseRecorder();
        // prepareInAppPurchase answers through the recorder, so readiness is awaited on
        // purchases.prepared, not on done.
        kungfu.prepareInAppPurchase(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, purchases);
        SdkModules.await(() -> purchases.prepared != null);
        assertTrue(purchases.prepared.isNone());
        kungfu.getPreparedInAppPurchase().loadItems(new IGGPayment.IGGPaymentItemsListener() {
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) { }
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) { finish(e, items); }
        });
        await();
        assertEquals("gems", ((List<IGGGameItem>) result).get(0).getTitle());
        // pay is awaited through onIGGPurchaseFailed. The purchase never completes, so delivered
        // stays null and the backend gets no order.
        kungfu.getPreparedInAppPurchase().pay("1001", new IGGPaymentPayload("cha", 3));
        SdkModules.await(() -> purchases.failed != null);
        assertTrue(purchases.failed.isOccurred());
        assertNull(purchases.delivered);
        assertTrue(SyvitiaPaymentPaths.ORDERS.isEmpty());
    }

    /**
     * Keeps the three outcomes the payment test waits on; each field stays null until its callback
     * fires, and the starting and subscription callbacks are ignored.
     */
    static class IGGPurchaseRecorder implements IGGPayment.IGGPurchaseListener {
        IGGException prepared;
        IGGException failed;
        IGGPaymentGatewayResult delivered;

        public void onIGGPurchasePreparingFinished(IGGException e) { prepared = e; }
        public void onIGGPurchaseStartingFinished(IGGException e) { }
        public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase p, IGGPaymentGatewayResult r) { delivered = r; }
        public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) { }
        public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType t, IGGPaymentClientPurchase p) { failed = e; }
    }

    /** Play services and an FCM token on the device, a guest login, then startup registers the device. */
    void startPush() throws InterruptedException {
        // Installs a package under the Play services package name on the shadow PackageManager.
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        // fcm-1 is the token the backend must then hold under gameId/fcm-1.
        FirebaseInstanceId.setTokenForTest("fcm-1");
        login();
        // The wait ends once PUSH_DEVICES has the gameId/fcm-1 key.
        kungfu.startup();
        SdkModules.await(() -> GameBackendStandIn.PUSH_DEVICES.containsKey(SdkModules.GAME_ID + "/fcm-1"));
    }

    /** The unregister is awaited through its state broadcast, so its answer runs within this test. */
    @Test
    public void startupRegistersTheSessionsDeviceAndTheStubsTeardownUnregistersIt() throws Exception {
        startPush();
        // The registration carries the session's id.
        assertEquals(session.getIGGId(), GameBackendStandIn.PUSH_DEVICES.get(SdkModules.GAME_ID + "/fcm-1").get("iggid"));
        // The device's push profile must also keep fcm-1 as its current id.
        SdkModules.await(() -> "fcm-1".equals(new IGGPushNotificationProfile(RuntimeEnvironment.getApplication()).currentRegId()));
        start(); // initialize again: the old stub goes through onDestroy, the modules stay
        // getIntExtra returns 0 when the extra is missing, so only a matching UNINIT_SUCCESS state
        // ends the wait; after that the backend's device table must be empty.
        SdkModules.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                MobileDeviceService.IGG_PUSH_SERVICE_STATE_ACTION.equals(intent.getAction())
                        && intent.getIntExtra(MobileDeviceService.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0)
                        == MobileDeviceService.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS));
        assertTrue(GameBackendStandIn.PUSH_DEVICES.isEmpty());
    }

    @Test
    public void aNewEmailAccountIsCreatedThroughIGGLoginWithTheMailedCode() throws Exception {
        login();
        String email = "new@mail.example";
        // The code is sent for creating an account; the backend keeps it under
        // gameId/email_registration/email, where the test reads it back.
        new IGGAccountEmailAuthentication(RuntimeEnvironment.getApplication()).sendVerificationCodeForCreating(email, (e, r) -> finish(e, r));
        await();
        String code = GameBackendStandIn.VERIFICATION_CODES.get(SdkModules.GAME_ID + "/email_registration/" + email);
        // The new session's id must be the account the backend created for this email.
        new IGGLogin(RuntimeEnvironment.getApplication()).createAndLoginWithNewEmail(email, code, "pass-1", (e, s) -> finish(e, s));
        await();
        assertTrue(error.isNone());
        assertEquals(String.valueOf(GameBackendStandIn.EMAIL_ACCOUNTS.get(SdkModules.GAME_ID + "/" + email).id), ((IGGSession) result).getIGGId());
    }

    @Test
    public void theGuidelinesResetSceneModifiesThePasswordOfTheAccountLoggedInNow() throws Exception {
        login();
        // The scene is taken while the guest is logged in but used after the email login below.
        // The reset must change the password of the account logged in when reset runs.
        IGGEmailPasswordResetScene scene = kungfu.getPreparedAccountManagementGuideline().getEmailPasswordResetScene(RuntimeEnvironment.getApplication());
        new IGGLogin(RuntimeEnvironment.getApplication()).createAndLoginWithEmail("mail@mail.example", "old-1", (e, s) -> finish(e, s));
        await();
        scene.reset("old-1", "new-1", e -> finish(e, null));
        await();
        assertTrue(error.isNone());
        // The backend keeps the MD5 hex of the password; the compare ignores case.
        assertTrue(new MD5().getMD5ofStr("new-1").equalsIgnoreCase(GameBackendStandIn.PASSWORDS.get(SdkModules.GAME_ID + "/mail@mail.example")));
    }

    @Test
    public void aScenarioSMSCodeAnswersItsCountdownOrTheBusinessError() throws Exception {
        login();
        IGGMobilePhoneNumberAuthentication phone = new IGGMobilePhoneNumberAuthentication();
        // For a new number this scenario answers with a countdown of 60.
        phone.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, "+15550001", (e, r) -> finish(e, r));
        await();
        assertEquals(60, ((IGGMobilePhoneNumberVerficationCodeResult) result).getCountdown());
        // the guest holds no number, so a code to its current number is refused
        phone.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, (e, r) -> finish(e, r));
        await();
        // The error comes back as 111110 and wraps the backend's ILLEGAL_PARAMETER code as its
        // underlying exception.
        assertEquals("111110", error.getCode());
        assertEquals(String.valueOf(GameBackendStandIn.ILLEGAL_PARAMETER), error.getUnderlyingException().getCode());
    }
}
