/*
 * Holds the relative request paths and API version strings used for gateway calls, grouped by
 * service area: member accounts, policy consent and verification, content checks, payments and
 * payment limits, storage, reports, translation, push and player relationships. Every value is a
 * static final String, so callers read them without an instance; the private constructor and
 * INSTANCE only give the class one shared object. Several paths are a group root plus a suffix, so
 * editing a root moves its whole group. No value carries a scheme or host; each starts with a
 * slash.
 */
package com.garbelix.sdk.service.helper;

/**
 * URL of APIGateway.
 */
public final class APIGateway_API {

    /**
     * Private so no other code can create instances; INSTANCE below is built once when the class
     * initialises.
     */
    private APIGateway_API(){}

    public static final APIGateway_API INSTANCE = new APIGateway_API();

    // version
    public static final String UMS_POLICY_VERSION = "2.1";
    /**
     * The version strings are separate values and appear in none of the paths below, so raising
     * one service's version changes neither its paths nor the other versions.
     */
    public static final String UMS_MEMBER_VERSION = "3.4";
    public static final String UMS_VERIFY_VERSION = "2.4";

    // ums.
    public static final String UMS_MEMBER = "/ums/member";
    /**
     * Root plus literal is a constant expression, e.g. UMS_MEMBER_GUEST is "/ums/member/guest" and
     * UMS_MEMBER_ACCESS_TOKEN_GUEST is "/ums/member/access_token/guest".
     */
    public static final String UMS_MEMBER_GUEST = UMS_MEMBER + "/guest";
    public static final String UMS_MEMBER_PLATFORM = UMS_MEMBER + "/platform";
    public static final String UMS_MEMBER_ACCESS_TOKEN_GUEST = UMS_MEMBER + "/access_token/guest";
    public static final String UMS_MEMBER_ACCESS_TOKEN_PLATFORM = UMS_MEMBER + "/access_token/platform";
    public static final String UMS_MEMBER_ACCESS_TOKEN_GET = UMS_MEMBER + "/access_token/get";
    /**
     * The binding paths are distinct endpoints: UMS_MEMBER_BINDING is the bare
     * "/ums/member/binding", and the others add "/auto", "/guest", "/platform" or "/with_platform"
     * after it.
     */
    public static final String UMS_MEMBER_BINDING_AUTO = UMS_MEMBER + "/binding/auto";
    public static final String UMS_MEMBER_BINDING_GUEST = UMS_MEMBER + "/binding/guest";
    public static final String UMS_MEMBER_BINDING_PLATFORM = UMS_MEMBER + "/binding/platform";
    public static final String UMS_MEMBER_BINDING = UMS_MEMBER + "/binding";
    public static final String UMS_MEMBER_BINDING_WITH_PLATFORM = UMS_MEMBER + "/binding/with_platform";
    public static final String UMS_MEMBER_WEB_SSO_TOKEN = UMS_MEMBER + "/sso_token";

    public static final String UMS_POLICY = "/ums/policy";
    public static final String UMS_POLICY_POLICIES = UMS_POLICY + "/policies";
    public static final String UMS_POLICY_POPUP_IN_SETTING_PAGE = UMS_POLICY + "/popup_in_setting_page";
    public static final String UMS_POLICY_AGREE = UMS_POLICY + "/agree";
    public static final String UMS_POLICY_DISAGREE = UMS_POLICY + "/disagree";
    public static final String UMS_POLICY_HAS_AGREED = UMS_POLICY + "/has_agreed";
    public static final String UMS_POLICY_GET_GUARDIAN_VERIFICATION_STATE = UMS_POLICY + "/get_guardian_verification_state";

    public static final String UMS_VERIFY = "/ums/verify";
    /**
     * Both verify paths add a "/client" segment after the root, so UMS_VERIFY_SUBMIT_VERIFY is
     * "/ums/verify/client/submit_verify".
     */
    public static final String UMS_VERIFY_SUBMIT_VERIFY = UMS_VERIFY + "/client/submit_verify";
    public static final String UMS_VERIFY_GET_VERIFY_STATE = UMS_VERIFY + "/client/get_state";

    /**
     * These three are full literals, not UMS_POLICY plus a suffix, so they keep "/ums/policy" even
     * if UMS_POLICY is changed.
     */
    public static final String UMS_CONSENT_MODE_CHECK = "/ums/policy/consent_mode/check";
    public static final String UMS_CONSENT_MODE_SUBMIT = "/ums/policy/consent_mode/submit";
    public static final String UMS_COPPA_CHECK = "/ums/policy/coppa/check";

    // ugc.
    public static final String UGC_SENSOR_CHECK = "/business/game_censor/censor/text/v1/check";
    public static final String UGC_SENSOR_GET_POLICY = "/business/game_censor/censor/user/v1/policies";

