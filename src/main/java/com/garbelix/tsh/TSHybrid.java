package com.garbelix.tsh;

import android.app.Activity;

import java.util.Map;

/**
 * Public face of the ticket service, handed out by OperationsSDK.ticketService(); every call goes
 * to the TSHybridKotlin module that OperationsSDK created and registered.
 */
public class TSHybrid {

    /**
     * Holds no state of its own. Each call is forwarded unchanged, so a null payload reaches
     * TSHybridKotlin, which accepts it.
     */
    private final TSHybridKotlin tsHybridKotlin;

    public TSHybrid(TSHybridKotlin tsHybridKotlin) {
        this.tsHybridKotlin = tsHybridKotlin;
    }

    public void showPanel(Activity activity) {
        tsHybridKotlin.showPanel(activity);
    }

    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        tsHybridKotlin.showPanelWithPayload(activity, payload);
    }

    /**
     * Same panel as showPanel, opened with the delete_account method as its deep link.
     */
    public void showClosingAccount(Activity activity) {
        tsHybridKotlin.showClosingAccount(activity);
    }

    public void showClosingAccountWithPayload(Activity activity, Map<String, String> payload) {
        tsHybridKotlin.showClosingAccountWithPayload(activity, payload);
    }

    public void closePanel() {
        tsHybridKotlin.closePanel();
    }
}
