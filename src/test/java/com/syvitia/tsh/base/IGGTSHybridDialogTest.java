package com.syvitia.tsh.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import tsh.hybrid.internal.dialog.TSHDialogController;

/** showPanel opens the ticket dialog on the game's service page; closePanel closes it. */
@RunWith(RobolectricTestRunner.class)
public class IGGTSHybridDialogTest {

    @After
    public void tearDown() {
        SdkModules.stop();
    }

    @Test
    public void showPanelLoadsServicePageAndClosePanelClosesIt() throws Exception {
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGTSHybridDialog.Companion.sharedInstance().showPanel(activity);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TSHDialogController && dialog.isShowing());
        ShadowWebView web = shadowOf(((TSHDialogController) dialog).getWebView());
        SdkModules.await(() -> web.getLastLoadedUrl() != null);
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.contains("/game/service/" + SdkModules.GAME_ID + "?mobile=1&login=1"));

        IGGTSHybridDialog.Companion.sharedInstance().closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
