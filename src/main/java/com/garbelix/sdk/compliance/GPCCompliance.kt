/*
 * Works out which compliance category the current player falls into and gives a status object,
 * plus optional restrictions, to a listener. check first asks RealNameVerification for the
 * verification state. A missing result ends in an error, and an exempted state ends in postponing.
 * Any other state leads to loading the named app config through GPCAppConfigService and passing
 * the result to applyCompliance. applyCompliance parses the config, fills the GPCComplianceStatus
 * flags and routes to the postponing, verifying, guest, adult or minor callback, building
 * restrictions through the to*Restriction helpers. Each check owns a FailbackLog, and
 * ClearNotifier reports it after the outcome callback whenever a cached verification result or a
 * backup config was used.
 */
package com.garbelix.sdk.compliance

import android.content.Context
import com.garbelix.sdk.bean.GPCAppConfig
import com.garbelix.sdk.bean.GPCAppConfigBackup
import com.garbelix.sdk.bean.GPCEasternStandardTime
import com.garbelix.sdk.compliance.bean.GPCComplianceConfig
import com.garbelix.sdk.compliance.bean.GPCComplianceConfig.Cap
import com.garbelix.sdk.compliance.bean.GPCComplianceConfig.DurationAllowed
import com.garbelix.sdk.compliance.bean.GPCComplianceConfig.PeriodAllowed
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction as GPCComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestrictionText as GPCComplianceDurationRestrictionText
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction as GPCComplianceTimeRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestrictionText as GPCComplianceTimeRestrictionText
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.misc.ComplianceRestrictionProvider
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionText
import com.garbelix.sdk.realname.GPCVerificationPanelListener
import com.garbelix.sdk.realname.GPCVerificationStateListener
import com.garbelix.sdk.realname.GPCVerificationSubmitListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationAppearance as GPCRealNameVerificationAppearance
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState
import com.garbelix.sdk.realname.helper.RealNameVerification
import com.garbelix.sdk.service.GPCAppConfigService
import com.garbelix.sdk.utils.factory.MiscFactory
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONObject

class GPCCompliance {

    /**
     * Obtained once per instance and shared by check, the panel methods, submit and setAppearance,
     * so they all act on the same verification object.
     */
    private val realNameVerification: RealNameVerification = MiscFactory.getRealNameVerification()

    // config name to load, defaults to CONFIG_NAME.
    private var configName: String = CONFIG_NAME

    companion object {
        const val TAG = "GPCCompliance"

        // default config name.
        const val CONFIG_NAME = "compliance_v4"

        /**
         * failback log value for a freshly loaded entry.
         */
        const val LATEST = "latest"

        /**
         * Wraps a listener that may be null, so every notify call is a null-safe forward. Each
         * outcome method except notifyError calls reportFailback after the main callback, so
         * didFailback always arrives after onPostponing, onVerifying, onGuest, onMinor or onAdult,
         * never before.
         */
        class ClearNotifier(val listener: GPCComplianceClearListener?) {
            fun notifyPostponing(status: GPCComplianceStatus, failback: FailbackLog) {
                listener?.onPostponing(status)
                reportFailback(failback)
            }

            fun notifyVerifying(
                status: GPCComplianceStatus,
                restrictions: GPCComplianceRestrictions?,
                failback: FailbackLog
            ) {
                listener?.onVerifying(status, restrictions)
                reportFailback(failback)
            }

            fun notifyGuest(
                status: GPCComplianceStatus,
                restrictions: GPCComplianceRestrictions?,
                failback: FailbackLog
            ) {
                listener?.onGuest(status, restrictions)
                reportFailback(failback)
            }

            fun notifyMinor(
                status: GPCComplianceStatus,
                restrictions: GPCComplianceRestrictions?,
                failback: FailbackLog
            ) {
                listener?.onMinor(status, restrictions)
                reportFailback(failback)
            }

            fun notifyAdult(status: GPCComplianceStatus, failback: FailbackLog) {
                listener?.onAdult(status)
                reportFailback(failback)
            }

            /**
             * Errors carry the status and restrictions built by ComplianceRestrictionProvider, not
             * anything computed in this check, and they skip reportFailback even if log entries
             * were already made.
             */
            fun notifyError(ex: GPCException) {
                listener?.onError(
                    ex,
                    ComplianceRestrictionProvider.createStatus(),
                    ComplianceRestrictionProvider.createRestrictions()
                )
            }

            /**
             * Fires only when logged is true. check sets that only after successfully writing a
             * cache or backup timestamp. With a cached verification result and a fresh config, the
             * log holds a realname time entry and "config":"latest" and is reported. With both
             * fresh, nothing is reported.
             */
            private fun reportFailback(failback: FailbackLog) {
                if (failback.logged) {
                    val log = failback.failbackLog.toString()
                    LogUtils.w(TAG, "failback log:$log")
                    listener?.didFailback(log)
                }
            }
        }

        /**
         * One instance per check call, collecting the "realname" and "config" entries. The caller
         * decides when to set logged.
         */
        class FailbackLog {
            val failbackLog: JSONObject = JSONObject()
            var logged: Boolean = false

            /**
             * Returns false instead of throwing when JSONObject.put fails. Callers set logged only
             * on true, so a failed timestamp entry never triggers didFailback.
             */
            fun putLogEntry(name: String, value: String?): Boolean {
                try {
                    failbackLog.put(name, value)
                    return true
                } catch (ex: Exception) {
                    LogUtils.e(TAG, "", ex)
                    return false
                }
            }
        }
    }

