/*
 * Builds the endpoint URLs the SDK uses for CGI, CRM, app config, payment, translation, push, ad
 * callback and policy requests. Most methods read the current family and regional center from
 * IGGSDK.sharedInstance() at call time and choose a host for each case. Most of them also prefix a
 * scheme from getHttpHead, which follows the SDK's HTTPS switch. CRM hosts are assembled from the
 * familyHosts and idcSuffixes maps, which the static block seeds and initMaps can replace from
 * manifest meta-data. Several base URLs are mutable static fields with setters, so a set call
 * changes what every later getter returns.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求URL帮助类
 */
public class IGGURLHelper {

    /**
     * Manifest meta-data keys that initMaps reads to refill the host and suffix maps.
     */
    public static final String TW_IDC = "tw_idc";
    public static final String SG_IDC = "sg_idc";
    public static final String EU_IDC = "eu_idc";
    public static final String FP_FAMILY_HOST = "fp_family_host";
    public static final String IGG_FAMILY_HOST = "igg_family_host";
    /**
     * Type codes for getCGIURL. They only change the result when transport security is on and the
     * family is not FP.
     */
    public static final int HTTPS_CGI_IGG_DNS = 1;
    public static final int HTTP_CGI_IGG_DNS = 2;
    public static final int HTTPS_STANDBY_CGI_IGG_DNS=3;
    public static final int HTTP_STANDBY_CGI_IGG_DNS=4;
    public static final String SAMSUNG_PAY_URL = "samsung/app/notify";
    private static final String TAG = "IGGURLHelper";
    /**
     * Host domain per family. getCRMApiURL appends it after "crm" plus an IDC suffix.
     */
    private static Map<IGGSDKConstant.IGGFamily, String> familyHosts = new HashMap<>();
    /**
     * Each suffix carries its own dash and dot, so "crm" + "-tw." + "alpha-games.example" gives
     * "crm-tw.alpha-games.example".
     */
    private static Map<IGGSDKConstant.IGGIDC, String> idcSuffixes = new HashMap<>();
    /**
     * The product paths have no scheme; getProductAPI prepends getHttpHead on every read.
     */
    private static String productApiPathFp = "pay.beta-play.example/api/get_game_card.php";
    private static String productApiPathDefault = "pay-fb.alpha-games.example/api/get_game_card.php";
    /**
     * Unlike the product paths, these three hold full URLs and their getters return them
     * unchanged, without getHttpHead.
     */
    private static String policiesApiUrl = "https://policies.alpha-games.example/api/";
    private static String payGatewayUrl = "https://pay-gateway.alpha-games.example/";
    private static String checkAppUpdateUrl = "https://check-apk-update.alpha-games.example/";

    static {
        // These defaults stay in effect until initMaps runs successfully.
        familyHosts.put(IGGSDKConstant.IGGFamily.IGG, "alpha-games.example");
        familyHosts.put(IGGSDKConstant.IGGFamily.FP, "beta-play.example");
        idcSuffixes.put(IGGSDKConstant.IGGIDC.TW, "-tw.");
        idcSuffixes.put(IGGSDKConstant.IGGIDC.SG, "-sg.");
        idcSuffixes.put(IGGSDKConstant.IGGIDC.EU, "-eu.");
    }

