/*
 * Base for the hybrid support entry points: it turns an incoming push payload, given either as a
 * string map or as a JSONObject, into a TSHNotificationConfig, broadcasts it, and then decides
 * whether to post a notification or hand it to in-game handling. Which notification factory is
 * used depends on readiness and on getType(). Readiness in turn depends on the shared compact
 * proxy set through setTSHCompactProxy. The appearance, in-game flag and repayment are mutable
 * fields set through the setters at the bottom. They are read later, so they must be set before a
 * push arrives to take effect.
 */
package com.syvitia.tsh.base

import tsh.hybrid.internal.broadcast.BroadcastSender
import tsh.hybrid.internal.helper.TSHSdkHelper
import tsh.hybrid.internal.notification.TSHActivityNotificationImpl
import tsh.hybrid.internal.notification.TSHNotificationFactory
import tsh.hybrid.internal.notification.TSHNotificationConfig
import tsh.hybrid.internal.notification.TSHDialogNotificationImpl
import tsh.hybrid.internal.notification.DefaultNotificationFactory

import android.app.Application
import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.core.IGGTSHVersion
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil

import org.json.JSONException
import org.json.JSONObject

abstract class BaseTSHybrid {

    companion object {
        const val TAG = "BaseTSHybrid"
        const val TYPE_ACTIVITY = "TYPE_ACTIVITY"
        const val TYPE_DIALOG = "TYPE_DIALOG"
    }

    fun getVersionName(): String = version.generalName

    /**
     * getVersionName above reads this field. That is fine because functions run only after
     * construction has initialised it.
     */
    val version = IGGTSHVersion("v1.6.1", 57)

    /**
     * Consulted only when the app is in the foreground and the broadcast was not accepted. In the
     * background a notification is posted regardless of this flag.
     */
    var enableNotificationsInGame = false
    var appearanceValue: IGGTSHybridAppearance? = null
    var repayment: IIGGRepayment? = null

    abstract fun getType(): String

    /**
     * Ready only when a proxy is registered and both ids are non-empty. For example, an IGG id of
     * "123" with a game id of "" gives false.
     */
    open fun isReady(): Boolean {
        TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() ?: return false

        val iggId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getIGGID()
        val gameId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getGameId()
        return !iggId.isNullOrEmpty() && !gameId.isNullOrEmpty()
    }

    /**
     * Any exception from the foreground check counts as background, which makes
     * didReceiveRemoteNotifications post a notification.
     */
    open fun isAppInForeground(application: Application): Boolean =
        try {
            SDKBackgroundUtil.isIGGSDKAppInForeground(application)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
            false
        }

    open fun destroy() {
        repayment?.destroy()
        repayment = null
    }

    open fun notification(application: Application, config: TSHNotificationConfig) {
        notificationFactory().show(context = application,
            tshNotificationConfig = config, appearance = appearanceValue)
    }

    /**
     * Builds a new factory on each call. When not ready, DefaultNotificationFactory is used
     * whatever getType() returns.
     */
    fun notificationFactory(): TSHNotificationFactory {
        return if (isReady()) {
            Log.d(TAG, "isReady")
            if (TYPE_DIALOG == getType()) {
                Log.d(TAG, "TSHDialogNotificationImpl")
                TSHDialogNotificationImpl()
            } else {
                Log.d(TAG, "TSHActivityNotificationImpl")
                TSHActivityNotificationImpl()
            }
        } else {
            Log.d(TAG, "DefaultNotificationFactory")
            DefaultNotificationFactory()
        }
    }

    open fun handleNotificationInGame(
        application: Application,
        config: TSHNotificationConfig,
    ) {
    }

