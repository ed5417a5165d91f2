package com.garbelix.operations.migrate.utils.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.bridge.GPCFraudRepayment;
import com.garbelix.tsh.bridge.OnBridgeRepaymentInitListener;
import com.garbelix.tsh.bridge.OnQueryProductsResultListener;
import com.garbelix.util.LogUtils;

/**
 * Repayment (pending instalments bought again from a web page) for the Operations SDK pages. The
 * game registers its repayment object; the work is done by the ticket service's bridge
 * dispatcher, which the pages and the ticket service share.
 */
public class RepaymentModule implements Module {

    private static final String TAG = "RepaymentModule";

    /**
     * All state is in the dispatcher's shared instance, so every RepaymentModule sees the same
     * registration.
     */
    public boolean isRepaymentEnable() {
        return GPCBridgeDispatcher.sharedInstance().isRepaymentEnable();
    }

    /**
     * Commits purchases left over from an earlier session once the user has logged in.
     */
    public GPCFraudRepayment getCommitter() {
        return GPCBridgeDispatcher.sharedInstance().getGPCFraudRepayment();
    }

    /**
     * repayment is the game's repayment object (the GPC SDK's GPCRepayment).
     */
    public void registerRepayment(Activity activity, Object repayment) {
        // Only the activity is logged; the dispatcher is given the repayment object alone.
        LogUtils.i(TAG, "registerRepayment from " + activity);
        GPCBridgeDispatcher.sharedInstance().registerRepayment(repayment);
    }

    public void destroyRepayment() {
        // Tears down the shared dispatcher, which the ticket service also uses.
        GPCBridgeDispatcher.sharedInstance().destroy();
    }

    public void init(Activity activity, OnBridgeRepaymentInitListener listener) {
        GPCBridgeDispatcher.sharedInstance().init(activity, listener);
    }

    /**
     * Pass the host activity's onActivityResult through unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GPCBridgeDispatcher.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onQueryProducts(OnQueryProductsResultListener listener) {
        GPCBridgeDispatcher.sharedInstance().onQueryProducts(listener);
    }

    public void onRepay(String productId) {
        GPCBridgeDispatcher.sharedInstance().onRepay(productId);
    }

    /**
     * Every lifecycle callback is empty; nothing here depends on init or on the game, session or
     * IGX ids.
     */
    @Override
    public void onPreInit(Context context, Configuration config) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
    }

    /**
     * The game's registration outlives a re-init; it ends with unregisterRepayment.
     */
    @Override
    public void onDestroy() {
    }
}
