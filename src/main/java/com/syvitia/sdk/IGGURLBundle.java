/*
 * Builds web page URLs for forum, live chat, payment live chat and service pages on a regional
 * host chosen once from the configured regional center. Each public method asks the current
 * session for a sign-on token and hands it to an SSOTokenURLTask subclass, whose buildURL
 * assembles the query string. Callers receive the URL and an error through IGGURLBundleListener.
 * Query values come from the session's IGG id, the configured game id and a URL-encoded summary of
 * the app and device.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IGGURLBundle {
    private Context context = ModulesManager.getContext();
    private static IGGURLBundle instance;

    /**
     * Scheme plus host with no trailing slash; every builder appends a path that starts with "/".
     */
    private String dnsUrl;

    /**
     * The host is fixed at construction, so later changes to the regional center or family never
     * reach an existing instance. For example, TW with family FP selects the goto-fp host and TW
     * with IGG selects goto-tw, while SND and any unlisted center share the plain goto host.
     */
    private IGGURLBundle() {
        switch (IGGConfigurationManager.sharedInstance().configuration().getRegionalCenter()) {
            case SND:
                dnsUrl = IGGURLHelper.getHttpHead() + "goto.example";
                break;
            case TW:
                // 台湾
                if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    dnsUrl = IGGURLHelper.getHttpHead() + "goto-fp.example";
                } else {
                    dnsUrl = IGGURLHelper.getHttpHead() + "goto-tw.example";
                }
                break;
            case SG:
                // 新加坡
                dnsUrl = IGGURLHelper.getHttpHead() + "goto-sg.example";
                break;
            case EU:
                // 欧洲
                dnsUrl = IGGURLHelper.getHttpHead() + "goto-eu.example";
                break;
            default:
                dnsUrl = IGGURLHelper.getHttpHead() + "goto.example";
                break;
        }
    }

    /**
     * Created lazily on first use, so IGGConfigurationManager must already hold a configuration by
     * then.
     */
    public static IGGURLBundle sharedInstance() {
        if (instance == null) {
            instance = new IGGURLBundle();
        }
        return instance;
    }

    /**
     * uid is empty without a session, and sso_token is appended only for a non-empty token, so a
     * failed token request still yields a URL, just without it. Example: game 1001, uid 42 and
     * token abc give <host>/game/forum/1001?uid=42&sso_token=abc.
     */
    private String forumURL(String ssoToken) {
        String url = dnsUrl;
        url += "/game/forum/" + IGGConfigurationManager.sharedInstance().configuration().getGameId();
        url += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }
        return url;
    }

    public void forumURL(IGGURLBundleListener completionBlock) {
        new SSOTokenURLTask() {
            @Override
            protected String buildURL(String sso) {
                return forumURL(sso);
            }
        }.requestURL(completionBlock);
    }

    /**
     * Same shape as the forum URL plus username, which repeats the IGG id, and game_info, which
     * getGameInfo has already URL-encoded.
     */
    private String livechatURL(String ssoToken) {
        String url = dnsUrl;
        url += "/game/livechat/" + IGGConfigurationManager.sharedInstance().configuration().getGameId();
        url += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }
        url += "&username=" + readIGGId();
        url += "&game_info=" + getGameInfo();
        return url;
    }

    public void livechatURL(IGGURLBundleListener completionBlock) {
        new SSOTokenURLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return livechatURL(ssoToken);
            }
        }.requestURL(completionBlock);
    }

    /**
     * Differs from livechatURL only by the trailing /payment path segment.
     */
    private String paymentLivechatURL(String ssoToken) {
        String url = dnsUrl;
        url += "/game/livechat/" + IGGConfigurationManager.sharedInstance().configuration().getGameId() + "/payment";
        url += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }
        url += "&username=" + readIGGId();
        url += "&game_info=" + getGameInfo();
        return url;
    }

    public void paymentLivechatURL(IGGURLBundleListener completionBlock) {
        new SSOTokenURLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return paymentLivechatURL(ssoToken);
            }
        }.requestURL(completionBlock);
    }

    /**
     * Unlike the other builders this carries no uid. The mobile and login flags are fixed, the
     * device model and app version name are appended directly, and the URL ends with an empty l
     * parameter.
     */
    private String serviceURL(String ssoToken) {
        String url = dnsUrl;
        url += "/game/service/" + IGGConfigurationManager.sharedInstance().configuration().getGameId();
        url += "?mobile=1";
        url += "&login=1";
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }
        url += "&dev_ver=" + android.os.Build.MODEL;
        url += "&game_ver=" + ModulesManager.contextModule().getAppVersionName();
        url += "&game_info=" + getGameInfo();
        url += "&l=";
        return url;
    }

    public void serviceURL(IGGURLBundleListener completionBlock) {
        new SSOTokenURLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return serviceURL(ssoToken);
            }
        }.requestURL(completionBlock);
    }

    /**
     * Gives an empty string when there is no session, so the uid and username parameters are then
     * empty.
     */
    private String readIGGId() {
        if (IGGSessionManager.sharedInstance().currentSession() == null) {
            return "";
        } else {
            return IGGSessionManager.sharedInstance().currentSession().getIGGId();
        }
    }

    private String readAccessKey() {
        if (IGGSessionManager.sharedInstance().currentSession() == null) {
            return "";
        } else {
            return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
        }
    }

    /**
     * Template for the token step, in which subclasses only decide how a token becomes a URL; as
     * an inner class it can call the outer private builders. Without a session it completes at
     * once with no error and a token-less URL, and otherwise completion runs from the session's
     * token callback. A token failure still delivers a token-less URL, paired with an exception
     * built from SSO_TOKEN_ERROR_CODE and the session's error, so callers should check the error
     * before relying on sign-on.
     */
    abstract class SSOTokenURLTask {

        protected void requestURL(IGGURLBundleListener completionBlock) {
            if (IGGSessionManager.sharedInstance().currentSession() == null) {
                completionBlock.onComplete(IGGException.noneException(), buildURL(""));
                return;
            }
            IGGSessionManager.sharedInstance().currentSession()
                    .requestSSOTokenForWeb("IGGSDK_URL_BUNDLE", new IGGSession.IGGRequestSSOTokenForWebListener() {
                        @Override
                        public void onComplete(IGGException error, String token) {
                            if (error.isOccurred()) {
                                completionBlock.onComplete(IGGException.exception(URLBundleErrorCodes.SSO_TOKEN_ERROR_CODE,
                                        null, "20", error), buildURL(""));
                                return;
                            }
                            completionBlock.onComplete(IGGException.noneException(), buildURL(token));
                        }
                    });
        }

        protected abstract String buildURL(String ssoToken);
    }

    interface URLBundleErrorCodes{

        /**
         * URLBundle error code in IGGSDK.
         */
        String URL_BUNDLE_ERROR_CODE = "340101";

        /**
         * SSO_TOKEN error code in IGGSDK.
         */
        String SSO_TOKEN_ERROR_CODE = "340102";

    }

    /**
     * Each path in SSOTokenURLTask passes a built URL, with an occurred error only when the token
     * request failed.
     */
    public interface IGGURLBundleListener {
        void onComplete(IGGException error, String url);
    }

    /**
     * Joins version, device, os and network sections, for example
     * version:1.2#12;device:<maker>,<model>,<display>;os:android,13;network:<state>, and then
     * URL-encodes the whole string as UTF-8 so it fits in one query value. Returns the empty
     * string if encoding throws.
     */
    private String getGameInfo() {
        String userAgent = "";
        userAgent += "version:" + ModulesManager.contextModule().getAppVersionName() + "#" + ModulesManager.contextModule().getAppVersionCode() + ";";
        userAgent += "device:" + Build.MANUFACTURER + "," + Build.MODEL + "," + ModulesManager.contextModule().getDeviceDisplay() + ";";
        userAgent += "os:android," + Build.VERSION.RELEASE + ";";
        userAgent += "network:" + ModulesManager.contextModule().getNetworkState() + ",";
        LogUtils.e("getGameInfo", "info:" + userAgent);
        String encode = "";
        try {
            encode = URLEncoder.encode(userAgent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println(e);
        }
        return encode;
    }

}
