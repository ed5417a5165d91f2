package com.garbelix.sdk.utils.modules.familyurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Backend hosts come from the local config file. */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigManagerTest {
    /**
     * The trailing "#" comment must not end up in the value: the id alias reads "gpc-test".
     */
    private static final String CONF = "version = 1\n"
            + "id_alias = \"gpc-test\" # the family header\n"
            + "dps = [\"tos\", \"privacy\"]\n"
            + "[general]\nscheme = \"http\"\ndomain = \"gameservice.example\"\n"
            + "config = \"http://127.0.0.1:8080\"\n"
            + "[web]\ndomain = \"web.example\"\n";

    @After
    public void tearDown() {
        GPCModules.stop();
    }

    @Test
    public void theFileNamedBySConfFileNameGivesTheHosts() throws Exception {
        GPCModules.start(CONF);
        LocalConfigManager manager = ModulesManager.getLocalConfigManager();
        assertEquals("http://apis.gameservice.example", manager.getGeneralUrl("apis").URL());
        assertEquals("http://127.0.0.1:8080", manager.getGeneralUrl("config").URL());
        assertEquals("https://passport.web.example", manager.getWebUrl("passport").URL());
        assertEquals("gpc-test", manager.getIdAlias());
        assertEquals(Arrays.asList("tos", "privacy"), manager.getDps());
        // CONF has no stream section, so the getter gives null.
        assertNull(manager.getStreamConfig());
    }

    @Test
    public void theShippedFileIsTheDefault() {
        LocalConfigManager manager = new LocalConfigManager();
        manager.onPreInit(RuntimeEnvironment.getApplication(), null);
        assertEquals("https://config.gameservice.example", manager.getGeneralUrl("config").URL());
    }

    @Test
    public void aNewerFileVersionIsRefusedAndTheOldConfigKept() throws Exception {
        LocalConfigManager manager = new LocalConfigManager();
        manager.loadConfig(CONF);
        try {
            // Version 2 is newer than the manager accepts; the load throws
            // IllegalArgumentException and the version 1 domain stays in place.
            manager.loadConfig("version = 2\n[general]\ndomain = \"other.example\"\n");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        assertEquals("gameservice.example", manager.getGeneralDomain());
    }
}
