/*
 * Checks that GPCPGSCoordinator follows the PGS auto-login and auto-bind switches held by
 * ModulesManager's data center module. setUp builds a coordinator over a GPCLogin whose device
 * login is recorded, and replaces its PGS instance with a proxy that records each method name.
 * Each test sets one switch to "0" or "1", makes one coordinator call and compares the recorded
 * calls. The auto-bind listener proxy records the error code and the result type it is given.
 */
package com.garbelix.sdk.account;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultExtensional;
import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultListener;
import com.garbelix.sdk.account.pgs.IGPCGooglePGS;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PGS auto-login and auto-bind switches of the app config decide whether PGS is used. */
@RunWith(RobolectricTestRunner.class)
public class GPCPGSSwitchesTest {
    private final List<String> calls = new ArrayList<>();
    private GPCPGSCoordinator coordinator;

    @Before
    public void setUp() {
        // The switches live in the registered data center; unregistered, each call gets a new one.
        ModulesManager.onCreate();
        // Overrides device login so that falling back to it shows up in calls without doing a real
        // login.
        GPCLogin login = new GPCLogin(RuntimeEnvironment.getApplication()) {
            @Override
            public void loginWithDevice(GPCLoginListener listener) {
                calls.add("loginWithDevice");
            }
        };
        coordinator = new GPCPGSCoordinator(login);
        // A PGS instance that records what the coordinator asks of it.
        coordinator.setInterceptedGooglePGSInstance((IGPCGooglePGS) Proxy.newProxyInstance(
                IGPCGooglePGS.class.getClassLoader(), new Class[]{IGPCGooglePGS.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // Empties the list after setup, so each test's assertion covers only the calls made by the
        // test itself.
        calls.clear();
    }

    @After
    public void tearDown() {
        ModulesManager.onDestroy();
    }

    /**
     * Records the GPCException code from the first argument and the result value from the second,
     * joined by a space.
     */
    private GPCAutoBindAndResumeIfNeedResultListener bindListener() {
        return (GPCAutoBindAndResumeIfNeedResultListener) Proxy.newProxyInstance(
                GPCAutoBindAndResumeIfNeedResultListener.class.getClassLoader(),
                new Class[]{GPCAutoBindAndResumeIfNeedResultListener.class},
                (proxy, method, args) -> {
                    calls.add(((GPCException) args[0]).getCode() + " " + args[1]);
                    return null;
                });
    }

    @Test
    public void autoLoginSwitchOffLogsInWithDevice() {
        // With "0", loginWithPGS skips PGS entirely and falls back to device login.
        ModulesManager.dataCenterModule().setPGSAutoLoginSwitch("0");
        coordinator.loginWithPGS((e, s) -> { });
        assertEquals("[loginWithDevice]", calls.toString());
    }

    @Test
    public void autoLoginSwitchOnUsesPGS() {
        ModulesManager.dataCenterModule().setPGSAutoLoginSwitch("1");
        coordinator.loginWithPGS((e, s) -> { });
        // With "1", the PGS autoLogin method is called and device login is not.
        assertEquals("[autoLogin]", calls.toString());
    }

    @Test
    public void autoBindSwitchOffIsReportedWithoutPGS() {
        ModulesManager.dataCenterModule().setPGSAutoBindSwitch("0");
        coordinator.autoBind(new GPCUserProfile(), bindListener());
        // With the switch off, the listener gets 117106 and the close-by-app-config result, and no
        // PGS method is called.
        assertEquals("[117106 " + GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindCloseByAppConfig + "]", calls.toString());
    }

    @Test
    public void autoBindSwitchOnUsesPGS() {
        ModulesManager.dataCenterModule().setPGSAutoBindSwitch("1");
        coordinator.autoBind(new GPCUserProfile(), bindListener());
        // With the switch on, the coordinator hands off to PGS autoBind, which returns without
        // calling the listener, so nothing else is recorded.
        assertEquals("[autoBind]", calls.toString());
    }
}
