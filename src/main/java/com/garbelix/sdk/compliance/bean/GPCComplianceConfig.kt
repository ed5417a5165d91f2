/*
 * Turns a compliance configuration JSON string into a tree of plain mutable objects: a root switch
 * plus optional real-name, guest, minors and verifying sections. The companion parseFromJson at
 * the bottom is the entry point. It hands the same root JSONObject to each section parser, and
 * each section hands its own sub-object down to the shared PeriodAllowed, DurationAllowed,
 * PaymentCap, StagedPaymentCap, Cap and Text parsers. A section whose key is absent or JSON null
 * comes back null, while a missing scalar keeps its default. A JSONException at any depth ends the
 * whole parse: the entry point logs it and returns null.
 */
package com.garbelix.sdk.compliance.bean

import com.garbelix.util.LogUtils
import com.syvitia.util.isNullOrEmpty
import org.json.JSONException
import org.json.JSONObject

/**
 * Every field is a var with a default, so parsing "{}" gives the same values as a freshly
 * constructed instance: off, with all four sections null.
 */
class GPCComplianceConfig {
    var on = false
    var realNameConfig: RealNameConfig? = null
    var guestComplianceConfig: GuestComplianceConfig? = null
    var minorsComplianceConfig: MinorsComplianceConfig? = null
    var verifyingConfig: VerifyingConfig? = null

    class RealNameConfig {
        /**
         * Off and force mode are kept whenever the "on" or "mode" key is missing or empty.
         */
        var on = false
        var mode = MODE_FORCE

        companion object {
            const val MODE_GRACEFULLY = "gracefully"
            const val MODE_FORCE = "force"

            fun parseFromJson(jsonObject: JSONObject): RealNameConfig? {
                if (jsonObject.isNull("realname")) {
                    return null
                }
                val realNameConfigObject = jsonObject.getJSONObject("realname")
                val realNameConfig = RealNameConfig()
                if (!realNameConfigObject.isNullOrEmpty("on")) {
                    realNameConfig.on = realNameConfigObject.getInt("on") != 0
                }
                if (!realNameConfigObject.isNullOrEmpty("mode")) {
                    // Only the exact, case-sensitive string "gracefully" selects graceful mode;
                    // "Gracefully" or any other value falls back to force.
                    realNameConfig.mode = if (MODE_GRACEFULLY == realNameConfigObject.getString("mode")) {
                        MODE_GRACEFULLY
                    } else {
                        MODE_FORCE
                    }
                }
                return realNameConfig
            }
        }
    }

    override fun toString(): String {
        return "GPCComplianceConfig(on=$on, realNameConfig=$realNameConfig, guestComplianceConfig=$guestComplianceConfig, minorsComplianceConfig=$minorsComplianceConfig, verifyingConfig=$verifyingConfig)"
    }

    // 实名认证审核中：asAdult 为 true 时按成年人处理，否则按游客限制
    class VerifyingConfig {
        /**
         * Stays true when "asAdult" is missing; otherwise any nonzero integer gives true and 0
         * gives false.
         */
        var asAdult = true

