/*
 * Public entry point that forwards each call to the instance held by
 * TSHybridDialogSingleton.INSTANCE, fetched again through get() on every call rather than cached.
 * Panel, closing-account, appearance and callback calls go to that instance. The repayment getter
 * and register go straight to the shared GPCBridgeDispatcher, and setDialogModuleEnable goes to
 * the singleton holder itself. onNewIntent and onRequestPermissionsResult are static, so an
 * activity can relay its callbacks without holding a TSHybridDialog.
 */
package com.garbelix.tsh.base;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.tsh.TSHUnreadMessageCountCallback;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.bridge.GPCFraudRepayment;

import java.util.Map;

public class TSHybridDialog {

    public static void onNewIntent(Activity activity, Intent intent) {
        TSHybridDialogSingleton.INSTANCE.get().onNewIntent(activity, intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TSHybridDialogSingleton.INSTANCE.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     *  關閉視圖
     */
    public void closePanel() {
        TSHybridDialogSingleton.INSTANCE.get().closePanel();
    }

    public void destroy() {
        TSHybridDialogSingleton.INSTANCE.get().destroy();
    }

    /**
     * Reads from the dispatcher directly, so the result does not depend on the singleton's current
     * instance.
     */
    public GPCFraudRepayment getRepayment() {
        return GPCBridgeDispatcher.sharedInstance().getGPCFraudRepayment();
    }

    public void registerRepayment(Object repayment) {
        GPCBridgeDispatcher.sharedInstance().registerRepayment(repayment);
    }

    public void setAppearance(IGGTSHybridAppearance appearance) {
        TSHybridDialogSingleton.INSTANCE.get().setAppearance(appearance);
    }

    /**
     * Goes to the holder, not to the instance returned by get().
     */
    public void setDialogModuleEnable(Boolean enable){
        TSHybridDialogSingleton.INSTANCE.setDialogModuleEnable(enable);
    }

    public void setUnreadMessageCountCallback(TSHUnreadMessageCountCallback callback) {
        TSHybridDialogSingleton.INSTANCE.get().setUnreadMessageCountCallback(callback);
    }

    public void showClosingAccount(Activity activity) {
        TSHybridDialogSingleton.INSTANCE.get().showClosingAccount(activity);
    }

    public void showClosingAccountWithPayload(Activity activity, Map<String, String> payload) {
        TSHybridDialogSingleton.INSTANCE.get().showClosingAccountWithPayload(activity, payload);
    }

    public void showPanel(Activity activity) {
        TSHybridDialogSingleton.INSTANCE.get().showPanel(activity);
    }

    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        TSHybridDialogSingleton.INSTANCE.get().showPanelWithPayload(activity, payload);
    }

    public void showTicketPanel(Activity activity, String ticketDetailId) {
        TSHybridDialogSingleton.INSTANCE.get().showTicketPanel(activity,ticketDetailId);
    }

    public void showTicketPanelWithPayload(Activity activity, String ticketDetailId, Map<String, String> payload) {
        TSHybridDialogSingleton.INSTANCE.get().showTicketPanelWithPayload(activity, ticketDetailId, payload);
    }


    public void showPanel(Activity activity, Map<String, String> map) {
        TSHybridDialogSingleton.INSTANCE.get().showPanel(activity, map);
    }

    /**
     * deepLinkMap is turned into JSON; the parameters come in the same order as
     * TSHybridDialogImpl.showPanelWithPayload.
     */
    public void showPanelWithPayload(Activity activity, Map<String, String> deepLinkMap, Map<String, String> payload) {
        TSHybridDialogSingleton.INSTANCE.get().showPanelWithPayload(activity, deepLinkMap, payload);
    }
}
