/*
 * Every show call funnels into the private showPanelWithPayload, which clears the shared
 * UploadFileManager, turns the deep link map into JSON and hands the appearance icons, header
 * colour and payload to TSHybridWebViewController. The closing-account variants differ only by a
 * fixed deep link with method delete_account. Remote pushes are claimed only when their web app
 * key equals WEB_APP_ID. Web app data and the notice hub are enabled for every payload, and
 * posting a notification is passed on to the shared web app.
 */
package com.garbelix.tsh

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import com.garbelix.operations.base.OperationsSDKBaseModule
import com.garbelix.operations.notification.NotificationConfig
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.tsh.ui.TSHybridWebViewController
import com.garbelix.webapp.extended.WebApp
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import org.json.JSONObject

/**
 * The ticket service as an Operations SDK module: opens the ticket activity, and takes the pushes
 * addressed to the "ticket" web app, whose notifications the shared web app posts.
 */
class TSHybridKotlin(private val webApp: WebApp) : OperationsSDKBaseModule() {

    /**
     * Read on each show; while it is null, the back icon, exit icon and header colour passed on
     * are all null.
     */
    var appearance: IGGTSHybridAppearance? = null

    fun showPanel(activity: Activity) {
        showPanelWithPayload(activity, null, null)
    }

    fun showPanelWithPayload(activity: Activity, payload: Map<String, String>?) {
        showPanelWithPayload(activity, null, payload)
    }

    fun showClosingAccount(activity: Activity) {
        // The page then gets PARAMS {"method":"delete_account"}.
        showPanelWithPayload(activity, mapOf("method" to "delete_account"), null)
    }

    fun showClosingAccountWithPayload(activity: Activity, payload: Map<String, String>?) {
        showPanelWithPayload(activity, mapOf("method" to "delete_account"), payload)
    }

    /**
     * The deep link map goes to the page as the PARAMS JSON (null when empty); the payload is
     * copied.
     */
    private fun showPanelWithPayload(activity: Activity, deepLinkMap: Map<String, String>?, payload: Map<String, String>?) {
        UploadFileManager.sharedInstance().clear()
        val params = if (deepLinkMap.isNullOrEmpty()) null else JSONObject(deepLinkMap).toString()
        // A null payload gives an empty map, never null, so the controller always receives a map.
        val finalMap = HashMap<String, String?>()
        if (payload != null) {
            finalMap.putAll(payload)
        }
        TSHybridWebViewController.showPanel(activity, appearance?.backBtnIcon, appearance?.exitBtnIcon,
            appearance?.headerBackgroundColor, params, finalMap)
    }

    fun closePanel() {
        TSHybridWebViewController.closePanel()
    }

    override fun enableDidReceiveRemoteNotifications(payload: Map<String, String>): Boolean {
        // TextUtils.equals compares null safely, so a payload without the web app key gives false
        // instead of throwing, and only "ticket" pushes are taken.
        return TextUtils.equals(WEB_APP_ID, payload[KEY_WEB_APP])
    }

    override fun enableNotifyWebAppData(payload: Map<String, String>): Boolean = true

    override fun enableTriggerNoticeHub(payload: Map<String, String>): Boolean = true

    override fun notification(application: Application, notificationConfig: NotificationConfig) {
        webApp.notification(application, notificationConfig)
    }

    companion object {
        const val WEB_APP_ID = "ticket"
    }
}