    // pay.
    public static final String PAY_GATEWAY_ANDROID_APP_NOTIFY = "/pay/gateway/android/app/notify";
    /**
     * Payment paths have no shared root constant; each is a full literal shaped
     * "/pay/gateway/<channel>/<kind>/<action>", with kind "app", "qrpay" or "sub".
     */
    public static final String PAY_GATEWAY_ALIPAY_APP_CREATE = "/pay/gateway/alipay/app/create";
    public static final String PAY_GATEWAY_ALIPAY_APP_QRPAY_CREATE = "/pay/gateway/alipay/qrpay/create";
    public static final String PAY_GATEWAY_ALIPAY_APP_QRPAY_QRPAY_WAITING_FOR_PAY = "/pay/gateway/alipay/qrpay/waiting_for_pay";
    public static final String PAY_GATEWAY_APPROVAL_APP_NOTIFY = "/pay/gateway/approval/app/notify";
    public static final String PAY_GATEWAY_WECHAT_APP_CREATE = "/pay/gateway/wechat/app/create";
    public static final String PAY_GATEWAY_WECHAT_APP_QRPAY_CREATE = "/pay/gateway/wechat/qrpay/create";
    public static final String PAY_GATEWAY_UNION_APP_CREATE = "/pay/gateway/unionpay/app/create";
    public static final String PAY_GATEWAY_WECHAT_APP_QRPAY_QRPAY_WAITING_FOR_PAY = "/pay/gateway/wechat/qrpay/waiting_for_pay";
    public static final String PAY_GATEWAY_AMAZON_APP_NOTIFY = "/pay/gateway/amazon/app/notify";
    public static final String PAY_GATEWAY_RUSTORE_APP_CREATE = "/pay/gateway/rustore/app/create";
    public static final String PAY_GATEWAY_RUSTORE_APP_NOTIFY = "/pay/gateway/rustore/app/notify";
    public static final String PAY_GATEWAY_SAMSUNG_APP_CREATE = "/pay/gateway/samsung/app/create";
    public static final String PAY_GATEWAY_SAMSUNG_APP_NOTIFY = "/pay/gateway/samsung/app/notify";
    public static final String PAY_GATEWAY_TRADE_APP_IS_SUBSCRIPTION_AVAILABLE = "/pay/gateway/trade/app/is_subscription_available";
    public static final String PAY_GATEWAY_ANDROID_SUB_NOTIFY ="/pay/gateway/android/sub/notify"; //订阅
    public static final String PAY_GATEWAY_CHECK_SUBSCRIPTION = "/pay/gateway/android/sub/check_subscription";

    public static final String PAY_HUB_ANTI_ADDICTION = "/pay/hub/anti_addiction";
    public static final String PAY_HUB_GET_USER_LIMIT = "/pay/hub/get_user_limit";
    public static final String PAY_HUB_GET_CARD_LIST = "/pay/hub/get_card_list";

    /**
     * This upload path lives under "/api/c", not under "/storage" like the storage group below, so
     * it does not move with that group.
     */
    public static final String STORAGE_GAME_STORAGE_UPLOAD = "/api/c/object/v2/upload";

    public static final String COMMOM_TRANSLATION_GET = "/common/translation/get";

    // report_center.
    public static final String REPORT_CENTER_REPORT_INFO_COMPLAIN_DO = "/report_center/report_info/complain/do";
    public static final String REPORT_CENTER_REPORT_INFO_SCORE_DO = "/report_center/report_info/score/do";
    public static final String REPORT_CENTER_APP_BUG_COLLECT_COLLECT = "/report_center/app_bug_collect/collect";

    // storage.
    public static final String STORAGE_GAME_STORAGE_PUSH = "/storage/game_storage/push";
    public static final String STORAGE_GAME_STORAGE_PULL = "/storage/game_storage/pull";
    public static final String STORAGE_GAME_GET_TOKEN = "/storage/game/c/get_token";
    public static final String STORAGE_GAME_STORAGE_EXPECT= "/storage/game/c/object/v2/expect";

    /**
     * Same push and pull actions as the pair above but with extra "protracted/cdn" segments, so
     * the two pairs are separate endpoints.
     */
    public static final String STORAGE_PROTRACTED_CDN_PUSH = "/storage/game_storage/protracted/cdn/push";
    public static final String STORAGE_PROTRACTED_CDN_PULL = "/storage/game_storage/protracted/cdn/pull";

    //common push

    public static final String COMMOM_PUSH_REGISTER_DEVICE = "/common/push/register_device"; //新增设备
    public static final String COMMOM_PUSH_UNREGISTER_DEVICE = "/common/push/unregister_device"; //删除设备

    public static final String COMMOM_PUSH_SET_MSG_OPENED = "/common/push/set_msg_opened"; //上报消息已读
    public static final String COMMOM_PUSH_SET_USER = "/common/push/set_user"; //用户属性设置

    public static final String COMMOM_PUSH_SET_DEVICE = "/common/push/set_device"; //设备属性设置
    public static final String COMMOM_PUSH_GET_MSG_TYPE = "/common/push/get_msg_type"; //查询一个设备的消息类型
    public static final String COMMOM_PUSH_GET_USER = "/common/push/get_user"; //查询用户属性
    public static final String COMMOM_PUSH_GET_DEVICE = "/common/push/get_device"; // 查询设备属性
    public static final String COMMOM_PUSH_USER_DEVICE = "/common/push/user_device"; //查询用户设置

    //relationship
    public static final String COMMOM_PLAYER_RELATIONSHIP_EVENT_REPORT = "/business/player_relationship/event_report";
}