    fun setAppearance(appearance: GPCRealNameVerificationAppearance) {
        realNameVerification.setAppearance(appearance)
    }

    /**
     * The name is read inside the verification-state callback, not when check is called. A change
     * made after check but before that callback still affects that check's config load.
     */
    fun setConfigName(configName: String) {
        this.configName = configName
    }

    /**
     * Asynchronous. The outcome arrives only through the listener. A fresh notifier and log per
     * call keep the failback state of overlapping checks apart.
     */
    fun check(listener: GPCComplianceClearListener?) {
        val clearNotifier = ClearNotifier(listener)
        val failbackLog = FailbackLog()

        realNameVerification.requestState(object : GPCVerificationStateListener {
            override fun onResult(
                exceptionInfo: GPCException,
                verificationResult: GPCRealNameVerificationResult?,
                cacheTime: Long
            ) {
                // Without a result nothing can be classified, so the check ends with error 330101
                // wrapping the original exception, and no config is loaded.
                if (verificationResult == null) {
                    LogUtils.e(
                        TAG,
                        "realname verification result is null." + exceptionInfo.code
                    )
                    clearNotifier.notifyError(
                        GPCException.exception("330101", null, "20", exceptionInfo)
                    )
                    return
                }

                // An exception alongside a non-null result means a cached result was returned.
                // cacheTime is in milliseconds and is divided by 1000 because
                // initWithTimestampOfSecond takes seconds, e.g. 5000 becomes 5.
                if (exceptionInfo.isOccurred) {
                    LogUtils.d(
                        TAG,
                        "using realname verification result cache." + exceptionInfo.code
                    )
                    val time = GPCEasternStandardTime().apply {
                        initWithTimestampOfSecond(cacheTime / 1000)
                    }
                    if (failbackLog.putLogEntry("realname", time.stringValue)) {
                        failbackLog.logged = true
                    }
                } else {
                    // A fresh result is recorded as "latest" without setting logged, so by itself
                    // it never causes didFailback.
                    failbackLog.putLogEntry("realname", LATEST)
                }

                // Publishing happens before any branching, so exempted players are stored as well.
                if (ModulesManager.dataCenterModule() != null) {
                    ModulesManager.dataCenterModule()
                        .put("RealnameVerificationState", verificationResult)
                }

                // exempted status
                if (GPCRealNameVerificationState.GPCRealNameVerificationExempted == verificationResult.state) {
                    LogUtils.d(TAG, "state Exempted")
                    // Exempted players short-circuit before any config is loaded. Every flag is
                    // off and the mode is MODE_GRACEFULLY, the same status applyCompliance gives
                    // when compliance is switched off.
                    val status = GPCComplianceStatus().apply {
                        realNameVerificationResult = verificationResult
                        realNameVerficationEnable = false
                        realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
                        isGuestRestrictEnable = false
                        isMinorsRestrictEnable = false
                    }
                    clearNotifier.notifyPostponing(status, failbackLog)
                    return
                }

                GPCAppConfigService().loadConfig(configName, object :
                    GPCAppConfigService.AppConfigListener {
                    override fun onAppConfigLoadFailed(
                        appConfigBackup: GPCAppConfigBackup?,
                        serverTime: GPCEasternStandardTime,
                        exceptionInfo: GPCException
                    ) {
                        // With no backup there is nothing to evaluate. Error 330102, wrapping the
                        // load exception, is sent when exceptionInfo reports that one occurred.
                        if (appConfigBackup == null) {
                            LogUtils.e(TAG, "load AppConf Error.")
                            if (exceptionInfo.isOccurred) {
                                clearNotifier.notifyError(
                                    GPCException.exception("330102", null, "20", exceptionInfo)
                                )
                            }
                        } else {
                            // The backup time is converted from milliseconds to seconds the same
                            // way as the verification cache time, logged, and then fed to the same
                            // applyCompliance path as a fresh config.
                            LogUtils.d(TAG, "load from backup.")
                            val time = GPCEasternStandardTime().apply {
                                initWithTimestampOfSecond(appConfigBackup.backupsTimeStamp / 1000)
                            }
                            if (failbackLog.putLogEntry("config", time.stringValue)) {
                                failbackLog.logged = true
                            }
                            applyCompliance(
                                appConfigBackup.appConf,
                                serverTime,
                                verificationResult,
                                failbackLog,
                                clearNotifier
                            )
                        }
                    }

                    override fun onAppConfigLoadFinished(
                        appConf: GPCAppConfig?,
                        serverTime: GPCEasternStandardTime
                    ) {
                        // appConf may be null here. applyCompliance then parses an empty string
                        // and treats a null appConf as local when choosing the timestamp.
                        failbackLog.putLogEntry("config", LATEST)
                        applyCompliance(
                            appConf,
                            serverTime,
                            verificationResult,
                            failbackLog,
                            clearNotifier
                        )
                    }
                })
            }
        })
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    fun showRealNameVerificationPanel(
        context: Context,
        listener: GPCVerificationPanelListener
    ) {
        realNameVerification.showPanel(context, listener)
    }

    fun submit(
        name: String,
        idCard: String,
        listener: GPCVerificationSubmitListener
    ) {
        realNameVerification.submit(name, idCard, listener)
    }

    // apply compliance rule, the mediator.
    private fun applyCompliance(
        appConf: GPCAppConfig?,
        serverTime: GPCEasternStandardTime,
        verificationResult: GPCRealNameVerificationResult,
        failbackLog: FailbackLog,
        clearNotifier: ClearNotifier?
    ) {
        // from app config
        val content = appConf?.getRawString() ?: ""
        // A parse that yields null ends the check with error 330103. Because notifyError skips
        // reportFailback, any fallback entries are not reported on this path.
        val config = GPCComplianceConfig.parseFromJson(content)
        if (config == null) {
            clearNotifier?.notifyError(
                GPCException.exception("330103", "20")
            )
            return
        }
        LogUtils.d(TAG, config.toString())

        // Master switch. When it is off, the realname, guest and minors sections are never read.
        val applyCompliance = config.on

        val status = GPCComplianceStatus()
        status.realNameVerificationResult = verificationResult

        // compliance is off
        if (!applyCompliance) {
            // Same flag set as the exempted branch in check, so a listener cannot tell the two
            // cases apart from the status.
            status.realNameVerficationEnable = false
            status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
            status.isGuestRestrictEnable = false
            status.isMinorsRestrictEnable = false
            clearNotifier?.notifyPostponing(status, failbackLog)
            return
        }

        // A missing realname section disables verification in graceful mode. Otherwise on and mode
        // are copied, with the mode mapped through RealnameMode.getMode.
        if (config.realNameConfig == null) {
            status.realNameVerficationEnable = false
            status.realNameVerficationMode = GPCComplianceStatus.RealnameMode.MODE_GRACEFULLY
        } else {
            config.realNameConfig?.let {
                status.realNameVerficationEnable = it.on
                status.realNameVerficationMode =
                    GPCComplianceStatus.RealnameMode.getMode(it.mode)
            }
        }
        // A missing guest or minors section leaves that restriction disabled, which also stops the
        // later build*Restrictions calls for that group.
        if (config.guestComplianceConfig == null) {
            status.isGuestRestrictEnable = false
        } else {
            config.guestComplianceConfig?.let {
                status.isGuestRestrictEnable = it.on
            }
        }
        if (config.minorsComplianceConfig == null) {
            status.isMinorsRestrictEnable = false
        } else {
            config.minorsComplianceConfig?.let {
                status.isMinorsRestrictEnable = it.on
            }
        }

        // Not AuthFinished
        if (GPCRealNameVerificationState.GPCRealNameVerificationAuthorized != verificationResult.state) {
            // Every state other than authorized counts as a guest. Restrictions are built only
            // when guest restriction is enabled and are otherwise passed as null.
            var guestRestrictions: GPCComplianceRestrictions? = null
            if (status.isGuestRestrictEnable) {
                guestRestrictions = buildGuestRestrictions(verificationResult, config)
            }
            // Set for both guest and verifying players, even when no restrictions were built.
            status.timestamp = resolveTimestamp(appConf, serverTime)
            // VerificationState is guest. Submitted or not.
            if (GPCRealNameVerificationState.GPCRealNameVerificationSumbitted == verificationResult.state) {
                LogUtils.d(TAG, "player is guest, in verifying.")
                // without a verifying config the player counts as adult
                var asGuest = false
                // A submitted player is restricted as a guest only when a verifyingConfig exists
                // with asAdult false. With no verifyingConfig, asGuest stays false and onVerifying
                // gets null restrictions.
                config.verifyingConfig?.let {
                    if (!it.asAdult) {
                        asGuest = true
                    }
                }
                if (asGuest) {
                    LogUtils.d(TAG, "asGuest")
                    clearNotifier?.notifyVerifying(status, guestRestrictions, failbackLog)
                } else {
                    LogUtils.d(TAG, "asAdult")
                    clearNotifier?.notifyVerifying(status, null, failbackLog)
                }
                return
            } else {
                // Any remaining non-authorized state, including never submitted, lands here.
                LogUtils.d(TAG, "player is guest.")
                clearNotifier?.notifyGuest(status, guestRestrictions, failbackLog)
                return
            }
        }

        // Auth Finished. true/false minor
        if (!verificationResult.isMinor) {
            // Authorized non-minors get no restrictions, and status.timestamp is left unset.
            LogUtils.d(TAG, "player is adult.")
            clearNotifier?.notifyAdult(status, failbackLog)
            return
        } else {
            // Unlike the guest branch, the timestamp is set only when minors restriction is
            // enabled. Otherwise onMinor gets null restrictions and the default timestamp.
            var minorsRestrictions: GPCComplianceRestrictions? = null
            if (status.isMinorsRestrictEnable) {
                minorsRestrictions = buildMinorsRestrictions(verificationResult, config)
                status.timestamp = resolveTimestamp(appConf, serverTime)
            }
            LogUtils.d(TAG, "player is minor.")
            clearNotifier?.notifyMinor(status, minorsRestrictions, failbackLog)
            return
        }

    }

    // server time or current time
    private fun resolveTimestamp(
        appConf: GPCAppConfig?,
        serverTime: GPCEasternStandardTime
    ): Long {
        // The device clock is used for a null or local config, or when the server sent no
        // timestamp. Otherwise server seconds become milliseconds, e.g. 1000 s gives 1000000. The
        // logged value is true when the device clock is chosen.
        val fromLocal = appConf == null || appConf.isLocalConfig
        LogUtils.d(TAG, "using server time judge? $fromLocal")
        return if (fromLocal
            || serverTime.timestamp == null
        ) {
            System.currentTimeMillis()
        } else {
            serverTime.timestamp!! * 1000
        }
    }

    private fun buildGuestRestrictions(
        verificationResult: GPCRealNameVerificationResult,
        config: GPCComplianceConfig
    ): GPCComplianceRestrictions? {
        // Without a guest section this returns restrictions with an empty notice and every part
        // null, rather than returning null.
        if (config.guestComplianceConfig == null) {
            LogUtils.d(TAG, "Do not find guest compliance config.")
            val duration = GPCComplianceRestrictions("")
            duration.duration = null
            duration.time = null
            duration.purchase = null
            return duration
        }

        // A missing advance notice becomes an empty string, so the restrictions constructor always
        // receives a non-null value.
        val advanceNotice = config.guestComplianceConfig?.advanceNotice ?: ""

        val restrictions = GPCComplianceRestrictions(advanceNotice)

        config.guestComplianceConfig?.let {
            val durationAllowed = it.durationAllowed
            val periodAllowed = it.periodAllowed
            val paymentCap = it.paymentCap
            // The duration restrictions
            restrictions.duration = toDurationRestriction(verificationResult, durationAllowed)
            // The time restrictions
            restrictions.time = toTimeRestriction(periodAllowed)
            // The purchase restrictions
            if (paymentCap == null) {
                restrictions.purchase = null
            } else {
                // If the cap is defined, creates and sets the purchase restrictions
                paymentCap.let {
                    // When cap is null, toPurchaseRestriction returns null and the safe call skips
                    // setting the text, leaving purchase null.
                    restrictions.purchase = toPurchaseRestriction(it.cap)
                    restrictions.purchase?.text =
                        GPCPurchaseRestrictionText(it.text.restricted)
                }
            }
        }


        return restrictions
    }

    private fun buildMinorsRestrictions(
        verificationResult: GPCRealNameVerificationResult,
        config: GPCComplianceConfig
    ): GPCComplianceRestrictions {
        if (config.minorsComplianceConfig == null) {
            LogUtils.d(TAG, "Do not find minors compliance config.")
            val duration = GPCComplianceRestrictions("")
            duration.duration = null
            duration.time = null
            duration.purchase = null
            return duration
        }

        val advanceNotice = config.minorsComplianceConfig?.advanceNotice ?: ""

        val restrictions = GPCComplianceRestrictions(advanceNotice)

        config.minorsComplianceConfig?.let {
            val durationAllowed = it.durationAllowed
            val periodAllowed = it.periodAllowed
            // Minors use per-stage caps keyed by the verification result's juvenilesLevel instead
            // of a single cap.
            val stagedPaymentCap = it.stagedPaymentCap

            // The duration restrictions
            restrictions.duration = toDurationRestriction(verificationResult, durationAllowed)
            // The time restrictions
            restrictions.time = toTimeRestriction(periodAllowed)
            // The purchase restrictions
            if (stagedPaymentCap == null) {
                restrictions.purchase = null
            } else {
                // If the cap is defined, creates and sets the purchase restrictions
                stagedPaymentCap.let { capConfig ->
                    if (capConfig.stages.containsKey(verificationResult.juvenilesLevel) != true) {
                        // An unknown level logs an error and drops only the purchase restriction.
                        // return@let leaves the lambda, so the duration and time restrictions set
                        // above are kept.
                        LogUtils.e(
                            TAG,
                            "Do not find stage in config." + verificationResult.juvenilesLevel
                        )
                        restrictions.purchase = null
                        return@let
                    }
                    // The key is known to exist here. If its value is null, purchase keeps
                    // whatever the constructor gave it.
                    val stage = capConfig.stages[verificationResult.juvenilesLevel]
                    stage?.let { cap ->
                        restrictions.purchase = toPurchaseRestriction(cap.cap)
                        restrictions.purchase?.text =
                            GPCPurchaseRestrictionText(cap.text.restricted)
                    }
                }
            }
        }

        return restrictions
    }

    /**
     * Each field ends up equal to the cap's own value. 0.0 and -1.0 have their own branches but
     * are copied unchanged, e.g. daily -1.0 stays -1.0 and daily 50.0 stays 50.0.
     */
    private fun toPurchaseRestriction(cap: Cap?): GPCPurchaseRestriction? {
        if (cap == null) {
            return null
        }

        val restriction = GPCPurchaseRestriction()
        if (cap.single == 0.0) {
            restriction.single = 0.0
        } else if (cap.single == -1.0) {
            restriction.single = -1.0
        } else {
            restriction.single = cap.single
        }
        if (cap.daily == 0.0) {
            restriction.daily = 0.0
        } else if (cap.daily == -1.0) {
            restriction.daily = -1.0
        } else {
            restriction.daily = cap.daily
        }
        if (cap.monthly == 0.0) {
            restriction.monthly = 0.0
        } else if (cap.monthly == -1.0) {
            restriction.monthly = -1.0
        } else {
            restriction.monthly = cap.monthly
        }
        return restriction
    }

    /**
     * Returns null when the section has no duration. Otherwise the staged, alert, executed and
     * restricted texts and the rotation are copied as they are.
     */
    private fun toDurationRestriction(
        verificationResult: GPCRealNameVerificationResult,
        duration: DurationAllowed?
    ): GPCComplianceDurationRestriction? {
        if (duration == null) {
            return null
        }

        val restriction = GPCComplianceDurationRestriction()
        // The texts
        restriction.text = GPCComplianceDurationRestrictionText(
            duration.text.staged, duration.text.alert,
            duration.text.executed, duration.text.restricted
        )
        restriction.rotation = duration.rotation
        // The holiday flag from the verification result chooses legalHolidays over general. In
        // either case 0.0 maps to UNLIMITED, e.g. general 0.0 gives UNLIMITED while general 1.5
        // stays 1.5.
        if (verificationResult.isHoliday) {
            // holiday both, if = 0, means unlimited duration
            if (0.0 == duration.legalHolidays) {
                restriction.duration = GPCComplianceDurationRestriction.UNLIMITED
            } else {
                restriction.duration = duration.legalHolidays
            }
        } else {
            if (0.0 == duration.general) {
                restriction.duration = GPCComplianceDurationRestriction.UNLIMITED
            } else {
                restriction.duration = duration.general
            }
        }
        return restriction
    }

    private fun toTimeRestriction(
        periodAllowed: PeriodAllowed?
    ): GPCComplianceTimeRestriction? {
        if (periodAllowed == null) {
            return null
        }

        val restriction = GPCComplianceTimeRestriction()
        // The from and to values are copied unchanged. No check is made on their format or order.
        restriction.start = periodAllowed.from
        restriction.end = periodAllowed.to
        restriction.text = GPCComplianceTimeRestrictionText(
            periodAllowed.text.alert, periodAllowed.text.executed,
            periodAllowed.text.restricted
        )
        return restriction
    }

    /**
     * Each check ends in at most one of onPostponing, onVerifying, onGuest, onMinor, onAdult or
     * onError. didFailback may follow any of these except onError.
     */
    interface GPCComplianceClearListener {
        /**
         * compliance is off, or the player is exempted.
         */
        fun onPostponing(status: GPCComplianceStatus)

        /**
         * verification is submitted but not yet authorized.
         */
        fun onVerifying(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * use compliance.
         * player is guest.
         */
        fun onGuest(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * use compliance.
         * player is minor.
         */
        fun onMinor(status: GPCComplianceStatus, restrictions: GPCComplianceRestrictions?)

        /**
         * player is adult.
         */
        fun onAdult(status: GPCComplianceStatus)

        /**
         * check error. config, and state.
         * status and restrictions come from ComplianceRestrictionProvider.
         */
        fun onError(
            exceptionInfo: GPCException,
            status: GPCComplianceStatus,
            restrictions: GPCComplianceRestrictions
        )

        /**
         * a cached verification result or a backup config was used; log holds the entries.
         */
        fun didFailback(log: String)
    }
}
