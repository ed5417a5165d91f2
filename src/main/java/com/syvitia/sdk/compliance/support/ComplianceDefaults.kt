package com.syvitia.sdk.compliance.support

import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestrictionText
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestrictionText
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionText
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState

/**
 * Fixed, locally defined compliance rules and a status for an unverified account, handed to the
 * error callback when no config-derived values exist. No network lookup.
 */
object ComplianceDefaults {

    /**
     * Each builder returns a new object per call, so a caller may modify what it gets without
     * changing later defaults.
     */
    private fun durationRestriction(): IGGComplianceDurationRestriction {
        val durationRestriction = IGGComplianceDurationRestriction()
        // Rotation of 15 and duration of 1.0 match the text of one hour per 15 days.
        durationRestriction.rotation = 15
        durationRestriction.duration = 1.0
        // The first two texts are identical, as are the last two. {passed} is left in place for
        // the minutes played and is not filled here.
        durationRestriction.text = IGGComplianceDurationRestrictionText(
            "您的游戏时间已满 {passed} 分钟，请妥善安排游戏时间。",
            "您的游戏时间已满 {passed} 分钟，请妥善安排游戏时间。",
            "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每 15 日的游戏时长不得超过 1 小时，目前您的账号已被强制退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
            "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每 15 日的游戏时长不得超过 1 小时，目前您的账号已被强制退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。")
        return durationRestriction
    }

    private fun timeRestriction(): IGGComplianceTimeRestriction {
        val timeRestriction = IGGComplianceTimeRestriction()
        // Play is allowed from 8:00 to 22:00, the complement of the blocked hours in the texts.
        timeRestriction.start = "8:00"
        timeRestriction.end = "22:00"
        // The three texts repeat the blocked hours and state different exit times; keep them in
        // step with start and end.
        timeRestriction.text = IGGComplianceTimeRestrictionText(
            "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，系统将在 5 分钟后强制将您退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
            "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，系统将在21:59:59强制将您退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
            "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。")
        return timeRestriction
    }

    private fun purchaseRestriction(): IGGPurchaseRestriction {
        val purchaseRestriction = IGGPurchaseRestriction()
        // DISABLE on both caps: no in-game purchases, as the text says.
        purchaseRestriction.single = IGGPurchaseRestriction.DISABLE
        purchaseRestriction.monthly = IGGPurchaseRestriction.DISABLE
        purchaseRestriction.text = IGGPurchaseRestrictionText("由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，无法在游戏内进行消费，我们建议您尽快完成实名注册，避免游戏过程受到影响。")
        return purchaseRestriction
    }

    fun defaultRestrictions(): IGGComplianceRestrictions {
        // trimIndent strips the shared indentation and the blank first and last lines, but keeps
        // the inner blank line. The notice restates all three rules, so change it along with them.
        val advanceNotice = """
            由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统：
            - 游戏时间与时长限制：
            1、单次游玩时间不超过 1 小时，同一个设备 15 天内无法再次进行游客模式体验
            2、每日 22:00 ~ 次日 8:00 无法登录游戏
            - 消费限制
            无法进行游戏内消费

            我们建议您尽快完成实名注册，避免游戏过程受到影响。
        """.trimIndent()

        // The notice goes in through the constructor; the three rules are set after it.
        val restrictions = IGGComplianceRestrictions(advanceNotice)
        restrictions.time = timeRestriction()
        restrictions.duration = durationRestriction()
        restrictions.purchase = purchaseRestriction()
        return restrictions
    }

    fun defaultStatus(): IGGComplianceStatus {
        // Nothing here comes from config: every field is fixed except the timestamp.
        val status = IGGComplianceStatus()
        status.isRealNameVerficationEnable = true
        status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_FORCE
        // Stamped with the current time on each call.
        status.timestamp = System.currentTimeMillis()
        status.isGuestRestrictEnable = true
        val result = IGGRealNameVerificationResult()
        // Always unauthorized, matching forced real-name mode with guest restrictions on.
        result.state = IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized
        status.realNameVerificationResult = result
        return status
    }
}