        override fun toString(): String {
            return "VerifyingConfig(asAdult=$asAdult)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): VerifyingConfig? {
                // Null when "verifying" is absent or JSON null; the player then counts as adult
                // while the submission is being reviewed.
                if (jsonObject.isNull("verifying")) {
                    return null
                }
                val verifyingObject = jsonObject.getJSONObject("verifying")
                val verifyingConfig = VerifyingConfig()
                if (!verifyingObject.isNullOrEmpty("asAdult")) {
                    verifyingConfig.asAdult = verifyingObject.getInt("asAdult") != 0
                }
                return verifyingConfig
            }
        }
    }

    // 游客合规
    class GuestComplianceConfig {
        var on = false
        var advanceNotice: String = ""

        var periodAllowed: PeriodAllowed?= null

        var durationAllowed: DurationAllowed?= null

        var paymentCap: PaymentCap?= null

        override fun toString(): String {
            return "GuestComplianceConfig(on=$on, periodAllowed=$periodAllowed, durationAllowed=$durationAllowed, paymentCap=$paymentCap)"
        }

        companion object {
            /**
             * Each of the three limits is null when its own key is missing, so a guest section can
             * be switched on and still carry no limits; advanceNotice stays the empty string when
             * absent.
             */
            fun parseFromJson(jsonObject: JSONObject): GuestComplianceConfig? {
                if (jsonObject.isNull("guest")) {
                    return null
                }
                val guestObject = jsonObject.getJSONObject("guest")
                val guestComplianceConfig = GuestComplianceConfig()
                if (!guestObject.isNullOrEmpty("on")) {
                    guestComplianceConfig.on = guestObject.getInt("on") != 0
                }
                if (!guestObject.isNullOrEmpty("advanceNotice")) {
                    guestComplianceConfig.advanceNotice = guestObject.getString("advanceNotice")
                }
                // PeriodAllowed is also null when its times fail validation, not only when the key
                // is missing.
                guestComplianceConfig.periodAllowed = PeriodAllowed.parseFromJson(guestObject)
                guestComplianceConfig.durationAllowed = DurationAllowed.parseFromJson(guestObject)
                guestComplianceConfig.paymentCap = PaymentCap.parseFromJson(guestObject)
                return guestComplianceConfig
            }

        }

    }

    /**
     * Same shape as the guest section but read from "minors", except that purchases are limited
     * per stage through StagedPaymentCap instead of one PaymentCap.
     */
    class MinorsComplianceConfig {
        var on = false
        var advanceNotice: String = ""

        var periodAllowed: PeriodAllowed?= null

        var durationAllowed: DurationAllowed?= null

        var stagedPaymentCap: StagedPaymentCap?= null

        override fun toString(): String {
            return "MinorsComplianceConfig(on=$on, timeAllowed=$periodAllowed, durationAllowed=$durationAllowed, stagedLimit=$stagedPaymentCap)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): MinorsComplianceConfig? {
                if (jsonObject.isNull("minors")) {
                    return null
                }
                val minorsObject = jsonObject.getJSONObject("minors")
                val minorsComplianceConfig = MinorsComplianceConfig()
                if (!minorsObject.isNullOrEmpty("on")) {
                    minorsComplianceConfig.on = minorsObject.getInt("on") != 0
                }
                if (!minorsObject.isNullOrEmpty("advanceNotice")) {
                    minorsComplianceConfig.advanceNotice = minorsObject.getString("advanceNotice")
                }
                minorsComplianceConfig.periodAllowed = PeriodAllowed.parseFromJson(minorsObject)
                minorsComplianceConfig.durationAllowed = DurationAllowed.parseFromJson(minorsObject)
                minorsComplianceConfig.stagedPaymentCap = StagedPaymentCap.parseFromJson(minorsObject)
                return minorsComplianceConfig
            }

        }
    }

    // 游客时段限制/未成年时段限制
    class PeriodAllowed{
        /**
         * text is never null, because Text.parseFromJson returns an empty Text when the "text" key
         * is missing.
         */
        var text = Text()
        var from = ""
        var to = ""

        override fun toString(): String {
            return "TimeAllowed(text='$text', from='$from', to='$to')"
        }

        fun isValid(): Boolean{
            return isValidTime(from) && isValidTime(to)
        }

        /**
         * Needs exactly one colon with integer parts, hour 0 to 24 and minute 0 to 60 inclusive:
         * "22:30" and "24:00" pass, while "8", "25:00" and "1:2:3" fail. Leading zeros are
         * optional, so "7:05" and "07:5" both pass.
         */
        private fun isValidTime(time: String): Boolean {
            val split = time.split(":")
            if (split.size != 2) {
                return false
            }
            try {
                val hour = split[0].toInt()
                if (hour !in 0..24) {
                    return false
                }
                val minute = split[1].toInt()
                return minute in 0..60
            } catch (e: NumberFormatException) {
                return false
            }
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): PeriodAllowed? {
                if (jsonObject.isNull("periodAllowed")) {
                    return null
                }
                val timeAllowedObject = jsonObject.getJSONObject("periodAllowed")
                val timeAllowed = PeriodAllowed()
                timeAllowed.text = Text.parseFromJson(timeAllowedObject)
                // A missing "from" or "to" is filled so the window spans the whole day, 0:00 to
                // 24:00; a missing "periodAllowed" key, by contrast, gives null.
                if (!timeAllowedObject.isNullOrEmpty("from")) {
                    timeAllowed.from = timeAllowedObject.getString("from")
                } else {
                    timeAllowed.from = "0:00"
                }
                if (!timeAllowedObject.isNullOrEmpty("to")) {
                    timeAllowed.to = timeAllowedObject.getString("to")
                } else {
                    timeAllowed.to = "24:00"
                }
                // An invalid window is dropped: from "20" with to "8:00" returns null, the same
                // result as having no "periodAllowed" key at all.
                if (timeAllowed.isValid()) {
                    return timeAllowed
                }
                return null
            }
        }
    }

    // 游客时长限制/未成年时长限制
    class DurationAllowed{
        var text = Text()
        var general: Double = UNLIMITED
        var legalHolidays: Double = UNLIMITED
        /**
         * rotation keeps 1 when its key is missing; general and legalHolidays fall back to
         * UNLIMITED, which is 0.0.
         */
        var rotation = 1

        override fun toString(): String {
            return "DurationAllowed(text='$text', general=$general, legalHolidays=$legalHolidays, rotation=$rotation)"
        }

        companion object {
            const val UNLIMITED = 0.0

            fun parseFromJson(jsonObject: JSONObject): DurationAllowed? {
                if (jsonObject.isNull("durationAllowed")) {
                    return null
                }
                val durationAllowedObject = jsonObject.getJSONObject("durationAllowed")
                val durationAllowed = DurationAllowed()
                durationAllowed.text = Text.parseFromJson(durationAllowedObject)
                if (!durationAllowedObject.isNullOrEmpty("general")) {
                    durationAllowed.general = durationAllowedObject.getDouble("general").toDouble()
                } else {
                    durationAllowed.general = UNLIMITED
                }
                // The JSON key is the snake_case "legal_holidays", unlike the camelCase keys used
                // everywhere else, so configs must use that exact spelling.
                if (!durationAllowedObject.isNullOrEmpty("legal_holidays")) {
                    durationAllowed.legalHolidays = durationAllowedObject.getDouble("legal_holidays").toDouble()
                } else {
                    durationAllowed.legalHolidays = UNLIMITED
                }
                if (!durationAllowedObject.isNullOrEmpty("rotation")) {
                    durationAllowed.rotation = durationAllowedObject.getInt("rotation")
                }
                return durationAllowed
            }
        }
    }


    // 游客充值限额
    class PaymentCap{
        var text = Text()

        /**
         * Null when the "paymentCap" object has no "cap" key, while text is still filled.
         */
        var cap: Cap ?= null

        override fun toString(): String {
            return "PaymentCap(text='$text', purchase=$cap)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): PaymentCap? {
                if (jsonObject.isNull("paymentCap")) {
                    return null
                }
                val paymentCapObject = jsonObject.getJSONObject("paymentCap")
                val paymentCap = PaymentCap()
                paymentCap.text = Text.parseFromJson(paymentCapObject)
                paymentCap.cap = Cap.parseFromJson(paymentCapObject)
                return paymentCap
            }
        }
    }


    class StagedPaymentCap{
        /**
         * Keyed by the number taken from the JSON key, so "stage2" is stored under 2; the map is
         * empty, not null, when no stage is present.
         */
        var stages: MutableMap<Int, Stage> = mutableMapOf()

        override fun toString(): String {
            return "StagedLimit(stages=$stages)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): StagedPaymentCap? {
                if (jsonObject.isNull("stagedPaymentCap")) {
                    return null
                }
                val stagedPaymentCapObject = jsonObject.getJSONObject("stagedPaymentCap")
                val stagedLimit = StagedPaymentCap()
                // The loop bound is the object's key count, so stages must be numbered from 1
                // without gaps: with only stage1 and stage3 the length is 2 and stage3 is never
                // read. Keys that are present but JSON null are skipped.
                val keys = stagedPaymentCapObject.length()
                for (i in 1..keys) {
                    if (!stagedPaymentCapObject.isNull("stage$i")) {
                        val stageObject = stagedPaymentCapObject.getJSONObject("stage$i")
                        val stage = Stage.parseFromJson(stageObject)
                        stagedLimit.stages[i] = stage
                    }
                }
                return stagedLimit
            }
        }
    }

    /**
     * Built from the inside of a "stageN" object; unlike the other nested parsers it never returns
     * null, though its cap may be null.
     */
    class Stage{
        var text = Text()

        var cap: Cap ?= null

        override fun toString(): String {
            return "Stage(text='$text', cap=$cap)"
        }

        companion object {
            fun parseFromJson(stageObject: JSONObject): Stage {
                val stage = Stage()
                stage.text = Text.parseFromJson(stageObject)
                stage.cap = Cap.parseFromJson(stageObject)
                return stage
            }
        }
    }

    class Cap{
        var single: Double = UNLIMITED
        var daily: Double = UNLIMITED
        var weekly: Double = UNLIMITED
        var monthly: Double = UNLIMITED

        override fun toString(): String {
            return "Purchase(single=$single, daily=$daily, weekly=$weekly, monthly=$monthly)"
        }

        companion object {
            const val UNLIMITED = 0.0
            const val DISABLE = -1.0

            /**
             * Any of the four limits whose key is missing or empty stays UNLIMITED, which is 0.0.
             */
            fun parseFromJson(jsonObject: JSONObject): Cap? {
                if (jsonObject.isNull("cap")) {
                    return null
                }
                val purchaseObject = jsonObject.getJSONObject("cap")
                val cap = Cap()
                if (!purchaseObject.isNullOrEmpty("single")) {
                    cap.single = purchaseObject.getDouble("single").toDouble()
                }
                if (!purchaseObject.isNullOrEmpty("daily")) {
                    cap.daily = purchaseObject.getDouble("daily").toDouble()
                }
                if (!purchaseObject.isNullOrEmpty("weekly")) {
                    cap.weekly = purchaseObject.getDouble("weekly").toDouble()
                }
                if (!purchaseObject.isNullOrEmpty("monthly")) {
                    cap.monthly = purchaseObject.getDouble("monthly").toDouble()
                }
                return cap
            }
        }
    }

    class Text {

        var staged: String = ""
        var alert: String = ""
        var executed: String = ""
        var restricted: String = ""

        override fun toString(): String {
            return "Text(staged='$staged', alert='$alert', executed='$executed', restricted='$restricted')"
        }

        companion object {
            /**
             * Never returns null: a missing "text" key yields a Text with four empty strings, so
             * callers can read its fields without checks.
             */
            fun parseFromJson(jsonObject: JSONObject): Text {
                if (jsonObject.isNull("text")) {
                    return Text()
                }
                val textJsonObject = jsonObject.getJSONObject("text")
                val text = Text()
                if (!textJsonObject.isNullOrEmpty("staged")) {
                    text.staged = textJsonObject.getString("staged")
                }
                if (!textJsonObject.isNullOrEmpty("alert")) {
                    text.alert = textJsonObject.getString("alert")
                }
                if (!textJsonObject.isNullOrEmpty("executed")) {
                    text.executed = textJsonObject.getString("executed")
                }
                if (!textJsonObject.isNullOrEmpty("restricted")) {
                    text.restricted = textJsonObject.getString("restricted")
                }
                return text
            }
        }
    }

    companion object {
        const val TAG = "GPCComplianceConfig"

        /**
         * Malformed JSON, or a section of the wrong type such as "guest": 5, throws JSONException
         * from some nested parser; it is caught here and logged, and the whole config becomes null
         * instead of being partly filled.
         */
        fun parseFromJson(json: String): GPCComplianceConfig? {
            try {
                val multilingualConfig = JSONObject(json)
                val complianceConfig = GPCComplianceConfig()
                // Any nonzero integer such as 1 turns the root switch on; a missing or empty "on"
                // leaves it false.
                if (!multilingualConfig.isNullOrEmpty("on")) {
                    complianceConfig.on = multilingualConfig.getInt("on") != 0
                }
                // Each section parser reads its own key from the same root object and shares no
                // state with the others, so the order of these four calls does not matter.
                complianceConfig.realNameConfig = RealNameConfig.parseFromJson(multilingualConfig)
                complianceConfig.minorsComplianceConfig = MinorsComplianceConfig.parseFromJson(multilingualConfig)
                complianceConfig.guestComplianceConfig = GuestComplianceConfig.parseFromJson(multilingualConfig)
                complianceConfig.verifyingConfig = VerifyingConfig.parseFromJson(multilingualConfig)
                return complianceConfig
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
            }
            return null
        }
    }
}
