/*
 * Drives GPCEventCollector and GPCUnmanagedEventCollector through a GameEventHubClient whose
 * stream records each written packet instead of sending it. client builds that hub with an
 * optional EventLevelFilter, so one test covers the predefined importance list and another covers
 * level masking. The last test starts GPCModules and swaps the internal hub's stream to capture
 * the SDK's own failed-API event. written is shared by the stream and the assertions, and JUnit
 * makes a fresh one for each test.
 */
package com.garbelix.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;
import com.garbelix.sdk.eventcollection.bean.GPCPredefinedEvent;
import com.garbelix.sdk.eventcollection.internal.IStreamService;
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig;
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig;
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.sdk.eventcollection.internal.client.GameEventHubClient;
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter;
import com.garbelix.sdk.eventcollection.internal.filter.EventLevelFilter;
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.eventcollection.bean.IGGEventValue;
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Game events: importance from the predefined list, level = importance + escalation, the level
 * filter; the SDK's failed-API event goes out with its access keys masked.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCEventCollectionTest {
    /**
     * Holds name@level strings in the first two tests and event value strings in the last.
     */
    private final List<String> written = new ArrayList<>();

    /**
     * Gives the user and game ids to the level filter and the context provider. gameId is read
     * when the method is called, so declaring it after this initializer is harmless.
     */
    private final GPCEventCollectionCompatProxy proxy = new GPCEventCollectionCompatProxy() {
        @Override
        public String getUserID() {
            return "2001";
        }

        @Override
        public String getGameId() {
            return gameId;
        }
    };
    private String gameId = "1051029902";

    /** A game client writing to a recording stream; levelMask limits the levels when not null. */
    private GameEventHubClient client(Integer levelMask) {
        // Without a mask there are no filters, so only the collector decides what is written.
        ArrayList<EventFilter> filters = new ArrayList<>();
        if (levelMask != null) {
            EventLimitConfig limit = new EventLimitConfig("game");
            limit.eventLevel = levelMask;
            filters.add(new EventLevelFilter(proxy, limit, null));
        }
        // flush and purgeBuffer do nothing; write keeps the event name and level.
        IStreamService stream = new IStreamService() {
            @Override
            public void flush() {
            }

            @Override
            public void purgeBuffer() {
            }

            @Override
            public void write(EventPacket packet) {
                written.add(packet.getEvent().getName() + "@" + packet.getLevel());
            }
        };
        return new GameEventHubClient(RuntimeEnvironment.getApplication(), EventCollectionConfig.Mode.Normal, stream,
                new UploadingTrigger(), filters, new EventPacketContextProvider(proxy), "", "1.0", "1", null, null, proxy);
    }

    @Test
    public void thePredefinedListGivesTheImportanceAndUnlistedEventsAreDropped() {
        GPCEventCollector collector = new GPCEventCollector(client(null));
        // This push comes before initialize and is not recorded. After initialize, login is
        // IMPORTANT and LEVEL_1 lifts it to 5, while unlisted is dropped.
        collector.push("login", new IGGEventValue());
        collector.initialize(Collections.singletonList(new GPCPredefinedEvent("login", GPCEventImportance.IMPORTANT)));
        collector.push("login", new IGGEventValue(), GPCEventEscalation.LEVEL_1);
        collector.push("unlisted", new IGGEventValue());
        assertEquals(Collections.singletonList("game.login@5"), written);
    }

    @Test
    public void escalationRaisesTheLevelThatTheLevelFilterChecks() {
        // levels 4..6 (IMPORTANT with any escalation) pass
        GPCUnmanagedEventCollector collector = new GPCUnmanagedEventCollector(client(0b000111000));
        // Level n uses mask bit n-1, so the mask keeps levels 4 to 6. IMPORTANT with LEVEL_2 gives
        // 6 and passes, while the basic and crucial events fall outside the mask.
        collector.push("basic", new IGGEventValue(), GPCEventImportance.BASIC, GPCEventEscalation.LEVEL_2);
        collector.push("important", new IGGEventValue(), GPCEventImportance.IMPORTANT, GPCEventEscalation.LEVEL_2);
        collector.push("crucial", new IGGEventValue(), GPCEventImportance.CRUCIAL);
        assertEquals(Collections.singletonList("game.important@6"), written);
    }

    @Test
    public void aFailedApiEventIsSentWithItsAccessKeyMasked() throws Exception {
        // Starts with an empty configuration; the finally block stops the modules even when an
        // assertion fails.
        GPCModules.start("");
        try {
            // Routes the hub's internal events to a stream that records each packet's value as a
            // string.
            ModulesManager.eventHub().internalClient(new IStreamService() {
                @Override
                public void flush() {
                }

                @Override
                public void purgeBuffer() {
                }

                @Override
                public void write(EventPacket packet) {
                    written.add(packet.getEvent().getValue().toString());
                }
            });
            SDKEvent event = new SDKEvent();
            // The access_key query parameter is what must come out masked.
            event.setURL("https://gameservice.example/user?access_key=0123456789abcdef0123456789abcdef");
            SDKEventHelper.Companion.sdkAPIFailedEvent(event);
            // The message shows the recorded list if the count is not one.
            assertEquals(written.toString(), 1, written.size());
            assertTrue(written.get(0), written.get(0).contains("access_key=******"));
            assertFalse(written.get(0), written.get(0).contains("0123456789abcdef"));
        } finally {
            GPCModules.stop();
        }
    }
}
