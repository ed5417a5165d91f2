/*
 * Checks the order in which ModulesManager drives its registered modules, how it handles a module
 * whose pre-init throws, and that it leaves out ignored module classes. Each test registers
 * Recorder modules that append "name.step" strings to a shared list, drives the static
 * ModulesManager lifecycle, and compares the list with the expected sequence. ModulesManager is
 * used only through static calls, so tearDown destroys the modules and clears the ignore set after
 * each test.
 */
package com.garbelix.operations.migrate.utils.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.common.ThrowException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Modules go through every lifecycle step in the order they were added; a failing module is
 * skipped but a ThrowException stops pre-init; ignored modules are never added.
 */
@RunWith(RobolectricTestRunner.class)
public class OpsModulesManagerTest {

    /**
     * Every Recorder writes here because it is an inner class of the test. JUnit builds a new test
     * instance for each test, so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records one entry per lifecycle callback. Session and IGX id changes record nothing, so
     * those events can never show up in an expected list.
     */
    private class Recorder implements Module {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        public void onPreInit(Context context, Configuration config) {
            calls.add(name + ".pre");
        }

        public void onAsyncInit() {
            calls.add(name + ".async");
        }

        public void onInitFinish() {
            calls.add(name + ".finish");
        }

        public void onGameIdChange(String oldGameId, String gameId) {
            // Only the new id is recorded, so onGameIdChange("1", "2") yields "a.game:2".
            calls.add(name + ".game:" + gameId);
        }

        public void onSessionIdChange(String oldSessionId, String sessionId) {
        }

        public void onIGXIdChange(String oldIGXId, String igxId) {
        }

        public void onDestroy() {
            calls.add(name + ".destroy");
        }
    }

    private class A extends Recorder {
        A() {
            super("a");
        }
    }

    private class B extends Recorder {
        B() {
            super("b");
        }
    }

    /**
     * ModulesManager state is static, so without this step the modules and ignored names from one
     * test would still be there in the next.
     */
    @After
    public void tearDown() {
        ModulesManager.onDestroy();
        ModulesManager.getShadowIgnoreModule().clear();
    }

    @Test
    public void lifecycleRunsInRegistrationOrder() {
        ModulesManager.addModule(new A());
        ModulesManager.addModule(new B());
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), new Configuration());
        ModulesManager.onAsyncInit();
        ModulesManager.onInitSDKFinish();
        ModulesManager.onGameIdChange("1", "2");
        assertTrue(ModulesManager.isInited());
        ModulesManager.onDestroy();

        // Each step reaches a and then b before the next step starts: all pre-inits come first,
        // then all async inits, and so on.
        assertEquals(List.of("a.pre", "b.pre", "a.async", "b.async", "a.finish", "b.finish",
                "a.game:2", "b.game:2", "a.destroy", "b.destroy"), calls);
        assertFalse(ModulesManager.isCreated());
        // After onDestroy, a lookup by class finds nothing. This shows destroy removes the
        // registered modules as well as calling them.
        assertNull(ModulesManager.module(A.class));
    }

    @Test
    public void failingModuleIsSkippedButThrowExceptionStopsPreInit() {
        // A plain runtime exception from one module's pre-init must not stop the modules
        // registered after it.
        ModulesManager.addModule(new Recorder("boom") {
            @Override
            public void onPreInit(Context context, Configuration config) {
                throw new IllegalStateException("logged");
            }
        });
        ModulesManager.addModule(new A());
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), new Configuration());
        // Only "a.pre" appears: boom threw before recording anything, and A still ran.
        assertEquals(List.of("a.pre"), calls);

        // The fatal module is registered after A, so the second pre-init runs boom (skipped), then
        // A, then fatal.
        ModulesManager.addModule(new Recorder("fatal") {
            @Override
            public void onPreInit(Context context, Configuration config) {
                throw new ThrowException("fatal");
            }
        });
        try {
            ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), new Configuration());
            fail("ThrowException must leave pre-init");
        } catch (ThrowException expected) {
            // The second "a.pre" comes from A running before fatal throws. The ThrowException then
            // leaves onPreInit instead of being skipped.
            assertEquals(List.of("a.pre", "a.pre"), calls);
        }
    }

    @Test
    public void ignoredModuleIsNotAdded() {
        // Ignored modules are matched by class name, so the name goes in before addModule(new B())
        // is called.
        ModulesManager.getShadowIgnoreModule().add(B.class.getName());
        ModulesManager.addModule(new A());
        ModulesManager.addModule(new B());
        // Async init runs here without a pre-init. Only A answers because B was never added.
        ModulesManager.onAsyncInit();
        assertEquals(List.of("a.async"), calls);
        assertNull(ModulesManager.module(B.class));
    }
}
