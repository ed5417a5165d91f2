package tsh.hybrid.internal.dialog

import android.app.Activity
import android.content.Intent
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.EventHub
import com.garbelix.util.LogUtils
import com.syvitia.sdk.IGGURLBundle
import com.syvitia.tsh.bean.TSHType

/**
 * The IGG ticket panel: a full-screen web view dialog (the garbelix ticket dialog's base) that
 * loads the customer-service page, with the session's SSO token, from IGGURLBundle.
 */
class TSHDialogController(activity: Activity) : BaseWebViewDialog(activity, R.style.FullScreen) {

    /**
     * Set by createController before show. It picks the query suffix in load.
     */
    var type: TSHType = TSHType.TICKETS
    var questionId: String? = null

    override fun getModuleName(): String = MODULE_NAME

    /**
     * Home and reload both fetch a fresh URL and token instead of reloading the current page.
     */
    override fun homepage() {
        load()
    }

    override fun reLoad() {
        load()
    }

    /**
     * The URL bundle always answers with a URL (token-less when the token request failed), so the
     * page loads either way; it is loaded back on the host's UI thread. The type picks the page
     * with the method (and question id) that the com.garbelix ticket builders put on the query.
     */
    override fun load() {
        IGGURLBundle.sharedInstance().serviceURL { error, serviceUrl ->
            host?.runOnUiThread {
                // The error is only logged, and the page still loads with the URL given.
                if (error.isOccurred) {
                    LogUtils.e(TAG, "get web sso token error.$error")
                }
                // For example, TICKET_DETAIL with question id 77 appends
                // "&question_id=77&method=detail". TICKETS and other types append nothing.
                val url = serviceUrl + when (type) {
                    TSHType.LIST -> "&method=list"
                    TSHType.REPAYMENT -> "&method=repayment"
                    TSHType.TICKET_DETAIL -> "&question_id=$questionId&method=detail"
                    else -> ""
                }
                LogUtils.d(TAG, "web url:$url type:$type questionId:$questionId")
                // The web view is shown before the load starts.
                showWebView()
                webView?.loadUrl(url, commonHeaders)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The page's JS handler gets activity results only through this call, and only when a
        // handler exists.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Permission results reach the page's JS handler only through this call.
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        const val TAG = "TSHDialogController"
        const val MODULE_NAME = "IGGTSH"

        /**
         * Opens a new panel on the activity; icons of 0 and an empty color keep the defaults.
         */
        @JvmStatic
        @JvmOverloads
        fun createController(
            activity: Activity,
            type: TSHType,
            backBtnIcon: Int?,
            exitBtnIcon: Int?,
            headerBackgroundColor: String?,
            questionId: String? = null,
        ): TSHDialogController {
            val dialog = TSHDialogController(activity)
            val config = BaseWebViewDialog.Companion.Config().apply {
                // Only 0 keeps the default icon. A null icon is passed on as null.
                if (backBtnIcon != 0) this.backBtnBackground = backBtnIcon
                if (exitBtnIcon != 0) this.exitBtnBackground = exitBtnIcon
                if (!headerBackgroundColor.isNullOrEmpty()) this.headerBackgroundColor = headerBackgroundColor
            }
            dialog.type = type
            dialog.questionId = questionId
            // Everything the panel reads is set before show.
            dialog.setConfig(config)
            dialog.setHostActivity(activity)
            dialog.show()
            return dialog
        }

        /**
         * Like the garbelix panel, the open dialog closes on the "ACTION_PANEL_CLOSE" event with
         * its module name.
         */
        @JvmStatic
        fun close() {
            // Closes whichever panel of this module is open, not one particular instance.
            EventHub.postEvent("ACTION_PANEL_CLOSE", MODULE_NAME)
        }
    }
}
