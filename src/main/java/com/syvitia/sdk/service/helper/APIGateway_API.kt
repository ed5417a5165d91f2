/*
 * Central table of API gateway request paths, grouped by area: member accounts, policy consent,
 * verification, payments, push, translation, game saves, in-game reporting and bug collection,
 * plus version strings for three UMS groups. Paths within a group share a leading slash-separated
 * prefix, so a new endpoint should follow the same form.
 */
package com.syvitia.sdk.service.helper

object APIGateway_API {
    /**
     * These versions pair by name with the member, policy and verify path groups below; no other
     * group has one here.
     */
    const val UMS_MEMBER_VERSION = "2.3"
    const val UMS_POLICY_VERSION = "1.1"
    const val UMS_VERIFY_VERSION = "1.0"

    //   MEMBER
    const val UMS_MEMBER = "/ums/member"
    const val UMS_MEMBER_INDEX = "/ums/member/get"
    const val UMS_MEMBER_GUEST = "/ums/member/guest"
    const val UMS_MEMBER_PLATFORM = "/ums/member/platform"
    const val UMS_MEMBER_WEB_SSO_TOKEN = "/ums/member/sso_token"
    const val UMS_MEMBER_BINDING = "/ums/member/binding"
    const val UMS_MEMBER_BINDING_WITH_PLATFORM = "/ums/member/binding/with_platform"
    const val UMS_MEMBER_BINDING_GUEST = "/ums/member/binding/guest"
    const val UMS_MEMBER_BINDING_PLATFORM = "/ums/member/binding/platform"
    const val UMS_MEMBER_ACCESS_TOKEN_GET = "/ums/member/access_token/get"
    const val UMS_MEMBER_ACCESS_TOKEN_GUEST = "/ums/member/access_token/guest"
    const val UMS_MEMBER_ACCESS_TOKEN_PLATFORM = "/ums/member/access_token/platform"

    // POLICY
    const val UMS_POLICY = "/ums/policy"
    const val UMS_POLICY_HAS_AGREED = "/ums/policy/has_agreed"
    const val UMS_POLICY_AGREE = "/ums/policy/agree"
    const val UMS_POLICY_DISAGREE = "/ums/policy/disagree"
    const val UMS_POLICY_POLICIES = "/ums/policy/policies"
    const val UMS_POLICY_POPUP_IN_SETTING_PAGE = "/ums/policy/popup_in_setting_page"

    // VERIFY
    const val UMS_VERIFY = "/ums/verify"
    const val UMS_VERIFY_GET_VERIFY_STATE  = "/ums/verify/get_verify_state"

    // 支付系统
    const val PAY_GATEWAY_ANDROID_APP_NOTIFY  = "/pay/gateway/android/app/notify"
    const val PAY_GATEWAY_ANDROID_SUB_NOTIFY  = "/pay/gateway/android/sub/notify"
    const val PAY_GATEWAY_TRADE_APP_IS_SUBSCRIPTION_AVAILABLE  = "/pay/gateway/trade/app/is_subscription_available"
    const val PAY_GATEWAY_SAMSUNG_APP_NOTIFY = "/pay/gateway/samsung/app/notify"
    const val PAY_GATEWAY_WECHAT_APP_CREATE = "/pay/gateway/wechat/app/create"
    const val PAY_GATEWAY_ALIPAY_APP_CREATE = "/pay/gateway/alipay/app/create"
    const val PAY_GATEWAY_APPROVAL_APP_NOTIFY = "/pay/gateway/approval/app/notify"
    const val PAY_GATEWAY_AMAZON_APP_NOTIFY = "/pay/gateway/amazon/app/notify"
    const val PAY_HUB_GET_USER_LIMIT = "/pay/hub/get_user_limit"
    const val PAY_HUB_GET_CARD_LIST = "/pay/hub/get_card_list"
    const val PAY_GATEWAY_SAMSUNG_APP_CREATE = "/pay/gateway/samsung/app/create"


    //    推送
    const val COMMOM_PUSH_REGISTER_DEVICE = "/common/push/register_device"
    const val COMMOM_PUSH_UNREGISTER_DEVICE = "/common/push/unregister_device"
    const val COMMOM_PUSH_GET_DEVICE = "/common/push/get_device"
    const val COMMOM_PUSH_USER_DEVICE = "/common/push/user_device"
    const val COMMOM_PUSH_SET_DEVICE = "/common/push/set_device"
    const val COMMOM_PUSH_SET_USER = "/common/push/set_user"
    const val COMMOM_PUSH_GET_USER = "/common/push/get_user"
    const val COMMOM_PUSH_GET_MSG_TYPE = "/common/push/get_msg_type"
    const val COMMOM_PUSH_SET_MSG_OPENED = "/common/push/set_msg_opened"
    //    翻译
    const val COMMOM_TRANSLATION_GET = "/common/translation/get"

    //    游戏存档
    const val STORAGE_GAME_STORAGE_PUSH = "/storage/game_storage/push"
    const val STORAGE_GAME_STORAGE_PULL = "/storage/game_storage/pull"
    const val STORAGE_PROTRACTED_CDN_PUSH = "/storage/game_storage/protracted/cdn/push"
    const val STORAGE_PROTRACTED_CDN_PULL = "/storage/game_storage/protracted/cdn/pull"

    //游戏内举报
    const val REPORT_CENTER_REPORT_INFO_SCORE_DO = "/report_center/report_info/score/do"
    const val REPORT_CENTER_REPORT_INFO_COMPLAIN_DO = "/report_center/report_info/complain/do"

    //bug收集
    const val REPORT_CENTER_APP_BUG_COLLECT_COLLECT = "/report_center/app_bug_collect/collect"


}