    /**
     * Call it with any Context of the app; it reads meta-data for the app's own package.
     * Bundle.getString stores null for any key that is missing from the manifest.
     */
    public static void initMaps(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The maps are cleared only after getApplicationInfo succeeds, so a
            // NameNotFoundException leaves the static defaults intact.
            familyHosts.clear();
            idcSuffixes.clear();
            familyHosts.put(IGGSDKConstant.IGGFamily.IGG, applicationInfo.metaData.getString(IGG_FAMILY_HOST));
            familyHosts.put(IGGSDKConstant.IGGFamily.FP, applicationInfo.metaData.getString(FP_FAMILY_HOST));
            idcSuffixes.put(IGGSDKConstant.IGGIDC.TW, applicationInfo.metaData.getString(TW_IDC));
            idcSuffixes.put(IGGSDKConstant.IGGIDC.SG, applicationInfo.metaData.getString(SG_IDC));
            idcSuffixes.put(IGGSDKConstant.IGGIDC.EU, applicationInfo.metaData.getString(EU_IDC));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceRegisterAPI(String gamePushDomain) {
        return (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP ? (getHttpHead() + "push.beta-play.example") : (getHttpHead() + "push.alpha-games.example"))
                .concat(gamePushDomain);
    }

    /**
     * Same shape as getCGIURL, but it also reads the "isDev" flag from the
     * "environment_configuration" preferences to pick dev hosts. That requires IGGSDK's
     * application to be set.
     */
    private static String buildCgiUrl(String api, int type) {
        SharedPreferences preferences = IGGSDK.sharedInstance().getApplication().getSharedPreferences("environment_configuration", Context.MODE_PRIVATE);
        boolean isDev = preferences.getBoolean("isDev", false);

        // The short_code parameter joins an existing query with "&" or starts one with "?". For
        // example, "/a.php?x=1" becomes "/a.php?x=1&short_code=1".
        api += api.contains("?") ? "&short_code=1" : "?short_code=1";
        boolean isSecurity = IGGSDK.sharedInstance().isUMSTransportSecurityEnabled();
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            // The FP family ignores both the type and the security flag and always goes to port
            // 9000.
            api = getHttpHead() +"cgi.beta-play.example:9000".concat(api);
        }
        else {
            if (!isSecurity) {
                api = (!isDev ? "http://cgi.alpha-games.example:9000" : "http://cgi-dev.alpha-games.example:9000").concat(api);
            } else {
                String urlHeader = "https://standby-cgi.alpha-games.example";
                switch (type) {
                    case HTTPS_CGI_IGG_DNS:
                        urlHeader = !isDev ? "https://cgi.alpha-games.example" : "https://cgi-dev.alpha-games.example";
                        break;
                    case HTTP_CGI_IGG_DNS:
                        urlHeader = !isDev ? "http://cgi.alpha-games.example" : "http://cgi-dev.alpha-games.example";
                        break;
                    case HTTPS_STANDBY_CGI_IGG_DNS:
                        urlHeader = "https://standby-cgi.alpha-games.example";
                        break;
                    case HTTP_STANDBY_CGI_IGG_DNS:
                        urlHeader = !isDev ? "https://standby-cgi.alpha-games.example" : "https://standby-cgi-dev.alpha-games.example";
                        break;
                    default:
                        urlHeader = !isDev ? "http://standby-cgi.alpha-games.example" : "http://standby-cgi-dev.alpha-games.example";
                }
                api = urlHeader.concat(api);
            }
        }
        return api;
    }

    /**
     * Defaults to the primary HTTPS host type.
     */
    public static String getCGIURL(String api){
        return getCGIURL(api,HTTPS_CGI_IGG_DNS);
    }

