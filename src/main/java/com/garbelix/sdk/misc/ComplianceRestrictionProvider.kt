/*
 * Builds fixed compliance settings: a daily time window, a play-duration limit and a purchase
 * limit, each with its message texts. createRestrictions combines the three with a summary text
 * into one GPCComplianceRestrictions. createStatus separately produces a status with forced
 * real-name verification, guest restriction on and an unauthorized verification result. All values
 * are hardcoded, and each call constructs new objects, so a caller can change what it receives
 * without affecting later calls.
 */
package com.garbelix.sdk.misc

import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction as GPCComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestrictionText as GPCComplianceDurationRestrictionText
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction as GPCComplianceTimeRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestrictionText as GPCComplianceTimeRestrictionText
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionText
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState

class ComplianceRestrictionProvider {

    companion object {

        fun createDurationRestriction():GPCComplianceDurationRestriction{
            var durationRestriction = GPCComplianceDurationRestriction()
            // rotation and duration are set as constants here; only the message texts below carry
            // wording for the user.
            durationRestriction.rotation = 15
            durationRestriction.duration = 1.0
            // Takes four message texts; the first two contain a {passed} placeholder and the last
            // two do not.
            durationRestriction.text= GPCComplianceDurationRestrictionText(
                "您的游戏时间已满 {passed} 分钟，请妥善安排游戏时间。",
                "您的游戏时间已满 {passed} 分钟，请妥善安排游戏时间。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每 15 日的游戏时长不得超过 1 小时，目前您的账号已被强制退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每 15 日的游戏时长不得超过 1 小时，目前您的账号已被强制退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。")
            return durationRestriction
        }

        fun createTimeRestriction():GPCComplianceTimeRestriction {
            var timeRestriction = GPCComplianceTimeRestriction()
            // Hours are written without zero-padding ("8:00" but "22:00"), so anything that reads
            // these strings must accept a one-digit hour.
            timeRestriction.start = "8:00"
            timeRestriction.end = "22:00"
            // Takes three message texts, which differ only in the sentence about when the player
            // is forced out.
            timeRestriction.text = GPCComplianceTimeRestrictionText(
                 "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，系统将在 5 分钟后强制将您退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",
                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，系统将在21:59:59强制将您退出游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。",

                "由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，每日 22:00 ~ 次日 8:00 无法登录游戏，我们建议您尽快完成实名注册，避免游戏过程受到影响。")
            return timeRestriction

        }
        fun createPurchaseRestriction():GPCPurchaseRestriction{
            var purchasesRestriction: GPCPurchaseRestriction = GPCPurchaseRestriction()
            // All three purchase limits get the same -1.0 value.
            purchasesRestriction.daily = -1.0
            purchasesRestriction.monthly= -1.0
            purchasesRestriction.single = -1.0
            purchasesRestriction.text = GPCPurchaseRestrictionText("由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统，无法在游戏内进行消费，我们建议您尽快完成实名注册，避免游戏过程受到影响。")
            return purchasesRestriction
        }

        fun createRestrictions(): GPCComplianceRestrictions {

            // The local names are swapped relative to their contents: dr holds the time
            // restriction and tr the duration restriction, and the assignments below put each into
            // its matching field.
            var dr = createTimeRestriction()
            var tr = createDurationRestriction()
            var pr = createPurchaseRestriction()
            // trimIndent removes the shared leading indentation and the blank first and last
            // lines, and keeps the empty line before the final sentence.
            val source = """
                由于您的账号未进行实名注册，根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏工作的通知》，您的账号将被纳入防沉迷系统：
                - 游戏时间与时长限制：
                1、单次游玩时间不超过 1 小时，同一个设备 15 天内无法再次进行游客模式体验
                2、每日 22:00 ~ 次日 8:00 无法登录游戏
                - 消费限制
                无法进行游戏内消费

                我们建议您尽快完成实名注册，避免游戏过程受到影响。
            """.trimIndent()

            // The summary text is passed to the constructor, while the three detailed restrictions
            // are set as properties afterwards.
            var restrictions = GPCComplianceRestrictions(source);
            restrictions.time = dr
            restrictions.duration = tr
            restrictions.purchase = pr
            return restrictions

        }

        fun createStatus():GPCComplianceStatus{
            var status = GPCComplianceStatus()
            status.realNameVerficationEnable = true
            status.realNameVerficationMode =  GPCComplianceStatus.RealnameMode.MODE_FORCE
            // The timestamp is the creation time in milliseconds, so two calls return statuses
            // with different timestamps.
            status.timestamp = System.currentTimeMillis()
            status.isGuestRestrictEnable = true
            // A new verification result is created with the unauthorized state and attached, so
            // the status never carries a null result.
            var rvr = GPCRealNameVerificationResult()
            rvr.state = GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized
            status.realNameVerificationResult = rvr
            return status

        }

    }
}
