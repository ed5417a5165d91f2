/*
 * Exercises event collection end to end. config builds an ec.v1 section with key, secret and two
 * region;stream entries plus the given global section. It wraps that in a primary app config and
 * posts it through the module event hub. Pushes go through IGGEventCollection collectors, and the
 * writing and uploading run on the EventCollectionExcutor worker. Tests therefore call drain
 * before reading the game-events records that GameBackendStandIn keeps. The global edges and
 * levels values decide which events pass and when a flush sends them.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent;
import com.syvitia.sdk.eventcollection.internal.EventCollectionExcutor;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.GameBackendStandIn;

/**
 * Game events through the event hub: the level filter of the app config, the volume and cycle
 * flush triggers, and the recorder's upload to the configured stream (the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class EventCollectionTest {
    private static final String REGION = "eu-west-1";

    /**
     * Kept by reference from setup and read after drain, so it shows the records uploaded up to
     * that point.
     */
    private List<String> gameStream;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addStream(REGION, "sdk-events", "AKIDTEST", "stream-secret");
        GameBackendStandIn.addStream(REGION, "game-events", "AKIDTEST", "stream-secret");
        // The key joins region and stream with a slash, here "eu-west-1/game-events".
        gameStream = GameBackendStandIn.STREAMS.get(REGION + "/game-events");
        SdkModules.start();
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    /** The app config's ec.v1 with the given global section, as the primary config delivers it. */
    private void config(String global) throws Exception {
        // The credentials and the two stream names match those passed to addStream in setup.
        JSONObject v1 = new JSONObject().put("streams", new org.json.JSONArray(Arrays.asList(
                "AKIDTEST", "stream-secret", REGION + ";sdk-events", REGION + ";game-events")))
                .put("global", new JSONObject(global));
        IGGPrimaryAppConfig appConfig = new IGGPrimaryAppConfig();
        appConfig.setMetaData(new JSONObject().put("ec", new JSONObject().put("v1", v1)).toString());
        LoadedPrimaryAppConfigEvent event = new LoadedPrimaryAppConfigEvent();
        event.setPrimaryAppConfig(appConfig);
        ModulesManager.eventHub().onNotification(new IGGNotification("primary_app_config_notification", event));
        // Draining here means the work queued by the config has run before a test pushes its first
        // event.
        drain();
    }

    /** Waits until the event collection worker has run everything queued so far (writes, uploads). */
    private static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch task is queued behind all earlier work on the worker, so the countdown means
        // that work has run. A wait longer than 20 s fails the test.
        EventCollectionExcutor.instance().execute(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    private static void push(String name) throws Exception {
        // Each call builds a new IGGEventCollection. The value holds only the name under "n".
        new IGGEventCollection().unmanagedEventCollector().push(name, new JSONObject().put("n", name));
    }

    @Test
    public void theLevelFilterCountsImportancePlusEscalation() throws Exception {
        config("{\"edges\":[1,1,30],\"levels\":128}"); // only level 8
        IGGEventCollector collector = new IGGEventCollection().eventCollector();
        collector.initialize(Arrays.asList(new IGGPredefinedEvent("battle", IGGEventImportance.CRUCIAL)));
        collector.push("battle", new JSONObject().put("round", 1)); // 7 + 0
        collector.push("battle", new JSONObject().put("round", 2), IGGEventEscalation.LEVEL_1); // 7 + 1
        drain();
        // Only the escalated push reaches level 8, so exactly one record arrives, and it is the
        // one with round 2. With a first edge of 1, that single passing event is enough to upload.
        assertEquals(1, gameStream.size());
        JSONObject event = new JSONObject(gameStream.get(0)).getJSONObject("event");
        assertEquals("game.battle", event.getString("name"));
        // The stored level is the sum: importance 7 plus the escalation step of 1.
        assertEquals(8, event.getInt("level"));
        assertEquals(2, event.getJSONObject("value").getInt("round"));
    }

    @Test
    public void theVolumeTriggerUploadsAtTheRecordCount() throws Exception {
        // The first edge is the record count. At 3, two pushes stay local and the third sends all
        // three.
        config("{\"edges\":[3,1,30]}");
        push("a");
        push("b");
        drain();
        assertEquals(0, gameStream.size());
        push("c");
        drain();
        assertEquals(3, gameStream.size());
    }

    @Test
    public void theCycleTriggerUploadsOnceTheIntervalHasPassed() throws Exception {
        config("{\"edges\":[100,1,1]}"); // one minute
        push("a");
        drain();
        assertEquals(0, gameStream.size());
        // Moving the stored last flush 61 s into the past puts it beyond the one-minute cycle. The
        // next push then flushes both queued records, while the volume edge of 100 is never
        // reached.
        new LocalStorage(RuntimeEnvironment.getApplication(), "event_collection_flushing_cycle_game.profile")
                .writeLong("last_flush_timestamp", System.currentTimeMillis() - 61000);
        push("b");
        drain();
        assertEquals(2, gameStream.size());
    }

    @Test
    public void experimentalCollectorsStayLockedForAWrongKey() {
        IGGExperimentalEventCollection experimental = new IGGExperimentalEventCollection();
        // unlock is given a key it does not accept. The collectors stay locked, and logCollector
        // must throw with the message checked below.
        experimental.unlock(0xf0000);
        try {
            experimental.logCollector();
            fail("unlocked by a wrong key");
        } catch (Exception expected) {
            assertEquals("need to unlock!", expected.getMessage());
        }
    }
}