    public static String getCGIURL(String api,int type) {
        // The parameter is appended before the host is prefixed, so api must be a path, optionally
        // with its own query.
        api += api.contains("?") ? "&short_code=1" : "?short_code=1";
        boolean isSecurity = IGGSDK.sharedInstance().isUMSTransportSecurityEnabled();
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            // Only this branch uses getHttpHead; the IGG branches set their scheme explicitly.
            api = (getHttpHead() + "cgi.beta-play.example:9000").concat(api);
        } else {
            if (!isSecurity) {
                // With transport security off, every type resolves to plain HTTP on port 9000.
                String urlHeader = "http://cgi.alpha-games.example:9000";
                api = urlHeader.concat(api);
            } else {
                String urlHeader = "https://cgi.alpha-games.example";
                switch (type) {
                    case HTTPS_CGI_IGG_DNS:
                        break;
                    case HTTP_CGI_IGG_DNS:
                        urlHeader = "http://cgi.alpha-games.example";
                        break;
                    case HTTPS_STANDBY_CGI_IGG_DNS:
                        // The standby hosts come from IGGEnvHelper and are not hard-coded here.
                        urlHeader = IGGEnvHelper.getHTTPSStandbyCGIURL();
                        break;
                    case HTTP_STANDBY_CGI_IGG_DNS:
                        urlHeader = IGGEnvHelper.getHTTPStandbyCGIURL();
                        break;
                    default:
                        break;
                }
                api = urlHeader.concat(api);
            }
        }
        return api;
    }


    /**
     * The result starts as the SND host and keeps it when the regional center is null or has no
     * matching case. It is a bare scheme plus host, without a path.
     */
    public static String getCRMApiURL() {
        String urlHeader = getHttpHead()+"crm-snd.alpha-games.example";
        IGGSDKConstant.IGGIDC hostName = IGGSDK.sharedInstance().getRegionalCenter();
        if (hostName != null) {
            switch (hostName) {
                case TW:
                    // Only TW checks the family. SG and EU always use the IGG host, whatever the
                    // family is.
                    if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                        urlHeader = getHttpHead()+"crm" + idcSuffixes.get(IGGSDKConstant.IGGIDC.TW) + familyHosts.get(IGGSDKConstant.IGGFamily.FP);
                    } else {
                        urlHeader = getHttpHead()+"crm" + idcSuffixes.get(IGGSDKConstant.IGGIDC.TW) + familyHosts.get(IGGSDKConstant.IGGFamily.IGG);
                    }
                    break;
                case SG:
                    urlHeader = getHttpHead()+"crm" + idcSuffixes.get(IGGSDKConstant.IGGIDC.SG) + familyHosts.get(IGGSDKConstant.IGGFamily.IGG);
                    break;
                case EU:
                    // With the static defaults this yields getHttpHead() +
                    // "crm-eu.alpha-games.example".
                    urlHeader = getHttpHead()+"crm" + idcSuffixes.get(IGGSDKConstant.IGGIDC.EU) + familyHosts.get(IGGSDKConstant.IGGFamily.IGG);
                    break;
                case SND:
                    urlHeader = getHttpHead()+"crm-snd.alpha-games.example";
                    break;
                default:
                    break;
            }
        }
        Log.i(TAG, "TSNative-Api-Host:" + urlHeader);
        return urlHeader;
    }

    /**
     * ***************************************** AppConfig  ***************************************
     */

    /**
     * 获取App配置的URL
     *
     * @param appConfigKey 配置键值
     * @param formatType   内容格式
     * @param cdnType      CDN类型
     * @return URL
     */
    public static String getAppConfigURL(String appConfigKey, IGGSDKConstant.IGGAppConfigContentFormat formatType, IGGSDKConstant.CDNType cdnType) {
        // A null cdnType throws NullPointerException at the enum switch. Any unmatched value
        // leaves the header empty, so the URL starts with "/appconf/".
        String urlHeader = "";

        switch (cdnType) {
            case STATIC_ADDRESS:
                // For a static address, FP gets its own config host only in the TW region. Every
                // other combination uses the IGG config host.
                if (IGGSDK.sharedInstance().getRegionalCenter() == IGGSDKConstant.IGGIDC.TW) {
                    if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                        urlHeader = getHttpHead()+"config-tw.beta-play.example";
                    } else
                        urlHeader = getHttpHead()+"config.alpha-games.example";
                } else
                    urlHeader = getHttpHead()+"config.alpha-games.example";
                break;
            case DYNAMIC_ADDRESS:
                // The dynamic (standby) host depends only on the family, never on the region.
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    urlHeader = getHttpHead()+"standby-config.beta-play.example";
                } else
                    urlHeader = getHttpHead()+"standby-config.alpha-games.example";
                break;
            default:
                break;
        }

        return buildAppConfigUrl(urlHeader, appConfigKey, formatType);
    }

    /**
     * 获取App配置的URL
     *
     * @param appConfigKey 配置键值
     * @param formatType   内容格式
     * @return URL
     */
    public static String getAppConfigURL(String appConfigKey, IGGSDKConstant.IGGAppConfigContentFormat formatType) {
        // This overload always uses the SND config hosts. As in the CDN version, FP is
        // distinguished only in TW.
        String urlHeader = "";
        if (IGGSDK.sharedInstance().getRegionalCenter() == IGGSDKConstant.IGGIDC.TW) {
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                urlHeader = getHttpHead()+"config-snd.beta-play.example/";
            } else
                urlHeader = getHttpHead()+"config-snd.alpha-games.example";
        } else
            urlHeader = getHttpHead()+"config-snd.alpha-games.example";

        return buildAppConfigUrl(urlHeader, appConfigKey, formatType);
    }

    private static String buildAppConfigUrl(String urlHeader, String appConfigKey, IGGSDKConstant.IGGAppConfigContentFormat formatType) {
        String url = "";

        String fileSuffix = "";
        switch (formatType) {
            case JSON:
                fileSuffix = ".json";
                break;
            case XML:
                fileSuffix = ".xml";
                break;
            default:
                break;
        }
        url = String.format("%s/appconf/%s/%s%s?v=3", urlHeader, IGGSDK.sharedInstance().getGameId(), appConfigKey, fileSuffix);
        return url;
    }


    public static String getRealNameVerificationURL(String ssoToken, String iggId, String gameId) {
        // The empty checks only log; the URL is still built, with an empty path segment for each
        // blank argument.
        if (TextUtils.isEmpty(ssoToken)) {
            Log.e(TAG, "ssoToken is empty!");
        }

        if (TextUtils.isEmpty(iggId)) {
            Log.e(TAG, "iggId is empty!");
        }

        if (TextUtils.isEmpty(gameId)) {
            Log.e(TAG, "gameId is empty!");
        }

        String url = String.format("https://verify.delta-portal.example/api/v1/get-verify-state/%s/%s/%s", ssoToken, iggId, gameId);
        // The log line repeats the format with the token replaced by "***", so the token itself is
        // not logged.
        Log.i(TAG, "RealNameVerificationURL:" + String.format("https://verify.delta-portal.example/api/v1/get-verify-state/%s/%s/%s", "***", iggId, gameId));
        return url;
    }

    /**
     * ***************************************** IGG http request ***************************************
     */

    public static String getProductAPI() {
        // After setProductAPI both paths hold the same value, and the family no longer changes the
        // result.
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return getHttpHead()+productApiPathFp;
        } else
            return getHttpHead()+productApiPathDefault;
    }

    /**
     * The value is stored without change and gets getHttpHead prepended on each getProductAPI
     * call.
     */
    public static void setProductAPI(String api){
        productApiPathFp = api;
        productApiPathDefault = api;
    }

    public static String getPaymentLimitStateAPI() {
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return getHttpHead()+"pay.beta-play.example/api/get_user_limit.php";
        } else
            return getHttpHead()+"pay-fb.alpha-games.example/api/get_user_limit.php";
    }

    /**
     * The standby limit host is the same for every family.
     */
    public static String getStandbyPaymentLimitStateAPI() {

        return getHttpHead()+"standby-pay-fb.alpha-games.example/api/get_user_limit.php";
    }

    /**
     * The type is matched case-sensitively against "mycard" and "BlueMobile". Any other non-null
     * value returns an empty string, and a null type throws at equals.
     */
    public static String getProductOrderNumberAPI(String type) {
        if (type.equals("mycard")) {
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                return getHttpHead()+"pay.beta-play.example/mycard/get_transaction.php";
            } else
                return getHttpHead()+"pay.gamma-pay.example/mycard/get_transaction.php";
        } else if (type.equals("BlueMobile")) {
            if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                return getHttpHead()+"pay.beta-play.example/bluemobile/get_transaction.php";
            } else
                return getHttpHead()+"pay.gamma-pay.example/bluemobile/get_transaction.php";
        } else
            return "";
    }

    /**
     * A null idc throws at the switch. Any IDC other than TW, SG or EU, such as SND, falls to the
     * generic translate host.
     */
    public static String getTranslateAPI(IGGSDKConstant.IGGIDC idc) {
        String url = "";
        switch (idc) {
            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = getHttpHead()+"translate-tw.beta-play.example/api/translate.php";
                } else
                    url = getHttpHead()+"translate-tw.alpha-games.example/api/translate.php";
                break;
            case SG:
                url = getHttpHead()+"translate-sg.alpha-games.example/api/translate.php";
                break;
            case EU:
                url = getHttpHead()+"translate-eu.alpha-games.example/api/translate.php";
                break;
            default:
                url = getHttpHead()+"translate.alpha-games.example/api/translate.php";
                break;
        }

        return url;
    }

    public static String getWeiXinPayAPI() {
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return getHttpHead()+"pay.beta-play.example/wechat/create_order.php";
        } else
            return getHttpHead()+"pay.gamma-pay.example/wechat/create_order.php";
    }

    public static String getAlipayAPI() {
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return getHttpHead()+"pay.beta-play.example/alipay_mobile/create_order.php";
        } else
            return getHttpHead()+"pay.gamma-pay.example/alipay_mobile/create_order.php";
    }

    /**
     * The host already ends in "/", so url is expected as a relative path. The same rule applies
     * to getThirdAccoutServiceAPI.
     */
    public static String getWeChatAPI(String url) {
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return getHttpHead()+"start-m.beta-play.example/".concat(url);
        } else
            return getHttpHead()+"start-m.alpha-games.example/".concat(url);
    }

    public static String getThirdAccoutServiceAPI(String url) {
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return getHttpHead()+"start-m.beta-play.example/".concat(url);
        } else
            return getHttpHead()+"start-m.alpha-games.example/".concat(url);
    }

    /**
     * The result always uses plain HTTP, whatever getHttpHead would return. The bundle id is
     * appended only when a market is given; for example, "gp" and "com.a" give
     * ".../appdist/gp/com.a".
     */
    public static String getAppRatingAPI(String market, String bundleid) {
        StringBuilder sb = new StringBuilder("http://config.alpha-games.example/appdist");
        if (!TextUtils.isEmpty(market)) {
            sb.append("/");
            sb.append(market);
            if (!TextUtils.isEmpty(bundleid)) {
                sb.append("/");
                sb.append(bundleid);
            }
        }
        return sb.toString();
    }

    /**
     * The default case repeats PAY_SKYUNION. PAY_APP_IGG uses a single host for every family.
     */
    public static String getPayGatewayAPI(IGGSDKConstant.PayDNS payDNS, String cgi) {
        String url = "";

        switch (payDNS) {
            case PAY_SKYUNION:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = getHttpHead()+"pay.beta-play.example/".concat(cgi);
                } else
                    url = getHttpHead()+"pay.gamma-pay.example/".concat(cgi);
                break;
            case PAY_APP_IGG:
                url = getHttpHead()+"pay-app.alpha-games.example/".concat(cgi);
                break;
            default:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = getHttpHead()+"pay.beta-play.example/".concat(cgi);
                } else
                    url = getHttpHead()+"pay.gamma-pay.example/".concat(cgi);
                break;
        }

        return url;
    }

    /**
     * It is built on payGatewayUrl, whose default ends in "/", so setIGGNewPayGatewayApi also
     * changes this endpoint.
     */
    public static String getSamsungOrderNumberAPI() {
        return payGatewayUrl + "samsung/app/create";
    }

    /**
     * The switch is re-read on every call, so toggling HTTPS in the SDK affects each URL built
     * after the toggle.
     */
    public static String getHttpHead(){
        String urlHeader = IGGSDK.sharedInstance().isSwitchHttps()?"https://":"http://";
        return urlHeader;
    }
    /**
     * The TW IGG host uses a dotted "collect.tw." form, and every unmatched IDC falls back to the
     * SND collect host.
     */
    public static String getGoogleAdwordsAPI(IGGSDKConstant.IGGIDC idc) {
        String url = "";
        switch (idc) {
            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = getHttpHead()+"collect.beta-play.example/google_ad_words_callback.php";
                } else
                    url = getHttpHead()+"collect.tw.alpha-games.example/google_ad_words_callback.php";
                break;
            case SG:
                url = getHttpHead()+"collect.sg.alpha-games.example/google_ad_words_callback.php";
                break;
            case EU:
                url = getHttpHead()+"collect.eu.alpha-games.example/google_ad_words_callback.php";
                break;
            default:
                url = getHttpHead()+"collect.snd.alpha-games.example/google_ad_words_callback.php";
                break;
        }

        return url;
    }

    public static String getIGGPoliciesApi() {
        return policiesApiUrl;
    }

    /**
     * The new value replaces the default for every later getIGGPoliciesApi call. The two setters
     * below work the same way for their fields.
     */
    public static void setIGGPoliciesApi(String api) {
        policiesApiUrl = api;
    }

    public static String getIGGNewPayGatewayApi() {
        return payGatewayUrl;
    }

    public static void setIGGNewPayGatewayApi(String api) {
        payGatewayUrl = api;
    }

    public static String getIGGCheckAppUpdateChannelApi() {
        return checkAppUpdateUrl;
    }

    public static void setIGGCheckAppUpdateApi(String api) {
        checkAppUpdateUrl = api;
    }

    /**
     * These passport methods only delegate to IGGEnvHelper, which owns the environment-specific
     * passport URLs.
     */
    public static String getIGGPassportAuthURL() {
        return IGGEnvHelper.getIGGPassportAuthURL();
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return IGGEnvHelper.getIGGPassportAuthURLWtihAudting();
    }

    public static String getIGGPassportHost() {
        return IGGEnvHelper.getIGGPassportHost();
    }

    public static String getIGGPassportResultURL() {
        return IGGEnvHelper.getIGGPassportResultURL();
    }

    /**
     * The feedback and social circle URLs are fixed HTTPS addresses that no setter or family check
     * changes.
     */
    public static String getAppRatingFeedbackAPI() {
        return "https://report-info.alpha-games.example/score/do";
    }


    public static String getSocialCircleAPI(){
        return "https://friend.alpha-games.example";
    }
}
