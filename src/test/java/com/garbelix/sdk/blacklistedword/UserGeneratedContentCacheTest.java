/*
 * Checks that UserGeneratedContentCacheHelper takes a scenario's policy from the server, then from
 * memory, then from a stored copy, and that GPCBlackListedWord detectors send checked text to the
 * server. GameBackendStandIn serves {"chat":1} as the game's policy and blocks the word "cheat".
 * setUp installs a game delegate with server 3 and character c7 and logs in before any lookup. The
 * policy and detect helpers each start one asynchronous call, wait on done, and return what the
 * callback stored.
 */
package com.garbelix.sdk.blacklistedword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType;
import com.garbelix.sdk.blacklistedword.internal.UserGeneratedContentCacheHelper;
import com.garbelix.sdk.misc.BackendLogin;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.GameBackendStandIn;

/** The user's UGC policy: server, then memory, then the stored copy; and what a detector sends. */
@RunWith(RobolectricTestRunner.class)
public class UserGeneratedContentCacheTest {
    private static final String CONF = "[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n";

    private GPCUserGeneratedContentPolicyType type;
    private GPCUserGeneratedContentDetectResult result;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        // chat maps to 1, which the tests expect to read as Detect; mail has no entry at all.
        GameBackendStandIn.UGC_POLICIES.put(GPCModules.GAME_ID, JsonParser.parseString("{\"chat\":1}").getAsJsonObject());
        GameBackendStandIn.UGC_BLOCKED_WORDS.add("cheat");
        GPCModules.start(CONF);
        // Gives the server and character that a detection can carry; the last test swaps in a
        // delegate that returns null for both.
        GPCConfigurationManager.sharedInstance().configuration().setGameDelegate(new GPCGameDelegate() {
            @Override
            public ServerInfo getServerInfo() {
                return new ServerInfo(3);
            }

            @Override
            public Character getCharacter() {
                return new Character("c7", "Hero");
            }
        });
        BackendLogin.login();
    }

    @After
    public void tearDown() {
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    private GPCUserGeneratedContentPolicyType policy(String scenario) throws InterruptedException {
        // Clearing the flag first lets one test look up a policy twice and wait for each answer
        // separately.
        done = false;
        new UserGeneratedContentCacheHelper().fetchScenePolicy(scenario, t -> {
            type = t;
            done = true;
        });
        GPCModules.await(() -> done);
        assertTrue(done);
        return type;
    }

    private GPCUserGeneratedContentDetectResult detect(String scenario, String text) throws InterruptedException {
        done = false;
        // The queue tag q1 is echoed back on the result, and the third argument is null.
        new GPCBlackListedWord().createDetector(scenario, "q1", null).detect(text, (e, r) -> {
            result = r;
            done = true;
        });
        GPCModules.await(() -> done);
        assertTrue(done);
        return result;
    }

    @Test
    public void serverPolicyIsThenServedFromMemory() throws Exception {
        assertEquals(GPCUserGeneratedContentPolicyType.Detect, policy("chat"));
        // The server now says 0 for chat, yet the second lookup still expects Detect, so the
        // answer must come from memory and not from a new request.
        GameBackendStandIn.UGC_POLICIES.put(GPCModules.GAME_ID, JsonParser.parseString("{\"chat\":0}").getAsJsonObject());
        assertEquals(GPCUserGeneratedContentPolicyType.Detect, policy("chat"));
    }

    @Test
    public void unreachableServerFallsBackToTheStoredPolicy() throws Exception {
        policy("chat");
        // The restart starts the modules afresh, and stopping the backend makes the server
        // unreachable. Detect is then expected from the copy stored by the first lookup.
        GPCModules.stop();
        GPCModules.start(CONF);
        GameBackendStandIn.stop();
        assertEquals(GPCUserGeneratedContentPolicyType.Detect, policy("chat"));
    }

    @Test
    public void scenarioWithoutPolicyPassesWithoutCheck() throws Exception {
        // mail has no policy, so even the blocked word passes and the queue tag comes back
        // unchanged.
        GPCUserGeneratedContentDetectResult r = detect("mail", "cheat");
        assertEquals(GPCUserGeneratedContentDetectSuggestion.Pass, r.getSuggestion());
        assertEquals("q1", r.getQueueTag());
    }

    @Test
    public void checkedScenarioGetsTheServersVerdict() throws Exception {
        // The text contains the blocked word, and the Block verdict is expected from the server.
        assertEquals(GPCUserGeneratedContentDetectSuggestion.Block, detect("chat", "no cheat here").getSuggestion());
    }

    @Test
    public void aCheckBeforeTheGameChoseServerAndCharacterGetsTheServersVerdict() throws Exception {
        // Both null, as before the game has picked a server or a character; the Block verdict is
        // still expected.
        GPCConfigurationManager.sharedInstance().configuration().setGameDelegate(new GPCGameDelegate() {
            @Override
            public ServerInfo getServerInfo() {
                return null;
            }

            @Override
            public Character getCharacter() {
                return null;
            }
        });
        assertEquals(GPCUserGeneratedContentDetectSuggestion.Block, detect("chat", "no cheat here").getSuggestion());
    }
}
