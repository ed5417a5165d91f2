package com.garbelix.primemembership.extended;

import android.app.Activity;

import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;
import com.garbelix.webapp.extended.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Prime membership runs in its own screen, PrimeMembershipWebViewController, which builds the page
 * address from the user and a fresh SSO token; the header keeps the SDK's own look.
 */
public class PrimeMembershipImpl implements PrimeMembership {

    public PrimeMembershipImpl(WebApp webApp) {
        // The shared web app only registers "prime" for pushes; the page does not go through it.
    }

    @Override
    public void showPanel(Activity activity) {
        // A null payload becomes an empty map in showPanelWithPayload.
        showPanelWithPayload(activity, null);
    }

    @Override
    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        // The payload is copied, so later changes by the caller do not reach the page, and null
        // becomes an empty map, so the controller never receives null.
        PrimeMembershipWebViewController.showPanel(activity, 0, 0, null,
                payload == null ? new HashMap<String, String>() : new HashMap<>(payload));
    }
}
