/*
 * Holds shared string constants and enums for the SDK: push registration messages, product channel
 * names, account platform type strings, and enums for payments, login types and other settings.
 * Only GPCLoginType and PaymentType carry logic. GPCLoginType converts between its constants and
 * the platform type strings in both directions, and PaymentType pairs each constant with a
 * lowercase name string.
 */
package com.garbelix.sdk;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

public class GPCSDKConstant {
    private static final String TAG = "GPCSDKConstant";

    // - about notification perference
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";   // success
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";             // failed
    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";   // success
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";

    /**
     * These are non-static inner classes, but their members are compile-time constants, so they
     * are read through the class name without an instance, for example
     * GPCSDKConstant.ProductsChannel.Huawei.
     */
    public class ProductsChannel {
        public static final String Android = "android";
        public static final String Samsung = "samsung";
        public static final String Rustore = "rustore";
        /**
         * The same "huawei" string is also the HUAWEI account type and the HUAWEI payment name, so
         * a bare "huawei" does not say which of the three it means.
         */
        public static final String Huawei = "huawei";
    }

    /**
     * GUEST is kept apart from the third-party types, yet getInstanceFromTypeName still maps
     * "guest" to GPCLoginType.GUEST.
     */
    public class GuestAccountPlatformType {
        public static final String GUEST = "guest";
    }

    public class ThirdAccountPlatformType {
        /**
         * ALL_TYPE has no GPCLoginType, so getInstanceFromTypeName("all_type") returns NONE.
         */
        public static final String ALL_TYPE = "all_type";
        public static final String GPC_ACCOUNT = "gpcaccount";

        public static final String FACEBOOK = "facebook";
        /**
         * The GOOGLE_PLAY string is "googleplus", not "google_play" as in PaymentType, so the two
         * sets of strings cannot be swapped.
         */
        public static final String GOOGLE_PLAY = "googleplus";
        public static final String GOOGLE_PGS = "googlepgs";
        public static final String EMAIL = "email";
        public static final String WECHAT = "wechat";
        public static final String AMAZON = "amazon";
        public static final String TWITTER = "twitter";
        public static final String VK = "vk";
        public static final String LINE = "line";
        public static final String INSTAGRAM = "instagram";
        public static final String PHONE_NO = "phone_no";
        public static final String GPC = "gpc";
        public static final String HUAWEI = "huawei";
        public static final String QUICK_SDK = "quicksdk";
    }


    public enum GPCMobileDeviceMessageState {
        OFFLINE_ARRIVAL,
        OFFLINE_READ,
        ONLINE_ARRIVAL
    }


    public enum GPCTranslationType {
        NORMAL,
        NAME;
    }

    public enum GPCAppSource {
        REMOTE,
        LOCAL,
        RESCUE,
        UNKNOWN,
    }

    public enum PushMessageBusinessType {
        TSNative,
        SDK
    }

    public enum GPCAppConfigContentFormat {
        DEFAULT,
        JSON,
        XML
    }

    public enum CDNType {
        STATIC_ADDRESS,
        DYNAMIC_ADDRESS,
        SND_ADDRESS,
    }

    /**
     * The code is a string of digits, so compare it as a string, not as a number.
     */
    public static class ResourceStorage {
        /**
         * Resource subpackage download remote error
         */
        public static final String RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR = "701001";
    }

    public enum OrderType {
        NORMAL,
        FRAUD_REPAY
    }

    /**
     * Each constant carries a lowercase name returned by getName, which differs from the enum's
     * own name(); for example, AMAZON.name() is "AMAZON" but getName() is "amazonmobile".
     */
    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        BAZAAR("bazaar"),
        SAMSUNG("samsung"),
        HUAWEI("huawei"),
        RUSTORE("rustore"),
        TSTORE("tstore"),
        AMAZON("amazonmobile");

        private String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum GPCIDC {
        SND,
        TW,
        SG,
        EU
    }

    /**
     * Each constant other than NONE matches exactly one platform type string, so converting a type
     * to its string and back gives the same constant. NONE goes to "", and "" comes back as NONE.
     */
    public enum GPCLoginType {
        NONE,
        GUEST,
        GOOGLE_PLAY,
        GPC,
        Email,
        FACEBOOK,
        PHONE_NO,
        WECHAT,
        AMAZON,
        VK,
        TWITTER,
        LINE,
        INSTAGRAM,
        GPC_ACCOUNT,
        HUAWEI,
        QUICK_SDK,
        GOOGLE_PGS;

