/*
 * Groups the SDK's shared constants: enums for order, payment, region, login and message options,
 * plus classes of plain key strings for platforms and accounts. Only IGGLoginType carries logic,
 * converting between its constants and the account key strings in both directions, so those
 * strings are the text form of each login type. PaymentType stores its own lowercase key per
 * constant, read through getName. The closing string constants hold fixed status messages for push
 * registration results.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

public class IGGSDKConstant {
    private static final String TAG = "IGGSDKConstant";

    public enum OrderType {
        NORMAL,                 // 正常订单
        FRAUD_REPAY             // 风控订单
    }

    public enum PayDNS {
        PAY_SKYUNION,
        PAY_APP_IGG
    }

    /**
     * Plain string constants rather than an enum, so callers compare or concatenate them directly;
     * being an inner class does not matter because every field is a static compile-time constant.
     */
    public class ProductsChannel {
        public static final String Samsung = "samsung";
        public static final String Android = "android";
        public static final String Huawei = "huawei";
    }

    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        BAZAAR("bazaar"),
        SAMSUNG("samsung"),
        HUAWEI("huawei"),
        TSTORE("tstore"),
        AMAZON("amazon");

        /**
         * Kept separate from the enum's own name(): GOOGLE_PLAY.name() is "GOOGLE_PLAY" while
         * GOOGLE_PLAY.getName() is "google_play".
         */
        private String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Translation Type
     */
    public enum IGGTranslationType {
        NORMAL,
        NAME
    }

    public enum IGGFamily {
        IGG,
        FP
    }

    /**
     * IGG App Source
     */
    public enum IGGAppSource {

        REMOTE,
        LOCAL,
        RESCUE
    }

    /**
     * IGG IDC(Internet Data Center) that SDK work with.
     */
    public enum IGGIDC {

        /**
         * SND has no region label; IGGURLBundle gives it the same host as its default branch.
         */
        SND,
        // 台湾
        TW,
        // 新加坡
        SG,
        // 欧洲
        EU
    }

    public enum CDNType {
        STATIC_ADDRESS,
        DYNAMIC_ADDRESS
    }

    public enum PushMessageBusinessType {
        TSNative,
        SDK
    }

    /**
     * Key strings for external account platforms, translated to and from IGGLoginType by its two
     * static methods. The GOOGLE_PLAY key here is "googleplus", not the "google_play" used by
     * PaymentType, so the two key sets are not interchangeable. ALL_TYPE has no IGGLoginType
     * counterpart and converts to NONE.
     */
    public class ThirdAccountPlatformType {
        public static final String ALL_TYPE = "all_type";
        public static final String EMAIL = "email";
        public static final String GOOGLE_PLAY = "googleplus";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String WECHAT = "wechat";
        public static final String VK = "vk";
        public static final String LINE = "line";
        public static final String INSTAGRAM = "instagram";
        public static final String AMAZON = "amazon";
        public static final String PHONE_NO = "phone_no";
        public static final String IGG = "igg";
        public static final String IGG_PASSPORT = "iggaccount";
        public static final String HUAWEI = "huawei";
        public static final String QUICK_SDK = "quicksdk";
    }

    /**
     * The guest key lives in its own class, yet both conversion methods in IGGLoginType handle it
     * alongside the third-party keys.
     */
    public class GuestAccountPlatformType {
        public static final String GUEST = "guest";
    }

    /**
     * 登录方式
     */
    public enum IGGLoginType {

        NONE,
        GUEST,                 // 游客登录
        GOOGLE_PLAY,           // Google登录
        IGG,                   // IGG帐号登录
        Email,                 // 邮箱登录
        FACEBOOK,              // Facebook登录
        PHONE_NO,              // 手机号码登录
        WECHAT,                // 微信登录
        AMAZON,                // Amazon登录
        VK,                    // Vkontakt登录
        TWITTER,               // Twitter登录
        LINE,                  // Line登录
        INSTAGRAM,             // Instagram(IG)登录
        IGG_PASSPORT,          // IGG通行证(IGG_PASSPORT)登录
        HUAWEI,                // huawei登录
        QUICK_SDK;             // QuickSDK登录

        /**
         * Checks the key against each platform string in turn with TextUtils.equals, which treats
         * a null and a non-null value as different, so null, an empty string, ALL_TYPE or any
         * unknown key falls through to NONE. Matching is exact and case-sensitive: "facebook"
         * yields FACEBOOK but "Facebook" yields NONE.
         */
        public static final IGGLoginType getInstanceFromTypeName(String typeName) {
            if (TextUtils.equals(typeName, ThirdAccountPlatformType.FACEBOOK)) {
                return FACEBOOK;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.GOOGLE_PLAY)) {
                return GOOGLE_PLAY;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.TWITTER)) {
                return TWITTER;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.WECHAT)) {
                return WECHAT;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.VK)) {
                return VK;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.LINE)) {
                return LINE;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.INSTAGRAM)) {
                return INSTAGRAM;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.AMAZON)) {
                return AMAZON;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.PHONE_NO)) {
                return PHONE_NO;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.IGG)) {
                return IGG;
            } else if (TextUtils.equals(typeName, GuestAccountPlatformType.GUEST)) {
                return GUEST;
            }  else if (TextUtils.equals(typeName, ThirdAccountPlatformType.EMAIL)) {
                return Email;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.IGG_PASSPORT)) {
                return IGG_PASSPORT;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.HUAWEI)) {
                return HUAWEI;
            } else if (TextUtils.equals(typeName, ThirdAccountPlatformType.QUICK_SDK)) {
                return QUICK_SDK;
            }
            return NONE;
        }

        /**
         * Inverse of getInstanceFromTypeName: every constant except NONE maps to its key string,
         * and NONE takes the default branch and keeps the empty string. Round trip example:
         * GOOGLE_PLAY gives "googleplus", and getInstanceFromTypeName("googleplus") gives
         * GOOGLE_PLAY back.
         */
        public static String getLoginTypeValue(IGGLoginType type) {
            String loginType = "";
            try {
                switch (type) {
                    case GUEST:
                        loginType = GuestAccountPlatformType.GUEST;
                        break;
                    case GOOGLE_PLAY:
                        loginType = ThirdAccountPlatformType.GOOGLE_PLAY;
                        break;
                    case IGG:
                        loginType = ThirdAccountPlatformType.IGG;
                        break;
                    case Email:
                        loginType = ThirdAccountPlatformType.EMAIL;
                        break;
                    case FACEBOOK:
                        loginType = ThirdAccountPlatformType.FACEBOOK;
                        break;
                    case PHONE_NO:
                        loginType = ThirdAccountPlatformType.PHONE_NO;
                        break;
                    case WECHAT:
                        loginType = ThirdAccountPlatformType.WECHAT;
                        break;
                    case AMAZON:
                        loginType = ThirdAccountPlatformType.AMAZON;
                        break;
                    case VK:
                        loginType = ThirdAccountPlatformType.VK;
                        break;
                    case TWITTER:
                        loginType = ThirdAccountPlatformType.TWITTER;
                        break;
                    case LINE:
                        loginType = ThirdAccountPlatformType.LINE;
                        break;
                    case INSTAGRAM:
                        loginType = ThirdAccountPlatformType.INSTAGRAM;
                        break;
                    case IGG_PASSPORT:
                        loginType = ThirdAccountPlatformType.IGG_PASSPORT;
                        break;
                    case HUAWEI:
                        loginType = ThirdAccountPlatformType.HUAWEI;
                        break;
                    case QUICK_SDK:
                        loginType = ThirdAccountPlatformType.QUICK_SDK;
                        break;
					default:
						break;
                }
            }catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "", e);
            }
            // Returned on the logged-exception path as well, so the caller gets either a key or
            // the empty string.
            return loginType;
        }
    }

    /**
     * 设备消息状态
     */
    public enum IGGMobileDeviceMessageState {
        /**
         * 离线达到
         */
        OFFLINE_ARRIVAL,
        /**
         * 离线已读
         */
        OFFLINE_READ,
        /**
         * 在线达到
         */
        ONLINE_ARRIVAL
    }

    /**
     * App配置内容格式
     */
    public enum IGGAppConfigContentFormat {

        /**
         * 默认
         */
        DEFAULT,

        /**
         * Json格式
         */
        JSON,

        /**
         * Xml格式
         */
        XML
    }

    /**
     * GCM注册成功通知消息
     */
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";

    /**
     * ADM注册成功通知消息
     */
    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";

    /**
     * ADM注册失败通知消息
     */
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";

    /**
     * GCM注册失败通知消息
     */
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";

}
