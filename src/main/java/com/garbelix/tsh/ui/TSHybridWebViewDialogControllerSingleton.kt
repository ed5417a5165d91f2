package com.garbelix.tsh.ui

import android.app.Activity
import android.text.TextUtils
import com.garbelix.operations.utils.EventHub
import com.garbelix.tsh.ui.TSHybridWebViewDialogController.Companion.TSHDialogConfig
import com.syvitia.tsh.bean.TSHType

/**
 * Opens the ticket dialog the way RepaymentWebViewDialogController.showPanel opens the repayment
 * one: new dialog, config, host activity, show.
 */
object TSHybridWebViewDialogControllerSingleton {

    fun showPanel(
        activity: Activity,
        type: TSHType,
        backBtnBackground: Int?,
        exitBtnBackground: Int?,
        headerBackgroundColor: String?,
        ticketId: String?,
        deepLinkJson: String?,
        payload: Map<String, String>?
    ): TSHybridWebViewDialogController {
        val dialog = TSHybridWebViewDialogController(activity)
        val config = TSHDialogConfig().apply {
            this.type = type
            this.ticketId = ticketId
            this.paramsStr = deepLinkJson
            this.payload = payload
            // A value of 0 leaves the config's default in place. Null and any other value are
            // copied.
            if (backBtnBackground == null || backBtnBackground != 0)
                this.backBtnBackground = backBtnBackground
            if (exitBtnBackground == null || exitBtnBackground != 0)
                this.exitBtnBackground = exitBtnBackground
            // A null or empty colour keeps the default header colour.
            if (!TextUtils.isEmpty(headerBackgroundColor))
                this.headerBackgroundColor = headerBackgroundColor
        }
        dialog.setConfig(config)
        // Config and host are set before show() so they are in place when the dialog appears.
        dialog.setHostActivity(activity)
        dialog.show()
        return dialog
    }

    /**
     * Like the activity, the open dialog closes on the "ACTION_PANEL_CLOSE" event with its module name.
     */
    fun closePanel() {
        EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
    }
}
