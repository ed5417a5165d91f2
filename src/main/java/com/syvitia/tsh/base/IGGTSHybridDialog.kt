/*
 * Dialog-based singleton variant. Its type is TYPE_DIALOG, so the base class picks
 * TSHDialogNotificationImpl once ready. Each way of opening a panel runs on the activity's UI
 * thread. It prepares the controller factory and then stores the created controller, and the
 * activity-callback, hide and show methods forward to that controller. closePanel drops the
 * controller reference, and destroy also resets the singleton so the next sharedInstance builds a
 * new object.
 */
package com.syvitia.tsh.base

import tsh.hybrid.internal.dialog.TSHDialogController
import tsh.hybrid.internal.factory.TSHDialogControllerFactory

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log

import com.syvitia.tsh.bean.TSHType

class IGGTSHybridDialog : BaseTSHybrid() {

    companion object {
        const val TAG = "IGGTSHybrid"
        /**
         * Cleared in destroy, so a later sharedInstance call creates a new instance with default
         * settings.
         */
        private var instance: IGGTSHybridDialog? = null

        @Synchronized
        fun sharedInstance(): IGGTSHybridDialog {
            if (instance == null)
                instance = IGGTSHybridDialog()

            return instance!!
        }
    }

    /**
     * Null until a panel is opened and after closePanel. The forwarding methods do nothing while
     * it is null. It is assigned inside runOnUiThread, so when a caller is off the UI thread the
     * new value appears only once the posted block runs.
     */
    private var dialogController: TSHDialogController? = null
    override fun getType(): String {
        return TYPE_DIALOG
    }

    /**
     * show dialog corresponding to [Activity.onNewIntent] result
     */
    fun onNewIntent(activity: Activity, intent: Intent) {
        Log.d(TAG, "showPanel with intent")
        activity.runOnUiThread {
            // If this extra is missing, the intent is ignored. The ticket id may be null and is
            // passed through as it is.
            val name = intent.getStringExtra("KEY_TSH_DIALOG")
            val questionId = intent.getStringExtra("TICKET_DETAIL_ID")

            if (name != null) {
                // Unrecognised names fall back to LIST. For example, "SHOW_REPAYMENT" gives
                // REPAYMENT and "OTHER" gives LIST.
                var type = TSHType.LIST
                if (name == "SHOW_TICKET_DETAIL") {
                    type = TSHType.TICKET_DETAIL
                } else if (name == "SHOW_REPAYMENT") {
                    type = TSHType.REPAYMENT
                } else if (name == "SHOW_TICKETS_LIST") {
                    type = TSHType.LIST
                } else if (name == "SHOW_TICKETS") {
                    type = TSHType.TICKETS
                }

                Log.d(TAG, "TSHType:$type")
                // prepare
                TSHDialogControllerFactory.sharedInstance().prepare()
                // create
                dialogController = TSHDialogController.createController(
                    activity,
                    type,
                    appearanceValue?.backBtnIcon,
                    appearanceValue?.exitBtnIcon,
                    appearanceValue?.headerBackgroundColor,
                    questionId
                )
            }
        }
    }

    /**
     * Opens the TICKETS view with no ticket id.
     */
    fun showPanel(activity: Activity) {
        activity.runOnUiThread {
            // prepare
            TSHDialogControllerFactory.sharedInstance().prepare()

            // create
            dialogController = TSHDialogController.createController(
                activity,
                TSHType.TICKETS,
                appearanceValue?.backBtnIcon,
                appearanceValue?.exitBtnIcon,
                appearanceValue?.headerBackgroundColor
            )
        }
    }

    /**
     * Opens TICKET_DETAIL for the given ticket id.
     */
    fun showTicketPanel(activity: Activity, ticketId: String) {
        activity.runOnUiThread {
            // prepare
            TSHDialogControllerFactory.sharedInstance().prepare()

            // create
            dialogController = TSHDialogController.createController(
                activity,
                TSHType.TICKET_DETAIL,
                appearanceValue?.backBtnIcon,
                appearanceValue?.exitBtnIcon,
                appearanceValue?.headerBackgroundColor,
                ticketId
            )
        }
    }

    /**
     * proxy [Activity.onActivityResult]
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        dialogController?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * proxy [Activity.onRequestPermissionsResult]
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        dialogController?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * [Dialog.hide]
     */
    fun hide(activity: Activity) {
        activity.runOnUiThread {
            dialogController?.hide()
        }
    }

    /**
     * [Dialog.show]
     */
    fun show(activity: Activity) {
        activity.runOnUiThread {
            dialogController?.show()
        }
    }

    /**
     * The reference is cleared before the close call, so later hide, show and result calls become
     * no-ops until a panel is opened again.
     */
    fun closePanel() {
        dialogController = null
        TSHDialogController.close()
    }

    /**
     * The base call releases the repayment before the singleton reference is dropped.
     */
    override fun destroy() {
        super.destroy()
        instance = null
    }
}
