package com.syvitia.sdk.utils.common;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;

/**
 * 连接地址的接口
 */
public class IGGURLHelper {
    private static final String TAG = "IGGURLHelper";
    private static final String SECRET_KEY = "";
    private static String IGG_POLICIES_API = "https://policies.syvitia.com/api/";
    private static String IGG_CHECK_APP_UPDATE_API = "https://check-apk-update.syvitia.com/";
    private static String IGG_NEW_PAY_GATEWAY_API = "https://pay-gateway.syvitia.com/";
    private static String IN_GAME_REPORTING_API = "http://report-info.syvitia.com/";
    private static String PRODUCT_API_IGG = "pay-fb.syvitia.com/api/get_game_card.php";
    private static String PRODUCT_API_FP = "pay.fantasyplus.game.tw/api/get_game_card.php";

    // 设备注册地址
    public static String getDeviceRegisterAPI(String api) {
        String url = getHttpHead();
        if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            url += "push.fantasyplus.game.tw";
        } else {
            url += "push.syvitia.com";
        }

        return url.concat(api);
    }

    // 从 CDN 获取静态设置
    public static String getAppConfigURL(String configName, IGGSDKConstant.IGGAppConfigContentFormat configContentFormat, IGGSDKConstant.CDNType cdnType) {
        String baseUrl = "";
        switch (cdnType) {
            case DYNAMIC_ADDRESS:
                IGGSDKConstant.IGGFamily family = IGGConfigurationManager.sharedInstance().configuration().getFamily();
                if (family == IGGSDKConstant.IGGFamily.FP) {
                    baseUrl = getHttpHead() + "standby-config.fantasyplus.game.tw";
                } else {
                    baseUrl = getHttpHead() + "standby-config.syvitia.com";
                }
                break;
            case STATIC_ADDRESS:
                IGGSDKConstant.IGGIDC region = IGGConfigurationManager.sharedInstance().configuration().getRegionalCenter();
                if (region == IGGSDKConstant.IGGIDC.TW) {
                    family = IGGConfigurationManager.sharedInstance().configuration().getFamily();
                    if (family == IGGSDKConstant.IGGFamily.FP) {
                        baseUrl = getHttpHead() + "config-tw.fantasyplus.game.tw";
                    } else {
                        baseUrl = getHttpHead() + "config.syvitia.com";
                    }
                } else {
                    baseUrl = getHttpHead() + "config.syvitia.com";
                }

                break;
        }
        return getConfigURL(baseUrl, configName, configContentFormat);
    }

    // 从 CDN 获取静态设置
    public static String getAppConfigURL(String configName, IGGSDKConstant.IGGAppConfigContentFormat configContentFormat) {
        String baseUrl;
        IGGSDKConstant.IGGIDC region = IGGConfigurationManager.sharedInstance().configuration().getRegionalCenter();
        if (region == IGGSDKConstant.IGGIDC.TW) {
            IGGSDKConstant.IGGFamily family = IGGConfigurationManager.sharedInstance().configuration().getFamily();
            if (family == IGGSDKConstant.IGGFamily.FP) {
                baseUrl = getHttpHead() + "config-snd.fantasyplus.game.tw/";
            } else {
                baseUrl = getHttpHead() + "config-snd.syvitia.com";
            }
        } else {
            baseUrl = getHttpHead() + "config-snd.syvitia.com";
        }


        return getConfigURL(baseUrl, configName, configContentFormat);
    }

    private static String getConfigURL(String baseUrl, String configName, IGGSDKConstant.IGGAppConfigContentFormat configContentFormat) {
        String format = "";
        switch (configContentFormat) {
            case JSON:
                format = ".json";
                break;
            case XML:
                format = ".xml";
                break;
        }
        return String.format("%s/appconf/%s/%s%s?v=4", baseUrl, IGGConfigurationManager.sharedInstance().configuration().getGameId(), configName, format);
    }

    /**
     * 获取未成年防沉迷验证地址
     */
    public static String getRealNameVerificationURL(String ssoToken, String iggId, String gameId) {
        if (TextUtils.isEmpty(ssoToken)) {
            LogUtils.e(TAG, "ssoToken is empty!");
        }
        if (TextUtils.isEmpty(iggId)) {
            LogUtils.e(TAG, "iggId is empty!");
        }
        if (TextUtils.isEmpty(gameId)) {
            LogUtils.e(TAG, "gameId is empty!");
        }
        String url = String.format(getVerfiyHost() + "/api/v1/get-verify-state/%s/%s/%s", ssoToken, iggId, gameId);
        LogUtils.i(TAG, "RealNameVerificationURL:" + url);
        return url;
    }

    /**
     * 获取验证服务器地址
     */
    public static String getVerfiyHost() {
        String verifyApi = "";
        try {
            verifyApi = AESUtils.decryptWithECB("", SECRET_KEY);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return verifyApi;
    }

    // 拉取道具列表
    public static String getProductAPI() {
        String productAPI;
        if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            productAPI = getHttpHead() + PRODUCT_API_FP;
        } else {
            productAPI = getHttpHead() + PRODUCT_API_IGG;
        }

        return productAPI;
    }

    // 支付限制状态地址
    public static String getPaymentLimitStateAPI() {
        String paymentLimitStateAPI = null;
        if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            paymentLimitStateAPI = getHttpHead() + "pay.fantasyplus.game.tw/api/get_user_limit.php";
        } else {
            paymentLimitStateAPI = getHttpHead() + "pay-fb.syvitia.com/api/get_user_limit.php";
        }

        return paymentLimitStateAPI;
    }

    // 备用支付限制状态地址
    public static String getStandbyPaymentLimitStateAPI() {
        String standbyPaymentLimitStateAPI = null;
        standbyPaymentLimitStateAPI = getHttpHead() + "standby-pay-fb.syvitia.com/api/get_user_limit.php";
        return standbyPaymentLimitStateAPI;
    }


    // 获取 mycard/bluemobile 交易 id
    public static String getProductOrderNumberAPI(String channel) {
        String orderAPI = "";
        if (channel.equals("mycard")) {
            if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                orderAPI = getHttpHead() + "pay.fantasyplus.game.tw/mycard/get_transaction.php";

            } else {
                orderAPI = getHttpHead() + "pay.skyunion.com/mycard/get_transaction.php";
            }
        } else if (channel.equals("BlueMobile")) {
            if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                orderAPI = getHttpHead() + "pay.fantasyplus.game.tw/bluemobile/get_transaction.php";

            } else {
                orderAPI = getHttpHead() + "pay.skyunion.com/bluemobile/get_transaction.php";
            }
        }

        return orderAPI;
    }


    // 微信下单地址
    public static String getWeiXinPayAPI() {
        String weixinpayApi = null;
        if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            weixinpayApi = getHttpHead() + "pay.fantasyplus.game.tw/wechat/create_order.php";

        } else {
            weixinpayApi = getHttpHead() + "pay.skyunion.com/wechat/create_order.php";
        }

        return weixinpayApi;
    }

    // 支付宝下单地址
    public static String getAlipayAPI() {
        String alipayApi = null;

        if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            alipayApi = getHttpHead() + "pay.fantasyplus.game.tw/alipay_mobile/create_order.php";

        } else {
            alipayApi = getHttpHead() + "pay.skyunion.com/alipay_mobile/create_order.php";
        }

        return alipayApi;
    }

    public static String getWeChatAPI(String api) {
        String weixinApi = getHttpHead();

        if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            weixinApi += "start-m.fantasyplus.game.tw/";
        } else {
            weixinApi += "start-m.syvitia.com/";
        }
        return weixinApi.concat(api);
    }

    public static String getAppRatingAPI(String appId, String channel) {
        StringBuilder apiBuilder = new StringBuilder();
        apiBuilder.append("http://config.syvitia.com/appdist");

        if (!TextUtils.isEmpty(appId)) {
            apiBuilder.append("/");
            apiBuilder.append(appId);
            if (!TextUtils.isEmpty(channel)) {
                apiBuilder.append("/");
                apiBuilder.append(channel);
            }
        }
        return apiBuilder.toString();
    }

    public static String getSamsungOrderNumberAPI() {
        return IGG_NEW_PAY_GATEWAY_API + "samsung/app/create";
    }

    public static String getHttpHead() {
        String httpPrefix = "http://";
        if (IGGConfigurationManager.sharedInstance().configuration().isSwitchHttps()) {// 使用https
            httpPrefix = "https://";
        }
        return httpPrefix;
    }

    /**
     * 海外服投放使用 /传入对应的IDC,获取不同的google url
     */
    public static String getGoogleAdwordsAPI(IGGSDKConstant.IGGIDC idc) {
        switch (idc) {
            case TW:
                IGGSDKConstant.IGGFamily family = IGGConfigurationManager.sharedInstance().configuration().getFamily();
                if (family == IGGSDKConstant.IGGFamily.FP) {
                    return getHttpHead() + "collect.fantasyplus.game.tw/google_ad_words_callback.php";
                } else {
                    return getHttpHead() + "collect.tw.syvitia.com/google_ad_words_callback.php";
                }
            case SG:
                return getHttpHead() + "collect.sg.syvitia.com/google_ad_words_callback.php";
            case EU:
                return getHttpHead() + "collect.eu.syvitia.com/google_ad_words_callback.php";
            default:
                return getHttpHead() + "collect.snd.syvitia.com/google_ad_words_callback.php";

        }
    }

    public static String getIGGPoliciesApi() {
        return IGG_POLICIES_API;
    }

    public static String getIGGCheckAppUpdateChannelApi() {
        return IGG_CHECK_APP_UPDATE_API;
    }

    /**
     * 获取igg passport 认证URL
     *
     * @return url
     */
    public static String getIGGPassportAuthURL() {
        return getIGGPassportHost() + "embed/entry?scenario=%s&timezone=%s";
    }

    /**
     * 获取igg passport 审计认证URL
     */
    public static String getIGGPassportAuthURLWtihAudting() {
        return getIGGPassportHost() + "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
    }

    public static String getIGGPassportResultURL() {
        return getIGGPassportHost() + "embed/result";
    }

    /**
     * 游戏内上报接口请求地址
     */
    public static String getInGameReportingApi() {
        return IN_GAME_REPORTING_API;
    }

    /**
     * 评分反馈接口地址
     */
    public static String getAppRatingFeedbackAPI() {
        return "https://report-info.syvitia.com/score/do";
    }

    /**
     * 获取igg passport 基础URL
     *
     * @return host
     */
    public static String getIGGPassportHost() {
        return "https://account.syvitia.com/";
    }
    //获取社交圈地址
    public static String getSocialCircleAPI(){
        return "https://friend.syvitia.com";
    }

    /**
     * 获取客户端区域接口地址
     */
    public static String getClientRegionAPI() {
        return getHttpHead() + "client-region.syvitia.com";
    }
}
