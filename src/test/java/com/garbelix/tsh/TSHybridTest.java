/*
 * Exercises the ticket-service module through several entry points: the URL helpers in
 * APIHelperKt, the TSHybrid facade, TSHybridKotlin's push handling and the GPCBridgeDispatcher
 * singleton. URL tests register FamilyUrlManager with ModulesManager and pre-initialize it with a
 * configuration text; its [web] domain decides the host. Push tests fake this process's importance
 * and count the notifications held by the shadow NotificationManager.
 */
package com.garbelix.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.bridge.OnQueryProductsResultListener;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.webapp.extended.WebApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ticket service: its panel URL, the closing-account deep link, the pushes it claims and where
 * they go (foreground or background), and the bridge's answer without a registered repayment.
 * The live chat and community panels' URLs carry the page URL as one query value.
 */
@RunWith(RobolectricTestRunner.class)
public class TSHybridTest {

    /**
     * ModulesManager is driven through static calls, so its registered modules outlive a test
     * instance. onDestroy makes each test start without the FamilyUrlManager added earlier.
     */
    @After
    public void tearDown() {
        ModulesManager.onDestroy();
    }

    @Test
    public void panelUrlCarriesGameSsoTokenRepaymentAndParams() throws Exception {
        Configuration configuration = new Configuration();
        // The expected host comes from the [web] domain with goto. in front (web.example becomes
        // goto.web.example), not from the [general] domain.
        configuration.setFamilyConfTxt("[general]\ndomain = \"gameservice.example\"\n[web]\ndomain = \"web.example\"\n");
        ModulesManager.addModule(new FamilyUrlManager());
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);

        // Arguments are game id 1001, an SSO token containing a space, repayment on, and extra
        // JSON params. The asserts show the space form-encoded as +, true written as repayment=1,
        // and the JSON method key appended as its own query parameter after the token.
        String url = APIHelperKt.tshWebTicket(RuntimeEnvironment.getApplication(), "1001", "a b",
                true, new JSONObject("{\"method\":\"delete_account\"}"));

        assertTrue(url, url.startsWith("https://goto.web.example/game/service/1001?"));
        assertTrue(url, url.contains("&sso_token=a+b&repayment=1&method=delete_account"));
    }

    @Test
    public void communityAndLiveChatUrlsCarryThePageUrlWhole() {
        Configuration configuration = new Configuration();
        configuration.setFamilyConfTxt("[general]\ndomain = \"gameservice.example\"\n[web]\ndomain = \"web.example\"\n");
        ModulesManager.addModule(new FamilyUrlManager());
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);
        // The page URL has its own ? and &, so it has to be encoded as one value.
        // getQueryParameter returning the exact string proves none of it split into separate
        // parameters.
        String page = "https://web.example/event?id=7&tab=rank";

        String url = APIHelperKt.gameCommunity("55", page);

        assertTrue(url, url.startsWith("https://goto.web.example/game/community/55?"));
        assertEquals(url, page, Uri.parse(url).getQueryParameter("page_url"));

        url = APIHelperKt.livechat(RuntimeEnvironment.getApplication(), "1001", page);

        assertTrue(url, url.startsWith("https://goto.web.example/game/livechat/1001?"));
        assertEquals(url, "1", Uri.parse(url).getQueryParameter("x-gpc-live-chat"));
        assertEquals(url, page, Uri.parse(url).getQueryParameter("page_url"));
    }

    @Test
    public void closingAccountOpensTheTicketActivityWithTheDeepLink() throws Exception {
        // setup() moves the activity to resumed, so a startActivity from it is recorded by its
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No URL configuration is registered for this test. Only the started Intent is checked,
        // and its PARAMS extra is parsed as JSON.
        new TSHybrid(new TSHybridKotlin(new WebApp())).showClosingAccount(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TSHybridWebViewController.class.getName(), intent.getComponent().getClassName());
        assertEquals("delete_account", new JSONObject(intent.getStringExtra("PARAMS")).getString("method"));
    }

    /**
     * Minimal push payload; m_web_app names the web app the push targets, and the tests below send
     * livechat and ticket.
     */
    private Map<String, String> push(String webApp) {
        Map<String, String> payload = new HashMap<>();
        payload.put("m_web_app", webApp);
        payload.put("m_title", "Support");
        payload.put("msg", "Your ticket has a reply");
        return payload;
    }

    /**
     * Replaces the shadow ActivityManager's process list with one entry for this pid. The entry's
     * importance is FOREGROUND or CACHED, which lets a test put the app in front or behind.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = android.os.Process.myPid();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * Counts notifications currently held by the shadow NotificationManager.
     */
    private int notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void ticketPushInBackgroundPostsANotificationOtherPushesAreNotClaimed() {
        TSHybridKotlin module = new TSHybridKotlin(new WebApp());
        setForeground(false);

        // A livechat push returns false, so it is not claimed. It also posts nothing, since the
        // count after the ticket push is exactly 1.
        assertFalse(module.didReceiveRemoteNotifications(RuntimeEnvironment.getApplication(), push("livechat"), null));
        assertTrue(module.didReceiveRemoteNotifications(RuntimeEnvironment.getApplication(), push("ticket"), null));
        assertEquals(1, notifications());
    }

    @Test
    public void ticketPushInForegroundPostsNothingWhenInGameNotificationsAreOff() {
        TSHybridKotlin module = new TSHybridKotlin(new WebApp());
        setForeground(true);

        // The ticket push is claimed even in the foreground, yet no notification appears. Nothing
        // in this test turns in-game notifications on.
        assertTrue(module.didReceiveRemoteNotifications(RuntimeEnvironment.getApplication(), push("ticket"), null));
        assertEquals(0, notifications());
    }

    @Test
    public void queryWithoutRegisteredRepaymentFails() {
        // destroy() runs first so that state left on the shared singleton by other tests does not
        // decide the outcome.
        GPCBridgeDispatcher.sharedInstance().destroy();
        // The one-element array lets the anonymous listener write the code back. No looper is
        // idled, so the assert needs onQueried to have run inside onQueryProducts.
        final int[] code = {0};
        GPCBridgeDispatcher.sharedInstance().onQueryProducts(new OnQueryProductsResultListener() {
            @Override
            public void onQueried(int result, JSONArray products, int extra) {
                code[0] = result;
            }
        });
        assertFalse(GPCBridgeDispatcher.sharedInstance().isRepaymentEnable());
        assertEquals(100102, code[0]);
    }
}
