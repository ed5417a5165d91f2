/*
 * Tests WegamersSDK's entry points: parameter checks and return codes from initialize, the login
 * check at startup, topic and community browsing, and notice dialogs arriving over the bound
 * service's remote callback. The SDK is a singleton, so tearDown resets isNotCanUse and calls
 * onDestroy after every test. Binding is faked by giving the shadow Application a binder for
 * WeGamersService's component. That binder is either the real service's onBind result or a stub
 * IIntentService that records what the SDK sends.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import backend.GameBackendStandIn;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.aidl.IIntentService;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WegamersSDKTest {
    /**
     * A resumed activity per test instance serves as the context for each SDK call and records the
     * activities it starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private IRemoteCallback callback;

    @After
    public void tearDown() {
        // isNotCanUse is static, so one test setting it would otherwise make later tests be
        // refused.
        WegamersSDK.isNotCanUse = false;
        WegamersSDK.getInstance().onDestroy();
    }

    /**
     * Package-private and static so that HttpCoreTest builds its params the same way.
     */
    static WeGamersSDKParams params(String accountId, String sdkId, String sessionKey) {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId(accountId);
        params.setSdkId(sdkId);
        params.setSessionkey(sessionKey);
        return params;
    }

    private int initialize(WeGamersSDKParams params) {
        WegamersSDK.getInstance().setSdkParams(params);
        return WegamersSDK.getInstance().initialize(activity);
    }

    @Test
    public void initializeReportsTheFirstMissingParameter() {
        // The first missing value decides the code. Null params gives 6004, an empty account id
        // 6000, a null sdk id 6001 and an empty session key 6002. Each later case fills the
        // earlier fields, so only one value is missing at a time.
        assertEquals(6004, initialize(null));
        assertEquals(6000, initialize(params("", "s", "k")));
        assertEquals(6001, initialize(params("a", null, "k")));
        assertEquals(6002, initialize(params("a", "s", "")));
    }

    @Test
    public void initializeChecksTheLoginAtTheDefaultHost() throws Exception {
        GameBackendStandIn.start();
        // the device binds the SDK's own service, as Android does for bindService
        ServiceController<WeGamersService> service = Robolectric.buildService(WeGamersService.class).create();
        try {
            // Registers session k for account a so the backend accepts the login check that
            // initialize makes.
            GameBackendStandIn.WG_SESSIONS.put("a", "k");
            // bindService on the service's component returns the real WeGamersService binder, so
            // initialize reaches the service without a separate process.
            shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(activity, WeGamersService.class), service.get().onBind(null));
            boolean[] complete = new boolean[1];
            WegamersSDK.getInstance().setSdkParams(params("a", "s", "k"));
            WegamersSDK.getInstance().initialize(activity, new WegamersSDK.WGSDKInitListener() {
                @Override
                public void onInitComplete() {
                    complete[0] = true;
                }

                @Override
                public void onShowEntrance(boolean isShow) {
                }
            });
            // Polls for up to 500 rounds of 20 ms while idling the main looper; onShowEntrance is
            // ignored, only onInitComplete ends the wait.
            for (int i = 0; i < 500 && !complete[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(complete[0]);
        } finally {
            // Runs even when the wait or assert fails, so the service is destroyed and the backend
            // is free to start again in the next test.
            service.destroy();
            GameBackendStandIn.stop();
        }
    }

    @Test
    public void topicBrowserNeedsATopicId() {
        // Initialized first, so the empty topic id is the only thing wrong when startTopicBrowser
        // answers 6005.
        initialize(params("a", "s", "k"));
        assertEquals(6005, WegamersSDK.getInstance().startTopicBrowser(activity, ""));
    }

    @Test
    public void aTopicOpensInTheSeparateProcessWhenTheSdkRunsThere() throws Exception {
        // sTryWeGamersProcess is a private static flag, set through reflection so the SDK picks
        // its separate-process activity. The finally block sets it back to false for other tests.
        Field process = WeGamersUtil.class.getDeclaredField("sTryWeGamersProcess");
        process.setAccessible(true);
        process.setBoolean(null, true);
        try {
            WegamersSDK.getInstance().setSdkParams(params("a", "s", "k"));
            // No initialize call here: setting params is enough for startTopicBrowser to return 0
            // and start BrowserWebActivityForProcess with the topic id in EXTRA_SNS_TOPICID.
            assertEquals(0, WegamersSDK.getInstance().startTopicBrowser(activity, "t1"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserWebActivityForProcess.class.getName(), started.getComponent().getClassName());
            assertEquals("t1", started.getStringExtra(BrowserWebActivity.EXTRA_SNS_TOPICID));
        } finally {
            process.setBoolean(null, false);
        }
    }

    @Test
    public void noticeCheckIsRefusedWhenTheSdkCannotBeUsed() {
        initialize(params("a", "s", "k"));
        // Set only after a successful initialize, so the 6003 refusal comes from the flag alone.
        WegamersSDK.isNotCanUse = true;
        assertEquals(6003, WegamersSDK.getInstance().checkNewNoticeMessage(activity));
    }

    /** Initializes with a bound service whose remote callback this test keeps. */
    private void initializeWithTheServiceBound() {
        // The stub keeps the IRemoteCallback the SDK registers, so tests can call into the SDK as
        // the service would. Its other two methods do nothing.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, WeGamersService.class), new IIntentService.Stub() {
                    @Override
                    public void registerRemote(IRemoteCallback remote) {
                        callback = remote;
                    }

                    @Override
                    public void unregisterRemote() {
                    }

                    @Override
                    public void onNewIntent(Intent intent) {
                    }
                });
        // Idling the main looper after initialize runs the posted bind work, so callback is set
        // before a test uses it.
        assertEquals(0, initialize(params("a", "s", "k")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNoticeArrivingWhileOneIsShownIsDropped() throws Exception {
        initializeWithTheServiceBound();
        // The same notice, id 1 with content hello, is sent three times in this test.
        String notice = "{\"noticeMsg\":{\"msgId\":\"1\",\"content\":\"hello\"}}";
        callback.onNoticeMessage(notice);
        shadowOf(Looper.getMainLooper()).idle();
        // This second copy arrives while the first dialog is still up, and the count stays 1. The
        // count of 2 after the close and a third notice shows it was not queued either.
        callback.onNoticeMessage(notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the iv_close view is what lets the next notice show a dialog again.
        dialog.findViewById(R.id.iv_close).performClick();
        callback.onNoticeMessage(notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aNoticeAfterTheLastOneWasCancelledIsShown() throws Exception {
        initializeWithTheServiceBound();
        String notice = "{\"noticeMsg\":{\"msgId\":\"1\",\"content\":\"hello\"}}";
        callback.onNoticeMessage(notice);
        shadowOf(Looper.getMainLooper()).idle();
        // the player closes it with the back key
        ShadowDialog.getLatestDialog().cancel();
        // Cancel goes through the dialog's cancel path rather than the close button; that path
        // must also free the way for the next notice.
        shadowOf(Looper.getMainLooper()).idle();
        callback.onNoticeMessage(notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theInitSentBeforeTheServiceIsBoundStillReachesIt() throws Exception {
        List<String> actions = new ArrayList<>();
        // This stub only records the action of each Intent the SDK passes to onNewIntent.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, WeGamersService.class), new IIntentService.Stub() {
                    @Override
                    public void registerRemote(IRemoteCallback remote) {
                    }

                    @Override
                    public void unregisterRemote() {
                    }

                    @Override
                    public void onNewIntent(Intent intent) {
                        actions.add(intent.getAction());
                    }
                });
        assertEquals(0, initialize(params("a", "s", "k")));
        // the game opens the community at once, before the service is bound
        assertEquals(0, WegamersSDK.getInstance().startBrowser(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, both intents arrive in this order: the init sent by initialize is
        // delivered once binding completes, ahead of the polling action that startBrowser sends.
        assertEquals(Arrays.asList("action_init", "action_polling"), actions);
    }
}
