/*
 * Loads a named app config, reads compliance settings from it, asks real-name verification for the
 * player's state, and reports exactly one outcome (postponing, guest, adult or minor) to a
 * listener, with restrictions built from the config. check() creates a config service and a
 * ListenerDispatcher. A freshly loaded config or a stored backup is passed to handleConfig, which
 * parses it and then requests the verification state. Each check owns a FailbackLog that records,
 * for the config and the real-name result, whether the latest data or a backup time was used. When
 * any backup was used, the dispatcher follows the outcome callback with didFailback carrying that
 * log as JSON text. setConfigName only affects check calls made after it.
 */
package com.syvitia.sdk.compliance

import android.content.Context

import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.bean.IGGAppConfigBackup
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestrictionText
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestrictionText
import com.syvitia.sdk.compliance.support.ComplianceDefaults
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionText
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.realname.helper.RealNameVerification
import com.syvitia.sdk.service.IGGAppConfigService
import com.syvitia.sdk.utils.factory.MiscFactory
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * The IGGCompliance class provides APIs for managing
 * compliance events based on App config.
 */
class IGGCompliance {

    /**
     * The interface that receives check result for all
     * callback states. Notifies the Compliance status to
     * developer by it.
     */
    interface IGGComplianceClearListener {

        /**
         * Called when the parsed config's top-level on flag is false; the status then has every
         * restriction and verification flag off and the mode set to MODE_GRACEFULLY.
         */
        fun onPostponing(status: IGGComplianceStatus)