        /**
         * Compares the input against each known string in turn with TextUtils.equals, which is
         * case sensitive. A null, an unknown or a differently cased string, such as "Facebook",
         * falls through to NONE.
         */
        public static final GPCLoginType getInstanceFromTypeName(String type) {
            if (TextUtils.equals(ThirdAccountPlatformType.FACEBOOK, type)) {
                return FACEBOOK;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.GOOGLE_PLAY, type)) {
                return GOOGLE_PLAY;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.GOOGLE_PGS, type)) {
                return GOOGLE_PGS;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.TWITTER, type)) {
                return TWITTER;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.WECHAT, type)) {
                return WECHAT;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.VK, type)) {
                return VK;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.LINE, type)) {
                return LINE;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.INSTAGRAM, type)) {
                return INSTAGRAM;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.AMAZON, type)) {
                return AMAZON;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.PHONE_NO, type)) {
                return PHONE_NO;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.GPC, type)) {
                return GPC;
            }
            // The guest check sits among the third-party checks; since all the strings differ, the
            // order of these checks does not change the result.
            if (TextUtils.equals(GuestAccountPlatformType.GUEST, type)) {
                return GUEST;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.EMAIL, type)) {
                return Email;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.GPC_ACCOUNT, type)) {
                return GPC_ACCOUNT;
            }

            if (TextUtils.equals(ThirdAccountPlatformType.HUAWEI, type)) {
                return HUAWEI;
            }

            if (TextUtils.equals(ThirdAccountPlatformType.QUICK_SDK, type)) {
                return QUICK_SDK;
            }

            return NONE;
        }

        /**
         * Maps each login type back to its string through the switch, and NONE hits the default
         * and returns "". A null loginType makes the switch throw NullPointerException, which the
         * IllegalArgumentException catch does not handle.
         */
        public static String getLoginTypeValue(GPCLoginType loginType) {
            String loginTypeValue = "";

            try {
                switch (loginType) {
                    case GUEST:
                        loginTypeValue = GuestAccountPlatformType.GUEST;
                        break;

                    case GOOGLE_PLAY:
                        loginTypeValue = ThirdAccountPlatformType.GOOGLE_PLAY;
                        break;

                    case GOOGLE_PGS:
                        loginTypeValue = ThirdAccountPlatformType.GOOGLE_PGS;
                        break;

                    case GPC:
                        loginTypeValue = ThirdAccountPlatformType.GPC;
                        break;

                    case Email:
                        loginTypeValue = ThirdAccountPlatformType.EMAIL;
                        break;

                    case FACEBOOK:
                        loginTypeValue = ThirdAccountPlatformType.FACEBOOK;
                        break;

                    case PHONE_NO:
                        loginTypeValue = ThirdAccountPlatformType.PHONE_NO;
                        break;

                    case WECHAT:
                        loginTypeValue = ThirdAccountPlatformType.WECHAT;
                        break;

                    case AMAZON:
                        loginTypeValue = ThirdAccountPlatformType.AMAZON;
                        break;

                    case VK:
                        loginTypeValue = ThirdAccountPlatformType.VK;
                        break;

                    case TWITTER:
                        loginTypeValue = ThirdAccountPlatformType.TWITTER;
                        break;

                    case LINE:
                        loginTypeValue = ThirdAccountPlatformType.LINE;
                        break;

                    case INSTAGRAM:
                        loginTypeValue = ThirdAccountPlatformType.INSTAGRAM;
                        break;

                    case GPC_ACCOUNT:
                        loginTypeValue = ThirdAccountPlatformType.GPC_ACCOUNT;
                        break;

                    case HUAWEI:
                        loginTypeValue = ThirdAccountPlatformType.HUAWEI;
                        break;

                    case QUICK_SDK:
                        loginTypeValue = ThirdAccountPlatformType.QUICK_SDK;
                        break;

                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "", e);
            }

            return loginTypeValue;
        }
    }
}