    /**
     * Empty fields are left out of the payload. A JSON error is logged, and whatever was already
     * put is still sent. The Boolean from BroadcastSender.send is what
     * didReceiveRemoteNotifications uses to decide on in-game handling.
     */
    open fun notifyController(config: TSHNotificationConfig): Boolean {
        val data = JSONObject()
        try {
            if (!TextUtils.isEmpty(config.title)) data.put("title", config.title)
            if (!TextUtils.isEmpty(config.content)) data.put("content", config.content)
            if (!TextUtils.isEmpty(config.questionId)) data.put("question_id", config.questionId)
        } catch (e: Exception) {
            Log.e(TAG, "notifyController", e)
        }

        return BroadcastSender.send("ACTION_TSH_NOTIFICATION", data.toString())
    }

    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(compactProxy)
    }

    fun setUnreadMessageCountCallback(unreadMessageCountCallback: TSHUnreadMessageCountCallback) {
        TSHSdkHelper.sharedInstance().setUnreadMessageCountCallback(unreadMessageCountCallback)
    }

    /**
     * Only payloads containing "m_crm" are handled; anything else returns false. Here "m_crm" is a
     * JSON string that is parsed to find "id". If it is empty, has no id or is malformed,
     * questionId stays "". A null tshNotificationConfig yields icons of 0 and an empty launch
     * activity name.
     */
    fun didReceiveRemoteNotifications(
        application: Application,
        data: MutableMap<String, String>?,
        tshNotificationConfig: IGGTSHybirdNotificationConfig?,
    ): Boolean {
        Log.d(TAG, "didReceiveRemoteNotifications")
        if (data == null) return false
        if (data.containsKey("m_crm")) {
            val config = TSHNotificationConfig().apply {
                content = data["msg"]
                title = data["m_title"]
                smallIcon = tshNotificationConfig?.smallIcon ?: 0
                largeIcon = tshNotificationConfig?.largeIcon ?: 0
                launchActivityName = tshNotificationConfig?.launchActivityName ?: ""
            }

            val crm = data["m_crm"]
            var id = ""
            if (!TextUtils.isEmpty(crm)) {
                try {
                    val jsonObject = JSONObject(crm)
                    if (!jsonObject.isNull("id")) {
                        id = jsonObject.getString("id")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                }
            }

            config.questionId = id

            this.didReceiveRemoteNotifications(application, config)
            return true
        }

        return false
    }

    /**
     * Same flow for a JSONObject payload, but "m_crm" must be a nested object. If it holds a
     * string, getJSONObject throws, the error is logged and questionId stays "".
     */
    @Throws(JSONException::class)
    fun didReceiveRemoteNotifications(
        application: Application,
        data: JSONObject?,
        tshNotificationConfig: IGGTSHybirdNotificationConfig?,
    ): Boolean {
        if (data == null) return false
        if (data.has("m_crm")) {
            val config = TSHNotificationConfig().apply {
                if (!data.isNull("msg"))
                    content = data.getString("msg")
                if (!data.isNull("m_title"))
                    title = data.getString("m_title")
                smallIcon = tshNotificationConfig?.smallIcon ?: 0
                largeIcon = tshNotificationConfig?.largeIcon ?: 0
                launchActivityName = tshNotificationConfig?.launchActivityName ?: ""
            }

            var id = ""
            if (!data.isNull("m_crm")) {
                try {
                    val jsonObject = data.getJSONObject("m_crm")
                    if (!jsonObject.isNull("id")) {
                        id = jsonObject.getString("id")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                }
            }
            config.questionId = id

            this.didReceiveRemoteNotifications(application, config)
            return true
        }

        return false
    }

    /**
     * setApplication runs first so the helper holds the application before broadcasting and
     * showing. The broadcast is always sent before the foreground check.
     */
    open fun didReceiveRemoteNotifications(
        application: Application,
        config: TSHNotificationConfig,
    ) {
        TSHSdkHelper.sharedInstance().setApplication(application)

        val notifyControllerResult = notifyController(config)
        Log.d(TAG, "notifyControllerResult:$notifyControllerResult")
        // In the background a notification is always posted. In the foreground nothing more
        // happens once the broadcast is accepted; otherwise the optional notification and then the
        // in-game hook run.
        if (!isAppInForeground(application)) {
            notification(application, config)
        } else {
            if (!notifyControllerResult) {
                if (enableNotificationsInGame) {
                    notification(application, config)
                }
                // Exceptions from subclass overrides of the hook are logged rather than propagated
                // to the push receiver.
                try {
                    handleNotificationInGame(application, config)
                } catch (e: Exception) {
                    Log.e(TAG, "handleNotificationInGame", e)
                }

            }
        }
    }


    /**
     * Later passed to notifications and used by the dialog panels for their back and exit icons
     * and header colour.
     */
    fun setAppearance(appearance: IGGTSHybridAppearance?) {
        appearanceValue = appearance
    }

    fun setNotificationsEnabledInGame(notificationsEnabledInGame: Boolean) {
        this.enableNotificationsInGame = notificationsEnabledInGame
    }

    fun registerRepayment(repayment: IIGGRepayment) {
        this.repayment = repayment
    }
}
