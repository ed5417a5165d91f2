/*
 * Drives IGGTSHybridDialog under Robolectric. Each test starts the SDK modules, marks init
 * finished, builds a real Activity, opens a panel and reads back what the dialog's WebView loaded
 * or evaluated. The dialog is a TSHDialogController found through ShadowDialog. The URL appears
 * only after the dialog, so loadedUrl idles the main looper and then waits until the WebView
 * shadow reports one. The push test decodes the JavaScript call sent to the page and checks the
 * handler name and the ticket id it carries.
 */
package com.syvitia.tsh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.utils.modules.ModulesManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import tsh.hybrid.internal.dialog.TSHDialogController;

/**
 * showPanel opens the ticket dialog on the game's service page, showTicketPanel and a notification
 * tap on the ticket's detail page; closePanel closes it; a CRM push in the foreground reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGTSHybridDialogTest {

    @After
    public void tearDown() {
        // An open panel listens on EventHub until it is destroyed; later pushes must not reach it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ((TSHDialogController) dialog).onDestroy();
        }
        SdkModules.stop();
    }

    @Test
    public void showPanelLoadsServicePageAndClosePanelClosesIt() throws Exception {
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGTSHybridDialog.Companion.sharedInstance().showPanel(activity);
        // Idling lets queued main-thread work, such as showing the dialog, run before the dialog
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TSHDialogController && dialog.isShowing());
        ShadowWebView web = shadowOf(((TSHDialogController) dialog).getWebView());
        // The URL is set after the dialog appears, so the test polls for it before reading it.
        SdkModules.await(() -> web.getLastLoadedUrl() != null);
        String url = web.getLastLoadedUrl();
        // The URL doubles as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.contains("/game/service/" + SdkModules.GAME_ID + "?mobile=1&login=1"));

        IGGTSHybridDialog.Companion.sharedInstance().closePanel();
        // The looper is idled again so any dismissal posted to the main thread runs before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private String loadedUrl() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // It reads the most recently shown dialog, so after onNewIntent it picks up the reloaded
        // page.
        ShadowWebView web = shadowOf(((TSHDialogController) ShadowDialog.getLatestDialog()).getWebView());
        SdkModules.await(() -> web.getLastLoadedUrl() != null);
        return web.getLastLoadedUrl();
    }

    @Test
    public void ticketPanelAndItsNotificationTapOpenTheTicketDetail() throws Exception {
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGTSHybridDialog.Companion.sharedInstance().showTicketPanel(activity, "Q-9001");
        String url = loadedUrl();
        assertTrue(url, url.contains("/game/service/" + SdkModules.GAME_ID + "?mobile=1&login=1"));
        // The ticket id and method=detail come after the service-page query, so the URL ends with
        // them.
        assertTrue(url, url.endsWith("&question_id=Q-9001&method=detail"));

        // A notification tap arrives as an intent with KEY_TSH_DIALOG set to SHOW_TICKET_DETAIL
        // and the ticket id in TICKET_DETAIL_ID, and the panel must then load the detail page for
        // Q-9002.
        IGGTSHybridDialog.Companion.sharedInstance().onNewIntent(activity, new Intent()
                .putExtra("KEY_TSH_DIALOG", "SHOW_TICKET_DETAIL").putExtra("TICKET_DETAIL_ID", "Q-9002"));
        url = loadedUrl();
        assertTrue(url, url.endsWith("&question_id=Q-9002&method=detail"));
    }

    @Test
    public void crmPushInTheForegroundReachesTheOpenPanel() throws Exception {
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGTSHybridDialog.Companion.sharedInstance().showPanel(activity);
        // The call waits for the page load so the panel is ready before the push arrives; the
        // returned URL is not needed.
        loadedUrl();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // This process is marked as foreground, so the push is expected to reach the open panel.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        Map<String, String> push = new HashMap<>();
        push.put("m_crm", "{\"id\":\"Q-9001\"}");
        push.put("m_title", "Support");
        push.put("msg", "Your ticket has a reply");

        // No config is passed, since the push is expected to go to the panel in the foreground.
        assertTrue(IGGTSHybridDialog.Companion.sharedInstance().didReceiveRemoteNotifications(app, push, null));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(((TSHDialogController) ShadowDialog.getLatestDialog()).getWebView()).getLastEvaluatedJavascript();
        // The script carries its argument as one single-quoted string, and the text between the
        // first and last quote is the encoded call.
        String payload = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
        // Decoding runs as Base64 without line wraps, then URL decoding, and yields JSON with
        // handler and parameter keys.
        JSONObject call = new JSONObject(URLDecoder.decode(new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8), "UTF-8"));
        assertEquals("OPS.DidReceivedRemoteNotification", call.getString("handler"));
        // parameter.data is itself a JSON string, so it is parsed a second time; the CRM id
        // arrives in it as question_id.
        assertEquals("Q-9001", new JSONObject(call.getJSONObject("parameter").getString("data")).getString("question_id"));
    }
}
