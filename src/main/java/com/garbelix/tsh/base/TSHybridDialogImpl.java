/*
 * Drives the hybrid web dialog. Every show path hops onto the activity's UI thread and clears the
 * shared UploadFileManager. It then takes the back icon, exit icon and header colour from the
 * inherited appearanceValue, each null when none is set, and asks
 * TSHybridWebViewDialogControllerSingleton to open a panel of a chosen TSHType. The returned
 * controller is kept in dialogController, which show, hide, activity results and permission
 * results reach only while it is non-null; closePanel clears it. TICKETS panels carry a deep link
 * as JSON, detail panels carry an id, and intents pick the type from their extras.
 */
package com.garbelix.tsh.base;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.base.BaseAppearance;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.util.LogUtils;
import com.syvitia.tsh.bean.TSHType;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.bridge.GPCFraudRepayment;
import com.garbelix.tsh.ui.TSHybridWebViewDialogController;
import com.garbelix.tsh.ui.TSHybridWebViewDialogControllerSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TSHybridDialogImpl extends BaseTSHybrid {

    private static final String TAG = "TSHybrid";
    /**
     * Assigned on the UI thread by each show path and set to null by closePanel; while null, every
     * forwarder here silently does nothing.
     */
    private TSHybridWebViewDialogController dialogController;

    /**  關閉視圖 */
    public void closePanel() {
        // Cleared before the singleton closes the panel, so later show, hide or result calls stop
        // reaching the closed controller.
        dialogController = null;
        TSHybridWebViewDialogControllerSingleton.INSTANCE.closePanel();
    }

    public void destroy() {
        // Destroys the bridge dispatcher and detaches this instance from the singleton, but leaves
        // dialogController and any open panel as they are.
        GPCBridgeDispatcher.sharedInstance().destroy();
        TSHybridDialogSingleton.INSTANCE.setInstance(null);
    }

    public GPCFraudRepayment getRepayment() {
        return GPCBridgeDispatcher.sharedInstance().getGPCFraudRepayment();
    }

    public final void hide(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check happens when the Runnable runs, so a panel closed before then is
                // simply skipped.
                if (dialogController != null)
                    dialogController.hide();
            }
        });
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on the caller's thread, unlike show and hide.
        if (dialogController != null) {
            dialogController.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void onNewIntent(Activity activity, Intent intent) {
        LogUtils.d(TAG, "showPanel with intent");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tshDialogType = intent.getStringExtra("KEY_TSH_DIALOG");
                String ticketId = intent.getStringExtra("TICKET_DETAIL_ID");
                // An intent without KEY_TSH_DIALOG opens nothing and leaves dialogController
                // unchanged.
                if(tshDialogType != null){
                    TSHType tshType = TSHType.LIST;
                    // Unknown values and SHOW_TICKETS_LIST keep the LIST default; for example
                    // SHOW_REPAYMENT gives REPAYMENT and SHOW_TICKETS gives TICKETS.
                    switch (tshDialogType){
                        case "SHOW_TICKET_DETAIL":
                            tshType = TSHType.TICKET_DETAIL;
                            break;
                        case "SHOW_REPAYMENT":
                            tshType = TSHType.REPAYMENT;
                            break;
                        case "SHOW_TICKETS_LIST":
                            break;
                        case "SHOW_TICKETS":
                            tshType = TSHType.TICKETS;
                            break;
                    }
                    LogUtils.d(TAG, "TSHType:" + tshType);
                    UploadFileManager.Companion.sharedInstance().clear();
                    Integer backBtnIcon = appearanceValue != null ? appearanceValue.getBackBtnIcon() : null;
                    Integer exitBtnIcon = appearanceValue != null ? appearanceValue.getExitBtnIcon() : null;
                    // The TICKET_DETAIL_ID extra is passed whatever type was chosen, and may be
                    // null; no deep link or payload goes with an intent.
                    dialogController = TSHybridWebViewDialogControllerSingleton.INSTANCE.showPanel(activity, tshType, backBtnIcon, exitBtnIcon,
                            appearanceValue != null ? appearanceValue.getHeaderBackgroundColor() :null,
                            ticketId, null, null);
                }
            }
        });
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (dialogController != null) {
            dialogController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void registerRepayment(Object repayment) {
        GPCBridgeDispatcher.sharedInstance().registerRepayment(repayment);
    }

    public final void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogController != null)
                    dialogController.show();
            }
        });
    }

    public void showClosingAccount(Activity activity) {
        LogUtils.i(TAG, "showClosingAccount");
        Map<String, String> closingAccountMap = new HashMap<String, String>();
        // In showPanelWithPayload the deep link becomes the JSON {"method":"delete_account"},
        // opening the TICKETS panel with an empty payload map.
        closingAccountMap.put("method", "delete_account");
        showPanel(activity, closingAccountMap);
    }

    public void showClosingAccountWithPayload(Activity activity, Map<String, String> payload) {
        LogUtils.i(TAG, "showClosingAccountWithPayload");
        Map<String, String> closingAccountMap = new HashMap<String, String>();
        closingAccountMap.put("method", "delete_account");
        showPanelWithPayload(activity, closingAccountMap, payload);
    }

    public final void showPanel(Activity activity) {
        // An empty deep-link map yields no JSON, so this opens the plain TICKETS panel with an
        // empty payload.
        showPanel(activity, new HashMap<String, String>());
    }

    public final void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        showPanelWithPayload(activity, new HashMap<String, String>(), payload);
    }

    public void showTicketPanel(Activity activity, String ticketDetailId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UploadFileManager.Companion.sharedInstance().clear();
                Integer backBtnIcon = appearanceValue != null ? appearanceValue.getBackBtnIcon() : null;
                Integer exitBtnIcon = appearanceValue != null ? appearanceValue.getExitBtnIcon() : null;
                // Unlike the TICKETS panels, this passes null for both the deep link and the
                // payload rather than an empty map.
                dialogController = TSHybridWebViewDialogControllerSingleton.INSTANCE.showPanel(activity, TSHType.TICKET_DETAIL, backBtnIcon, exitBtnIcon,
                        appearanceValue != null ? appearanceValue.getHeaderBackgroundColor() : null,
                        ticketDetailId , null, null);
            }
        });
    }

    public void showTicketPanelWithPayload(Activity activity,  String ticketDetailId, Map<String, String> payload) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UploadFileManager.Companion.sharedInstance().clear();
                Integer backBtnIcon = appearanceValue != null ? appearanceValue.getBackBtnIcon() : null;
                Integer exitBtnIcon = appearanceValue != null ? appearanceValue.getExitBtnIcon() : null;
                dialogController = TSHybridWebViewDialogControllerSingleton.INSTANCE.showPanel(activity, TSHType.TICKET_DETAIL, backBtnIcon, exitBtnIcon,
                        appearanceValue != null ? appearanceValue.getHeaderBackgroundColor() : null,
                        ticketDetailId , null, payload);
            }
        });
    }

    public final void showPanel(final Activity activity, final Map<String, String> deepLinkMap) {
        showPanelWithPayload(activity, deepLinkMap, null);
    }

    public final void showPanelWithPayload(final Activity activity, final Map<String, String> deepLinkMap, final Map<String, String> payload) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deepLinkJson = null;
                try {
                    // A null or empty map leaves deepLinkJson null. Each entry becomes a string
                    // field, so the map method=delete_account becomes {"method":"delete_account"}.
                    if (deepLinkMap != null && !deepLinkMap.isEmpty()) {
                        JSONObject deepLinkJsonObject = new JSONObject();
                        for (String key : deepLinkMap.keySet()) {
                            deepLinkJsonObject.put(key, deepLinkMap.get(key));
                        }
                        deepLinkJson = deepLinkJsonObject.toString();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                UploadFileManager.Companion.sharedInstance().clear();
                Integer backBtnIcon = appearanceValue != null ? appearanceValue.getBackBtnIcon() : null;
                Integer exitBtnIcon = appearanceValue != null ? appearanceValue.getExitBtnIcon() : null;

                // Copying into a new HashMap turns a null payload into an empty map and keeps the
                // controller from holding the caller's map.
                Map<String, String> finalMap = new HashMap<>();
                if(payload != null){
                    finalMap.putAll(payload);
                }
                dialogController = TSHybridWebViewDialogControllerSingleton.INSTANCE.showPanel(activity, TSHType.TICKETS, backBtnIcon, exitBtnIcon,
                        appearanceValue != null ? appearanceValue.getHeaderBackgroundColor() :null,
                        null, deepLinkJson, finalMap);
            }
        });
    }

    @Override
    public String getType() {
        return "TYPE_DIALOG";
    }
}