        /**
         * Called for every verification state other than IGGRealNameVerificationAuthorized;
         * restrictions are null unless guest restriction is enabled in the config.
         */
        fun onGuest(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * Called when the state is authorized and the result does not mark the player as a minor;
         * no restrictions are built for this case.
         */
        fun onAdult(status: IGGComplianceStatus)

        /**
         * Called for authorized minors; restrictions and the status timestamp are only filled when
         * minors restriction is enabled.
         */
        fun onMinor(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * The status and restrictions passed here always come from ComplianceDefaults, not from
         * any partly built check result.
         */
        fun onError(ex: IGGException, status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions)

        /**
         * Called only after one of the outcome callbacks, and only when backup config or a cached
         * verification result was used; the argument is the JSON text of the failback log.
         */
        fun didFailback(log: String)
    }

    /**
     * Shared by the panel methods and by check, so all of them work through the same verification
     * helper.
     */
    private val realNameVerification: RealNameVerification = MiscFactory.getRealNameVerification()
    /**
     * Read when check starts loading, so a later setConfigName call does not change a load already
     * in progress.
     */
    private var configName = CONFIG_NAME

    /**
     * Per-check record of data sources: key "config" and key "realname", each holding LATEST or
     * the time string of the backup that was used.
     */
    private class FailbackLog {

        private val failbackLog = JSONObject()
        /**
         * Set to true only after a backup time was written into the log, so a failed write leaves
         * the check treated as non-failback.
         */
        private var failbackPending = false
        val isFailbackPending: Boolean
            get() = failbackPending


        fun setFailbackPending(failbackPending: Boolean) {
            this.failbackPending = failbackPending
        }

        val log: JSONObject
            get() = failbackLog

        /**
         * Returns false instead of throwing when the JSON write fails; callers use the return
         * value to decide whether to mark the log pending.
         */
        fun put(key: String, value: String?): Boolean {
            try {
                failbackLog.put(key, value)
                return true
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
            return false
        }


    }

    /**
     * Wraps a possibly null listener so that every call is a no-op without one. Each notify method
     * forwards the status first and then runs the failback check, which keeps didFailback ordered
     * after the outcome callback.
     */
    private class ListenerDispatcher(
        val listener: IGGComplianceClearListener?
    ) {
        fun notifyPostponing(status: IGGComplianceStatus, failbackLog: FailbackLog) {
            listener?.onPostponing(status)
            failback(failbackLog)
        }


        fun notifyGuest(status: IGGComplianceStatus, res: IGGComplianceRestrictions?, failbackLog: FailbackLog) {
            listener?.onGuest(status, res)
            failback(failbackLog)
        }


        fun notifyMinor(status: IGGComplianceStatus, res: IGGComplianceRestrictions?, failbackLog: FailbackLog) {
            listener?.onMinor(status, res)
            failback(failbackLog)
        }


        fun notifyAdult(status: IGGComplianceStatus, failbackLog: FailbackLog) {
            listener?.onAdult(status)
            failback(failbackLog)
        }


        /**
         * The error path never runs the failback check, so didFailback is not sent after onError.
         */
        fun onError(ex: IGGException) {
            listener?.onError(ex, ComplianceDefaults.defaultStatus(), ComplianceDefaults.defaultRestrictions())
        }

        /**
         * Returns early when no backup was used; otherwise serializes the log, writes it as a
         * warning and hands the same text to the listener.
         */
        private fun failback(failbackLog: FailbackLog) {
            if (!failbackLog.isFailbackPending) return

            val txt = failbackLog.log.toString()
            LogUtils.w(TAG, "failback log:$txt")
            listener?.didFailback(txt)
        }
    }


    /**
     * Shows the real name verification panel.
     *
     * @param context The context used to show the panel
     * @param listener The interface through which you can handle
     * the completion of real name verification event
     */
    fun showRealNameVerificationPanel(
        context: Context, listener: IGGVerificationPanelListener
    ) {
        // The panel is handled entirely by the verification helper; this class keeps no panel
        // state.
        realNameVerification.showPanel(context, listener)
    }



    /**
     * Closes the RealNameVerification panel
     */
    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    /**
     * Set the name of Config
     *
     * @param configName name of config
     */
    fun setConfigName(configName: String) {
        // Only changes the name used by later check calls; the default is CONFIG_NAME.
        this.configName = configName
    }

    /**
     * Check the compliance of the player
     *
     * @param listener listener that receives the check result.
     */
    fun check(listener: IGGComplianceClearListener?) {

        // A new service and dispatcher are created per call, so concurrent checks do not share
        // listeners or logs.
        val configService = IGGAppConfigService()
        val dispatcher = ListenerDispatcher(listener)

        configService.loadConfig(
            configName,
            object : IGGAppConfigService.AppConfigListener {

                // Fresh config path: the config source is recorded as LATEST and the log is not
                // marked pending here, although a cached verification result can still mark it
                // later.
                override fun onAppConfigLoadFinished(
                    appconfig: IGGAppConfig?,
                    serverTime: IGGEasternStandardTime
                ) {
                    // A new log per load result keeps entries from one check out of another.
                    val failbackLog = FailbackLog()
                    failbackLog.put("config", LATEST)
                    handleConfig(appconfig, serverTime, failbackLog, dispatcher)
                }


                override fun onAppConfigLoadFailed(
                    cacheData: IGGAppConfigBackup?,
                    currentTime: IGGEasternStandardTime,
                    ex: IGGException
                ) {
                    // Without a backup there is nothing to evaluate; the listener gets error
                    // 330102 wrapping the cause only when ex reports an occurrence, and otherwise
                    // the method returns with no callback at all.
                    if (cacheData == null) {
                        LogUtils.e(TAG, "load AppConf Error.")
                        if (ex.isOccurred) {
                            dispatcher.onError(IGGException.exception("330102", null, "20", ex))
                        }
                        return
                    }

                    LogUtils.d(TAG, "load from backup.")

                    val failbackLog = FailbackLog()
                    // backupsTimeStamp is divided by 1000 before being passed as seconds, e.g.
                    // 90_500 becomes 90; the resulting time string goes into the log as the config
                    // source.
                    val timeBackup = IGGEasternStandardTime()
                    timeBackup.initWithTimestampOfSecond(cacheData.backupsTimeStamp / 1000)
                    // Pending is set only if the backup time was actually written, so didFailback
                    // never carries a log missing its config entry.
                    if (failbackLog.put("config", timeBackup.stringValue)) {
                        failbackLog.setFailbackPending(true)
                    }

                    // The backup's config is evaluated against the time supplied by the failure
                    // callback.
                    handleConfig(cacheData.appConf, currentTime, failbackLog, dispatcher)
                }

                // A null app config is parsed as an empty string. When parsing returns null, error
                // 330103 is sent and no verification request is made. Otherwise the verification
                // result decides which outcome is dispatched.
                private fun handleConfig(
                    appConfig: IGGAppConfig?,
                    currentTime: IGGEasternStandardTime,
                    failbackLog: FailbackLog,
                    dispatcher: ListenerDispatcher?
                ) {
                    val config = IGGComplianceConfig.parseFromJson(
                        appConfig?.rawString ?: ""
                    ) ?: run {
                        dispatcher?.onError(IGGException.exception("330103", "20"))
                        return
                    }
                    LogUtils.d(TAG, "$config")
                    LogUtils.d(TAG, "RealName Verification request.")
                    realNameVerification.requestState(
                        object : IGGVerificationStateListener {
                            override fun onResult(
                                ex: IGGException,
                                result: IGGRealNameVerificationResult?,
                                timeStamp: Long
                            ) {
                                // Without a result no status can be built, so error 330101
                                // wrapping the verification exception is sent and nothing else is
                                // dispatched.
                                if (result == null) {
                                    LogUtils.e(
                                        TAG,
                                        "realname verification result is null.${ex.code}"
                                    )
                                    dispatcher?.onError(
                                        IGGException.exception(
                                            "330101",
                                            null,
                                            "20",
                                            ex
                                        )
                                    )
                                    return
                                }

                                // A non-null result together with an occurred exception is handled
                                // as a cached result: its millisecond timeStamp is cut to seconds,
                                // the time string is logged under "realname", and the log is
                                // marked pending.
                                if (ex.isOccurred) {
                                    LogUtils.d(TAG, "using realname verification result cache.${ex.code}")
                                    val backupTime = IGGEasternStandardTime()
                                    backupTime.initWithTimestampOfSecond(timeStamp / 1000)
                                    if (failbackLog.put("realname", backupTime.stringValue)) {
                                        failbackLog.setFailbackPending(true)
                                    }
                                } else {
                                    failbackLog.put("realname", LATEST)
                                }

                                // Returns null when the config has no duration section. Otherwise
                                // copies text and rotation, and picks legalHolidays on holidays or
                                // general on other days. A value of 0.0 maps to UNLIMITED: on a
                                // holiday with legalHolidays 3.0 the duration is 3.0, while on a
                                // normal day with general 0.0 it is UNLIMITED.
                                fun buildDurationRestriction(
                                    result: IGGRealNameVerificationResult,
                                    allowed: IGGComplianceConfig.DurationAllowed?
                                ): IGGComplianceDurationRestriction? {
                                    if (allowed == null) return null
                                    return IGGComplianceDurationRestriction().apply {
                                        text = IGGComplianceDurationRestrictionText(
                                            allowed.text.staged,
                                            allowed.text.alert,
                                            allowed.text.executed,
                                            allowed.text.restricted
                                        )
                                        this.rotation = allowed.rotation
                                        if (result.isHoliday) {
                                            // legal_holidays == 0 means UNLIMITED (consistent with general==0).
                                            if (0.0 == allowed.legalHolidays) {
                                                this.duration =
                                                    IGGComplianceDurationRestriction.UNLIMITED
                                            } else {
                                                this.duration = allowed.legalHolidays
                                            }
                                        } else {
                                            if (0.0 == allowed.general) {
                                                this.duration =
                                                    IGGComplianceDurationRestriction.UNLIMITED
                                            } else {
                                                this.duration = allowed.general
                                            }
                                        }
                                    }
                                }

                                // Returns null when the config has no period section; otherwise
                                // copies from and to as start and end, plus the alert, executed
                                // and restricted texts.
                                fun buildTimeRestriction(allowed: IGGComplianceConfig.PeriodAllowed?): IGGComplianceTimeRestriction? {
                                    if (allowed == null) return null
                                    return IGGComplianceTimeRestriction().apply {
                                        this.start = allowed.from
                                        this.end = allowed.to
                                        this.text = IGGComplianceTimeRestrictionText(
                                            allowed.text.alert,
                                            allowed.text.executed,
                                            allowed.text.restricted
                                        )
                                    }
                                }

                                // Returns null without a cap. For each of single and monthly, the
                                // 0.0, -1.0 and other branches all store the cap's own value, so
                                // the result always equals the config's cap amounts.
                                fun buildPurchaseRestriction(cap: IGGComplianceConfig.Cap?): IGGPurchaseRestriction? {
                                    if (cap == null) return null
                                    return IGGPurchaseRestriction().apply {
                                        if (cap.single == 0.0) {
                                            this.single = 0.0
                                        } else if (cap.single == -1.0) {
                                            this.single = -1.0
                                        } else {
                                            this.single = cap.single
                                        }

                                        if (cap.monthly == 0.0) {
                                            this.monthly = 0.0
                                        } else if (cap.monthly == -1.0) {
                                            this.monthly = -1.0
                                        } else {
                                            this.monthly = cap.monthly
                                        }
                                    }
                                }

                                // Without a guest section the result has an empty advance notice
                                // and null duration, time and purchase. Otherwise each part is
                                // built from its own section, and purchase gets the payment cap's
                                // restricted text.
                                fun buildGuestRestrictions(
                                    result: IGGRealNameVerificationResult,
                                    config: IGGComplianceConfig
                                ): IGGComplianceRestrictions {
                                    val guestConfig = config.guestComplianceConfig
                                    if (guestConfig == null) {
                                        LogUtils.d(TAG, "Do not find guest compliance config.")
                                        return IGGComplianceRestrictions("").apply {
                                            duration = null
                                            time = null
                                            purchase = null
                                        }
                                    }

                                    val advanceNotice = guestConfig.advanceNotice ?: ""
                                    return IGGComplianceRestrictions(advanceNotice).apply {
                                        duration = buildDurationRestriction(
                                            result,
                                            guestConfig.durationAllowed
                                        )
                                        time = buildTimeRestriction(guestConfig.periodAllowed)
                                        if (guestConfig.paymentCap != null) {
                                            // If the cap inside paymentCap is null, purchase stays
                                            // null and the safe call skips setting its text.
                                            purchase = buildPurchaseRestriction(guestConfig.paymentCap!!.cap)
                                            purchase?.text =
                                                IGGPurchaseRestrictionText(guestConfig.paymentCap!!.text.restricted)
                                        } else {
                                            purchase = null
                                        }
                                    }
                                }

                                // Same shape as the guest builder, except the purchase cap is
                                // chosen by the result's juvenilesLevel from the staged payment
                                // cap's stages map.
                                fun buildMinorsRestrictions(
                                    result: IGGRealNameVerificationResult,
                                    config: IGGComplianceConfig
                                ): IGGComplianceRestrictions {
                                    val minorsConfig = config.minorsComplianceConfig
                                    if (minorsConfig == null) {
                                        LogUtils.d(TAG, "Do not find minors compliance config.")
                                        return IGGComplianceRestrictions("").apply {
                                            duration = null
                                            time = null
                                            purchase = null
                                        }
                                    }

                                    val advanceNotice = minorsConfig.advanceNotice ?: ""
                                    return IGGComplianceRestrictions(advanceNotice).apply {
                                        duration = buildDurationRestriction(
                                            result,
                                            minorsConfig.durationAllowed
                                        )
                                        time = buildTimeRestriction(minorsConfig.periodAllowed)
                                        if (minorsConfig.stagedPaymentCap != null) {

                                            // A level that is missing from the stages map is
                                            // logged as an error and leaves the minor with no
                                            // purchase restriction.
                                            if (!minorsConfig.stagedPaymentCap!!.stages.containsKey(result.juvenilesLevel)) {
                                                LogUtils.e(
                                                    TAG,
                                                    "Do not find stage in config.${result.juvenilesLevel}"
                                                )
                                                purchase = null
                                            } else {
                                                val stage =
                                                    minorsConfig.stagedPaymentCap?.stages?.get(result.juvenilesLevel)
                                                // If the map holds a null stage for the level,
                                                // purchase is not assigned here and keeps whatever
                                                // value the restrictions object was created with.
                                                stage?.let {
                                                    purchase = buildPurchaseRestriction(it.cap)
                                                    purchase?.text =
                                                        IGGPurchaseRestrictionText(it.text.restricted)
                                                }
                                            }


                                        } else {
                                            purchase = null
                                        }
                                    }
                                }

                                // The status always carries the verification result, even when
                                // compliance is switched off.
                                val enabled = config.on
                                val res = IGGComplianceStatus()
                                res.realNameVerificationResult = result
                                // With the master switch off, every feature flag is forced off and
                                // the status is sent as postponing, without a timestamp or
                                // restrictions.
                                if (!enabled) {
                                    res.isRealNameVerficationEnable = false
                                    res.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                    res.isGuestRestrictEnable = false
                                    res.isMinorsRestrictEnable = false
                                    dispatcher?.notifyPostponing(res, failbackLog)

                                } else {
                                    // A missing section disables that feature; a present section
                                    // copies its own on flag, and for real-name verification also
                                    // maps its mode through getMode.
                                    if (config.realNameConfig == null) {
                                        res.isRealNameVerficationEnable = false
                                        res.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                    } else {
                                        config.realNameConfig?.let {
                                            res.isRealNameVerficationEnable = it.on
                                            res.realNameVerficationMode =
                                                IGGComplianceStatus.RealnameMode.getMode(it.mode)
                                        }
                                    }
                                    if (config.guestComplianceConfig == null) {
                                        res.isGuestRestrictEnable = false
                                    } else {
                                        config.guestComplianceConfig?.let {
                                            res.isGuestRestrictEnable = it.on
                                        }
                                    }
                                    if (config.minorsComplianceConfig == null) {
                                        res.isMinorsRestrictEnable = false
                                    } else {
                                        config.minorsComplianceConfig?.let {
                                            res.isMinorsRestrictEnable = it.on
                                        }
                                    }

                                    // Stays null for adults, and for guests or minors whose
                                    // restriction flag is off.
                                    var res2: IGGComplianceRestrictions? = null
                                    // Any state other than authorized, including unverified or
                                    // pending states, is treated as a guest.
                                    if (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != result.state) {
                                        if (res.isGuestRestrictEnable) {
                                            res2 = buildGuestRestrictions(result, config)
                                        }
                                        // A local or missing config uses the device clock. A
                                        // remote config uses the server time in seconds times
                                        // 1000, e.g. 1_000 becomes 1_000_000 ms, and falls back to
                                        // the device clock when the server time is absent.
                                        val timeStamp = if (appConfig == null || appConfig.isLocalConfig) {
                                            LogUtils.d(TAG, "using server time judge? true")
                                            System.currentTimeMillis()
                                        } else {
                                            LogUtils.d(TAG, "using server time judge? false")
                                            if (currentTime.timestamp != null) {
                                                currentTime.timestamp!! * 1000
                                            } else {
                                                System.currentTimeMillis()
                                            }
                                        }
                                        // Guests get a timestamp even when guest restriction is
                                        // disabled and res2 is null.
                                        res.timestamp = timeStamp
                                        LogUtils.d(TAG, "player is guest.")
                                        dispatcher?.notifyGuest(res, res2, failbackLog)

                                    } else {
                                        // Authorized adults get no restrictions and no timestamp.
                                        if (!result.isMinor) {
                                            LogUtils.d(TAG, "player is adult.")
                                            dispatcher?.notifyAdult(res, failbackLog)
                                        } else {
                                            // The timestamp uses the same clock choice as the
                                            // guest branch, but here it is set only when minors
                                            // restriction is enabled.
                                            if (res.isMinorsRestrictEnable) {
                                                res2 = buildMinorsRestrictions(result, config)
                                                res.timestamp = if (appConfig == null || appConfig.isLocalConfig) {
                                                    LogUtils.d(TAG, "using server time judge? true")
                                                    System.currentTimeMillis()
                                                } else {
                                                    LogUtils.d(TAG, "using server time judge? false")
                                                    if (currentTime.timestamp != null) {
                                                        currentTime.timestamp!! * 1000
                                                    } else {
                                                        System.currentTimeMillis()
                                                    }
                                                }
                                            }

                                            LogUtils.d(TAG, "player is minor.")
                                            dispatcher?.notifyMinor(res, res2, failbackLog)
                                        }
                                    }
                                }
                            }
                        }
                    )
                }
            })
    }


    /**
     * TAG labels every log line, CONFIG_NAME is the default config to load, and LATEST marks a
     * source that came from fresh data rather than a backup.
     */
    companion object {

        const val TAG = "IGGCompliance"
        const val CONFIG_NAME = "compliance_v3"
        const val LATEST = "latest"
    }


}
